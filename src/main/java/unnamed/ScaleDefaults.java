package unnamed;

public class ScaleDefaults {
}
