package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

/** What the user chose in a file dialog: the files (none when cancelled) and the filter in use. */
public class ChooserResult {

    private final List<File> files;
    private final ExtensionFilter selectedFilter;

    public ChooserResult(List<File> files, ExtensionFilter selectedFilter) {
        // Null, as for a cancelled dialog, becomes an empty list; otherwise the list is copied
        // into a new ArrayList.
        this.files = files == null ? Collections.emptyList() : new ArrayList<>(files);
        this.selectedFilter = selectedFilter;
    }

    /** A result for a cancelled dialog. */
    public static ChooserResult cancelled() {
        return new ChooserResult(null, null);
    }

    public boolean isApproved() {
        // An empty file list counts as cancelled.
        return !files.isEmpty();
    }

    public boolean isConfirmed() {
        return isApproved();
    }

    /** The (first) chosen file, or null when cancelled. */
    public File getFile() {
        // With several files, only the first is returned.
        return files.isEmpty() ? null : files.get(0);
    }

    public List<File> getFiles() {
        return Collections.unmodifiableList(files);
    }

    public ExtensionFilter getSelectedFilter() {
        return selectedFilter;
    }
}
