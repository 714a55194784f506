package unnamed;

public class Annotation {
}
