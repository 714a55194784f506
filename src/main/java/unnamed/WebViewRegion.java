/*
 * Hosts a WebView that loads a local page, resolved against the application's base directory, and
 * once that page finishes loading hands it session and build parameters plus a ReportUploader
 * object reachable from its scripts. The static initializer builds the string table, decides
 * availability from ReportUploader.fetchServerText, and fixes the page path. showPage embeds a new
 * region in the main frame through a JFXPanel when available, and calls Browser.open when not.
 * Confirm prompts from the page and closeFrame both go through the same modal Yes/No dialog.
 */
package unnamed;

import com.sun.javafx.runtime.VersionInfo;
import com.sun.javafx.webkit.WebConsoleListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JFrame;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.apache.logging.log4j.Logger;

public class WebViewRegion extends Region {
    private final WebView webView = new WebView();
    private final WebEngine engine = webView.getEngine();
    /**
     * Stays null until the page has loaded; afterwards it holds the Java-side reference to the
     * object set on the page's window.
     */
    private ReportUploader bridge;
    /**
     * Written once by the static initializer: true only when fetchServerText returned without an
     * IOException.
     */
    private static boolean available;
    private static String bridgeId;
    /**
     * Relative path built from four table entries; toFileUri resolves it against the base
     * directory, and the load listener compares its file name against the engine's location.
     */
    private static final Path pagePath;
    private static final String[] strings;

    /**
     * WebEngine.load needs a URI string rather than a file path; if the argument were absolute,
     * Path.resolve would return it unchanged and the base directory would be ignored.
     */
    private static String toFileUri(String path) {
        return Paths.get(AppContext.getInstance().getBaseDirectory().toString()).resolve(path).toUri().toString();
    }

    public WebViewRegion() {
        Logger logger = Log.LOGGER;
        String[] text = strings;
        logger.info(text[4], pagePath.toString());
        // Each confirm() call from the page's scripts blocks on showConfirm, and its result
        // becomes confirm's return value.
        this.engine.setConfirmHandler((message) -> {
            return showConfirm(message);
        });
        this.engine.getLoadWorker().stateProperty().addListener((value, oldState, newState) -> {
            // The listener fires for every navigation, so setup is limited to locations whose last
            // segment equals the configured page's file name; other pages get no parameters or
            // bridge.
            if (new File(this.engine.getLocation()).getName().equals(pagePath.getFileName().toString())) {
                // Only the SUCCEEDED transition runs setup, once scripts exist; each successful
                // reload of the page repeats it and replaces the bridge.
                if (Worker.State.SUCCEEDED == newState) {
                    Logger loadLogger = Log.LOGGER;
                    String[] loadText = strings;
                    loadLogger.info(loadText[12]);
                    // Two script results are used as JS objects: the first later receives the
                    // bridge as a member, the second receives each parameter through a method call
                    // taking key and value.
                    JSObject windowObject = (JSObject)this.engine.executeScript(loadText[5]);
                    JSObject paramsObject = (JSObject)this.engine.executeScript(loadText[10]);

                    try {
                        Log.LOGGER.info(loadText[17]);
                        // An IOException here or a JSException from the page skips the rest of the
                        // block, so the bridge is not installed for that load; only the message is
                        // logged.
                        HashMap<String, String> params = this.buildPageParams();
                        params.entrySet().forEach((entry) -> {
                            paramsObject.call(strings[21], entry.getKey(), entry.getValue());
                        });
                        this.bridge = new ReportUploader();
                        windowObject.setMember(loadText[2], this.bridge);
                    } catch (IOException | JSException e) {
                        Log.LOGGER.error(e.getMessage());
                    }
                }

            }
        });
        // The default console listener is global, so console output from every WebView goes to the
        // handler of the most recently constructed region.
        WebConsoleListener.setDefaultListener(new WebConsoleHandler(this));
        // Loading is asynchronous; the state listener above performs the setup when it completes.
        this.engine.load(toFileUri(pagePath.toString()));
        Log.LOGGER.info(text[11], this.engine.getUserAgent());
        Log.LOGGER.info(text[6], VersionInfo.getVersion());
        Log.LOGGER.info(text[3], VersionInfo.getRuntimeVersion());
        this.getChildren().add(this.webView);
    }

    /**
     * showAndWait blocks until a button is chosen and must run on the JavaFX application thread;
     * Yes returns true because ButtonData.YES counts as a default button and NO does not.
     */
    private static Boolean showConfirm(String message) {
        Logger logger = Log.LOGGER;
        String[] text = strings;
        logger.info(text[0], message);
        Dialog dialog = new Dialog();
        dialog.getDialogPane().setContentText(message);
        String yesLabel = LocalizedText.resolve(text[15]);
        String noLabel = LocalizedText.resolve(text[8]);
        dialog.getDialogPane().getButtonTypes().addAll(new ButtonType[]{new ButtonType(yesLabel, ButtonBar.ButtonData.YES), new ButtonType(noLabel, ButtonBar.ButtonData.NO)});
        Optional result = dialog.showAndWait();
        return ((ButtonType)result.get()).getButtonData().isDefaultButton();
    }

    protected void layoutChildren() {
        double width = this.getWidth();
        double height = this.getHeight();
        // Gives the web view the region's full size, so the page follows whatever size the scene
        // assigns.
        this.layoutInArea(this.webView, 0.0D, 0.0D, width, height, 0.0D, HPos.CENTER, VPos.CENTER);
    }

    protected double computePrefWidth(double height) {
        // Matches the 750 by 500 scene that openInFrame creates.
        return 750.0D;
    }

    protected double computePrefHeight(double width) {
        return 500.0D;
    }

    private HashMap<String, String> buildPageParams() {
        // Gathers the current session identifier, the build version label and the configured page
        // parameter, each under its own table key.
        String identifier = Session2.getInstance().getCurrent().getIdentifier();
        String versionLabel = BuildInfo.getVersionLabel();
        String pageParameter = AppContext.getInstance().getPageParameter();
        Logger logger = Log.LOGGER;
        String[] text = strings;
        logger.debug(text[14] + pageParameter);
        HashMap params = new HashMap();
        params.put(text[24], identifier);
        params.put(text[7], versionLabel);
        params.put(text[19], pageParameter);
        return params;
    }

    public static void showPage() {
        int[] flags = AudioDevice.getFlags();
        // When the static fetch failed, Browser.open receives an address resolved from a table
        // entry instead of embedding the page.
        if (available) {
            openInFrame();
            if (flags == null) {
                return;
            }
        }

        Browser.open(Browser.resolve(strings[1], true));
    }

    public static void closeFrame() {
        // Uses the same Yes/No dialog as page prompts, so it must also run on the JavaFX thread;
        // on Yes the frame manager's closing handler runs with a null event.
        if (showConfirm(LocalizedText.resolve(strings[20]))) {
            MainFrameManager.getInstance().windowClosing(null);
        }

    }

    private static void openInFrame() {
        JFrame frame = MainFrameManager.getFrame();
        Log.LOGGER.info(strings[23]);
        // Creating a JFXPanel starts the JavaFX runtime, which the runLater call below depends on.
        JFXPanel panel = new JFXPanel();
        frame.add(panel);
        // The region and its WebView are created on the JavaFX thread, as WebView requires.
        Platform.runLater(() -> {
            Log.LOGGER.info(strings[13]);
            WebViewRegion region = new WebViewRegion();
            panel.setScene(new Scene(region, 750.0D, 500.0D));
        });
        // Keeps the JavaFX runtime alive after its last window closes, so later JFXPanels and
        // runLater calls still work.
        Platform.setImplicitExit(false);
    }

    public static boolean isAvailable() {
        return available;
    }

    // Decodes the packed string table, then prepares the bridge and the page path.
    static {
        // Filling with empty strings keeps every one of the 25 slots non-null even if fewer
        // entries are decoded.
        String[] decoded = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The packed text is read as chunks; this is the first chunk's length, and each later
        // chunk's length is the char just before it.
        char chunkLength = '\u0016';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        outer:
        while (true) {
            int seed = 90;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                boolean checkEnd = charCount > 1;
                while (true) {
                    if (checkEnd) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            // Mode -1 reads the first source; when it runs out, the second source
                            // is set up with its own initial length and seed, and in mode 0
                            // reaching that source's end leaves the outer loop.
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u0017';
                                    offset = -1;
                                    break;
                            }
                            seed = 60;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int position = index;
                    while (true) {
                        int salt;
                        // The salt cycles through seven values by char index, so for example chars
                        // 0 and 7 get the same salt.
                        switch (index % 7) {
                            case 0:
                                salt = 110;
                                break;
                            case 1:
                                salt = 62;
                                break;
                            case 2:
                                salt = 88;
                                break;
                            case 3:
                                salt = 33;
                                break;
                            case 4:
                                salt = 98;
                                break;
                            case 5:
                                salt = 70;
                                break;
                            default:
                                salt = 107;
                                break;
                        }
                        // Each char is XORed with seed combined with salt; with a nonzero seed one
                        // char is done per pass before the loop returns to the end check.
                        chars[position] = (char) (chars[position] ^ (seed ^ salt));
                        index++;
                        if (seed != 0) {
                            checkEnd = true;
                            break;
                        }
                        position = seed;
                    }
                }
            }
        }
        strings = decoded;

        // Runs after the table is built; a failed fetch only clears availability, so showPage
        // falls back to the browser.
        try {
            bridgeId = ReportUploader.fetchServerText();
            available = true;
        } catch (IOException e) {
            available = false;
            Log.LOGGER.error(e.getMessage());
        }

        // Comes last because it reads the decoded table, and the final static field has to be
        // assigned exactly once here.
        pagePath = Paths.get(strings[22], strings[16], strings[9], strings[18]);
    }
}
