package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;

/**
 * Keeps track of the open import dialogs and of the sources they take images from, and tells
 * whether very wide (UHD) images can be handled, which takes a large heap.
 */
public final class Workbench {

    /** The heap needed to import UHD images. */
    static final long UHD_MEMORY = 6L * 1024 * 1024 * 1024;

    /**
     * Made on first use.
     */
    private static Workbench instance;

    /**
     * A copy-on-write list lets the dialogs be walked while others are added or removed.
     */
    private final List<JDialog> dialogs = new CopyOnWriteArrayList<>();

    private Workbench() {
    }

    /**
     * Synchronized so that every thread gets the same single instance.
     */
    public static synchronized Workbench getInstance() {
        if (instance == null) {
            instance = new Workbench();
        }
        return instance;
    }

    public void addDialog(JDialog dialog) {
        // Adding a dialog that is already listed does nothing.
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public void removeDialog(JDialog dialog) {
        dialogs.remove(dialog);
    }

    /** The open dialogs. */
    public List<JDialog> getDialogs() {
        // A copy, so callers cannot change the list.
        return new ArrayList<>(dialogs);
    }

    /** Whether the heap is large enough for UHD images. */
    public boolean isUhdEnabled() {
        // 6 GiB is 6442450944 bytes. maxMemory gives Long.MAX_VALUE when the heap has no limit.
        return Runtime.getRuntime().maxMemory() >= UHD_MEMORY;
    }

    /** Closes a source whose image was taken, freeing what it holds. */
    public void closeSource(Source source) {
        source.close(true, true);
        // Logged after the close, so the name is read from the closed source.
        Log.LOGGER.debug("Source closed: " + source.getName());
    }
}
