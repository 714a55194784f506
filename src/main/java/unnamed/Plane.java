package unnamed;

public class Plane {
}
