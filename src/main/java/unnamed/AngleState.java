package unnamed;

public class AngleState {
}
