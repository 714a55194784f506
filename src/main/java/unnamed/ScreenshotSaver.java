package unnamed;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**

 * Captures a screenshot of a {@link Source}, shows it in a preview and prepares

 * an output path below the user's default directory.

 *

 * <p>The name prompt uses {@link AbstractUi#getFrame()} as the dialog parent.</p>

 */
public class ScreenshotSaver {

    private static final Path downloadDir;

    private static final String[] messages;

    // Decodes the packed message table: two packed parts, each a run of length-prefixed segments.
    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 12;
        int position = -1;
        int key = 48;
        boolean secondPart = false;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 40;
            position = -1;
            key = 114;
            secondPart = true;
        }
        messages = decoded;
        downloadDir = new JFileChooser().getFileSystemView().getDefaultDirectory().toPath();
    }

    private final Item2               session;

    private final Source        source;

    private final KeyHandler keyFilter = new SaverKeyFilter(this);

    public ScreenshotSaver(Source source) {

        this.source  = source;

        this.session = source.openSession(true, true, true);

    }

    public ScreenshotSaver(PovWindow window) {

        if (!window.isReady())

            throw new IllegalStateException(messages[6]);

        try {

            this.session = window.getLocator();

            if (this.session == null)

                throw new IllegalStateException(messages[9]);

        } catch (IllegalStateException e) {

            throw e;

        }

        try {

            if (!this.session.isConnected())

                throw new IllegalStateException(messages[10]);

        } catch (IllegalStateException e) {

            throw e;

        }

        this.source = window.getSource();

    }

    /**

     * Core capture pipeline.

     *

     * <ol>

     *   <li>Captures an initial image and shows it in a preview.</li>

     *   <li>Optionally prompts the user for a custom name (mutates the Source).</li>

     *   <li>Processes the full image in the background once the preview is ready.</li>

     *   <li>Hands the name and output path to the preview.</li>

     * </ol>

     *

     * <p>The save path is built using the <em>final</em> Source name which

     *    is resolved <em>after</em> the user has a chance to modify it.</p>

     *

     * @param scaleFactor     width-to-height ratio of the initial capture

     * @param allowNameChange if {@code true}, shows the rename dialog

     */

    public void saveScreenshot(double scaleFactor, boolean allowNameChange) {

        Counter[] holder = DialogMode.getCounters();

        AbstractUi ui = AbstractUi.getInstance();

        try {
            JFrame parentFrame = ui.getFrame();

            ui.addKeyFilter(keyFilter);

            // Step 1 — capture the default view and build the MainFrame

            CompletableFuture<MainFrame> render = CompletableFuture.

                    supplyAsync(() -> source.captureImage(

                            200,

                            (int) (200.0 / scaleFactor)))

                    .thenApply(

                            img -> new MainFrame(parentFrame, img, ui, 8));

            // Step 2 — process the full image once the default view is ready

            CompletableFuture<Void> update = render.thenAccept(

                    panel -> {

                        Log.INSTANCE.info(new StringBuilder(messages[3]).append(

                                session.getSessionId()).toString());

                        new Thread(() -> {

                            panel.showProgress(true, 0.005);

                            BufferedImage image = panel.getImage();

                            source.processImage(image,

                                    progress -> panel.showProgress(true, progress));

                            panel.showProgress(false, 1.0);

                        }).start();

                    });

            // Step 3 — optionally rename the output

            String name = null;

            if (allowNameChange) {

                name = JOptionPane.showInputDialog(

                        parentFrame,

                        messages[5]);

                source.setName(name, true);

                if (holder != null)

                    name = source.getName();

            } else {

                name = source.getName();

            }

            name = name.replaceAll(messages[12], "");

            // Step 4 — wait for the initial render and wire up the save path

            MainFrame panel = render.get(10, TimeUnit.SECONDS);

            panel.setup(

                    name,

                    downloadDir.resolve(Paths.get(messages[1] +

                            new SimpleDateFormat(messages[11]).format(new Date()))).resolve(

                            CollectionUtils.format(messages[7],

                                    session.buildName(messages[8], messages[0], messages[13]),

                                    session.getSessionId(), name)),

                    update);

            panel.setVisible(true);

        } catch (InterruptedException e) {

            Thread.currentThread().interrupt();

        } catch (ExecutionException | TimeoutException e) {

            Log.INSTANCE.error(messages[4]);

            Log.INSTANCE.error(Log.describe(e));

        } finally {

            ui.removeKeyFilter(keyFilter);

        }

    }

    /**

     * Captures the active PoV window with the name dialog.

     *

     * <p>Logs an error if the window cannot be used.</p>

     */

    public static void run() {

        try {

            PovWindow window = PovWindow.findActive();

            new ScreenshotSaver(window).saveScreenshot(1.3333333333333333, true);

        } catch (IllegalStateException e) {

            Log.INSTANCE.error(messages[2]);

            Log.INSTANCE.error(Log.describe(e));

        }

    }

    /**

     * Captures a specific {@link Source}.

     *

     * @param source          the source to capture

     * @param allowNameChange whether to show the name input dialog

     */

    public static void runWith(Source source, boolean allowNameChange) {

        new ScreenshotSaver(source).saveScreenshot(1.3333333333333333, allowNameChange);

    }

}
