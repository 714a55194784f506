/*
 * Each dialog method builds its chooser inside a callable that onFxThread runs after startFx,
 * handing it to TimedFxCallable with a ten-second start limit. showDialog and its shortcuts
 * (choose, show) use a FileChooser and return a ChooserResult; pickFile and the three-argument
 * choose use a DirectoryChooser and return a File. The static fxStarted flag is the only state
 * kept between calls.
 */
package unnamed;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

/**
 * The native file dialogs (JavaFX), opened from Swing code: the calling thread
 * waits, held by an invisible modal dialog, until the user has chosen.
 */
public class FileDialogs2 {

    /** How long the JavaFX thread may take to start showing a dialog. */
    private static final long START_TIMEOUT_SECONDS = 10;

    private static final FileDialogs2 INSTANCE = new FileDialogs2();
    /**
     * Read and written only inside the synchronized startFx, so the toolkit is started at most
     * once from here.
     */
    private static boolean fxStarted;

    private FileDialogs2() {
    }

    private static synchronized void startFx() {
        if (fxStarted) {
            return;
        }
        try {
            // Platform.startup throws IllegalStateException when the toolkit already runs;
            // catching it lets a toolkit started by other code count as started.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyRunning) {
            // the toolkit was started elsewhere
        }
        // Without this, JavaFX shuts down once its last window closes, so later dialogs could not
        // be shown.
        Platform.setImplicitExit(false);
        fxStarted = true;
    }

    private <T> T onFxThread(Callable<T> callable) {
        startFx();
        try {
            // Runtime exceptions pass unchanged; checked ones from the callable or the wait are
            // wrapped in IllegalStateException.
            return new TimedFxCallable<>(this, callable).awaitWithTimeout(START_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows a file dialog for the mode and returns what the user chose. */
    public static ChooserResult showDialog(DialogMode mode, File initial, String title, List<ExtensionFilter> filters,
            ExtensionFilter selectedFilter, LocalizedText hint) {
        // A non-empty title wins; else the hint's text; else an empty heading.
        String heading = title != null && !title.isEmpty() ? title : hint == null ? "" : hint.toString();
        return INSTANCE.onFxThread(() -> {
            FileChooser chooser = new FileChooser();
            chooser.setTitle(heading);
            if (filters != null) {
                chooser.getExtensionFilters().addAll(filters);
            }
            if (selectedFilter != null) {
                chooser.setSelectedExtensionFilter(selectedFilter);
            }
            if (initial != null) {
                // For an initial file /data/a.txt, /data becomes the start directory if it exists
                // and a.txt the proposed name; a missing path also counts as a file here.
                File dir = initial.isDirectory() ? initial : initial.getParentFile();
                if (dir != null && dir.isDirectory()) {
                    chooser.setInitialDirectory(dir);
                }
                if (!initial.isDirectory()) {
                    chooser.setInitialFileName(initial.getName());
                }
            }
            List<File> files;
            if (mode == DialogMode.OPEN_MULTIPLE) {
                files = chooser.showOpenMultipleDialog(null);
            } else {
                // Only a mode whose isSave is true shows a save dialog; null and other modes open
                // a single file.
                File file = mode != null && mode.isSave() ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
                // A cancelled dialog leaves files null rather than empty.
                files = file == null ? null : List.of(file);
            }
            // The filter selected when the dialog closed is returned even after a cancel.
            return new ChooserResult(files, chooser.getSelectedExtensionFilter());
        });
    }

    public static ChooserResult choose(DialogMode mode, File initial, String title, List<ExtensionFilter> filters,
            ExtensionFilter selectedFilter, LocalizedText hint) {
        return showDialog(mode, initial, title, filters, selectedFilter, hint);
    }

    public static ChooserResult choose(DialogMode mode, File initial, List<ExtensionFilter> filters) {
        return showDialog(mode, initial, "", filters, null, null);
    }

    public static ChooserResult show(DialogMode mode, File initial, List<ExtensionFilter> filters) {
        return choose(mode, initial, filters);
    }

    /** Lets the user pick a directory; null when cancelled. */
    public static File choose(DialogMode mode, File initial, LocalizedText title) {
        return pickFile(mode, initial, title);
    }

    /** Lets the user pick a directory; null when cancelled. */
    public static File pickFile(DialogMode mode, File initial, Object title) {
        return INSTANCE.onFxThread(() -> {
            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle(title == null ? "" : title.toString());
            File dir = initial;
            // Climbs to the nearest existing directory, e.g. /a/b/c.txt with b missing starts at
            // /a; no start directory when none exists.
            while (dir != null && !dir.isDirectory()) {
                dir = dir.getParentFile();
            }
            if (dir != null) {
                chooser.setInitialDirectory(dir);
            }
            // No owner window; the result is null when the user cancels.
            return chooser.showDialog(null);
        });
    }
}
