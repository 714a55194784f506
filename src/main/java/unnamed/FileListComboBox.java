package unnamed;

import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;

/** A choice of the files of one folder that have the wanted suffix, by name. */
public class FileListComboBox extends JComboBox<String> {

    private static final long serialVersionUID = 1L;

    private File folder;

    public FileListComboBox(File folder) {
        setFolder(folder);
    }

    public File getFolder() {
        return folder;
    }

    /** Lists the files of the folder (none when null). */
    public void setFolder(File folder) {
        this.folder = folder;
        reload();
    }

    /** Reads the folder again. */
    public void reload() {
        // The list is cleared first, so a null or unreadable folder leaves no stale names.
        removeAllItems();
        // File.list gives null when the folder is not a directory or cannot be read, and the list
        // then stays empty.
        String[] names = folder == null ? null : folder.list(new ExtensionFilter3(this));
        if (names != null) {
            // Names are sorted case-sensitively, in String order.
            Arrays.sort(names);
            for (String name : names) {
                addItem(name);
            }
        }
    }

    /** The chosen file, or null. */
    public File getSelectedFile() {
        Object name = getSelectedItem();
        // The chosen name is resolved against the current folder.
        return name == null || folder == null ? null : new File(folder, name.toString());
    }
}
