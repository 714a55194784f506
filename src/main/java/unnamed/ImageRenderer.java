package unnamed;

public class ImageRenderer {
}
