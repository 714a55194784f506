package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The window showing an image of a view (a screenshot or the details of a
 * view) with the items drawn over it; the user selects items on the image and
 * saves the image to a file.
 */
public class MainFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by all windows of this class.
     */
    private static String[] flags;

    /** The transform from image to screen coordinates, as last drawn. */
    AffineTransform transform = new AffineTransform();
    /** The items drawn over the image. */
    final List<Item> items = new ArrayList<>();
    /** The item under work, or null. */
    Item current;
    /** Whether the current item is being edited. */
    boolean active;
    /** The canvas showing the image. */
    final ImageCanvas view;

    private final BufferedImage image;
    private final AbstractUi ui;
    private final JProgressBar progress = new JProgressBar(0, 1000);
    private final JLabel status = new JLabel(" ");
    private Path target;

    /** A window with the image of a component (the details of a view). */
    public MainFrame(JFrame parent, Object view, AppContext3 context) {
        // The snapshot is taken in a static method because nothing may run before the call to
        // this(...).
        this(parent, snapshot(view), AbstractUi.getInstance(), 0);
    }

    /** A window with the image; {@code margin} pixels are left around the canvas. */
    public MainFrame(JFrame parent, BufferedImage image, AbstractUi ui, int margin) {
        // A null image fails here with a NullPointerException.
        this.image = Objects.requireNonNull(image);
        this.ui = ui;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        view = new ImageCanvas(this, image, "", "");
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
        content.add(view, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        JButton save = new JButton("\u2026");
        save.addActionListener(e -> new ImageSaveDialog(this, this.image, this.ui).setVisible(true));
        south.add(status, BorderLayout.CENTER);
        south.add(progress, BorderLayout.EAST);
        south.add(save, BorderLayout.WEST);
        progress.setVisible(false);
        content.add(south, BorderLayout.SOUTH);
        setContentPane(content);
        // The image plus both margins plus 40 and 80 pixels, at most 1200 by 900; e.g. an 800x600
        // image with margin 10 gives 860x700.
        setSize(Math.min(1200, image.getWidth() + 2 * margin + 40), Math.min(900, image.getHeight() + 2 * margin + 80));
        setLocationRelativeTo(parent);
    }

    /** An image of what the component shows; an empty image for anything else. */
    private static BufferedImage snapshot(Object view) {
        // A zero width or height would make the BufferedImage constructor throw, so such
        // components get the 200x150 image too.
        if (view instanceof Component && ((Component) view).getWidth() > 0 && ((Component) view).getHeight() > 0) {
            Component c = (Component) view;
            BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            c.paint(g);
            g.dispose();
            return img;
        }
        return new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
    }

    public static String[] getFlags() {
        return flags;
    }

    public static void setFlags(String[] values) {
        flags = values;
    }

    public BufferedImage getImage() {
        return image;
    }

    /** Names the window and sets where the image is saved; refreshes when the pending work is done. */
    public void setup(String name, Path target, CompletableFuture<Void> pending) {
        setTitle(name);
        this.target = target;
        status.setText(target == null ? " " : target.toString());
        if (pending != null) {
            // The refresh is handed to the event thread, since the future may complete on any
            // thread; if it completes exceptionally, no refresh happens.
            pending.thenRun(() -> SwingUtilities.invokeLater(this::refresh));
        }
    }

    public Path getTarget() {
        return target;
    }

    /** Shows or hides the progress of the work on the image (0 to 1). */
    public void showProgress(boolean visible, double fraction) {
        // Runs on the event thread, so it may be called from any thread.
        SwingUtilities.invokeLater(() -> {
            progress.setVisible(visible);
            // The fraction is clamped to 0..1 and scaled to the bar's 0..1000, e.g. 0.4567 gives
            // 457; NaN gives 0.
            progress.setValue((int) Math.round(Math.max(0, Math.min(1, fraction)) * 1000));
        });
    }

    /** Makes the item with the key the current one, being edited. */
    public void select(Object key) {
        // The first item with an equal key wins; with no match, the current item stays as it was.
        // Unlike deselect, this does not repaint.
        for (Item item : items) {
            if (Objects.equals(item.getKey(), key)) {
                current = item;
                active = true;
                return;
            }
        }
    }

    public void deselect() {
        current = null;
        active = false;
        repaintCanvas();
    }

    public void repaintCanvas() {
        view.revalidate();
        view.repaint();
    }

    /** Tells the window the image was saved to the file. */
    public void fileSaved(Path file) {
        target = file;
        // The file must not be null.
        status.setText(file.toString());
    }

    public void refresh() {
        repaintCanvas();
        getContentPane().revalidate();
    }
}
