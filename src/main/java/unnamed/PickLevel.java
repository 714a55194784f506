package unnamed;

public class PickLevel {
}
