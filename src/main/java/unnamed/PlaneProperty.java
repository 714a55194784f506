package unnamed;

public class PlaneProperty {
}
