package unnamed;

public class Station {
}
