package unnamed;

public class FeatureType {
}
