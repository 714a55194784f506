package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** The panel of a project file: its path, and the index that reads its points. */
public class FilePanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private final transient ProjectFile file;

    public FilePanel(ProjectFile file) {
        super(new BorderLayout());
        this.file = file;
        // A file without a path shows an empty label.
        add(new JLabel(file.getPath() != null ? file.getPath().toString() : ""), BorderLayout.NORTH);
    }

    public ProjectFile getFile() {
        return file;
    }

    /** What reads the file's points: its loader when that is an index, else the file's index. */
    public AbstractIndex getLoader() {
        Object loader = file.getLoader();
        // A loader that is null or not an index gives way to the file's index.
        return loader instanceof AbstractIndex ? (AbstractIndex) loader : file.getIndex();
    }
}
