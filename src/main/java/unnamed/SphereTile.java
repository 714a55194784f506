package unnamed;

public class SphereTile {
}
