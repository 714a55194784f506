package unnamed;

public class PolyPoints {
}
