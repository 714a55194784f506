package unnamed;

public class ImagePanel {
}
