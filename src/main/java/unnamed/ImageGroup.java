package unnamed;

public class ImageGroup {
}
