package unnamed;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import app.math.Approximable;

/** Copies points and texts to the system clipboard and reads them back. */
public final class ClipboardHelper {

    /** The flavor of a point copied within the application. */
    public static final DataFlavor LOCAL_FLAVOR = new DataFlavor(Approximable.class, "Point");
    /**
     * The same object as LOCAL_FLAVOR.
     */
    public static final DataFlavor dataFlavor = LOCAL_FLAVOR;

    private ClipboardHelper() {
    }

    private static Clipboard clipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    /** Puts a point on the clipboard, as a point and as text. */
    public static void copy(Approximable point) {
        try {
            // Null owner: the helper is not told when other contents replace it.
            clipboard().setContents(new ClipboardTransferable(point), null);
        } catch (IllegalStateException | HeadlessException e) {
            // The clipboard may be busy (IllegalStateException) or absent when headless; the
            // failure is only logged.
            Log.LOGGER.warn("Cannot copy to the clipboard: " + e.getMessage());
        }
    }

    /** Puts a text on the clipboard. */
    public static void copy(String text) {
        try {
            StringSelection selection = new StringSelection(text);
            // The selection is its own owner as well as the contents.
            clipboard().setContents(selection, selection);
        } catch (IllegalStateException | HeadlessException e) {
            Log.LOGGER.warn("Cannot copy to the clipboard: " + e.getMessage());
        }
    }

    /** Whether the clipboard holds data of the flavor. */
    public static boolean isAvailable(DataFlavor flavor) {
        try {
            return clipboard().isDataFlavorAvailable(flavor);
        } catch (IllegalStateException | HeadlessException e) {
            // An unavailable clipboard counts as holding no data.
            return false;
        }
    }

    /** The data of the flavor on the clipboard, or null when there is none. */
    public static Object read(DataFlavor flavor) {
        try {
            // The clipboard may change between the check and the read; the exceptions caught then
            // give null.
            return isAvailable(flavor) ? clipboard().getData(flavor) : null;
        } catch (UnsupportedFlavorException | IOException | IllegalStateException | HeadlessException e) {
            Log.LOGGER.debug("Cannot read the clipboard: " + e.getMessage());
            return null;
        }
    }
}
