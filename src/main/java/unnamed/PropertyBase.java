package unnamed;

public class PropertyBase {
}
