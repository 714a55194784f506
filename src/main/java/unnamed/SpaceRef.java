package unnamed;

public class SpaceRef {
}
