package unnamed;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** Lists the saved sessions of a folder and opens the one selected. */
public class SessionView extends JPanel {
    private static final long serialVersionUID = 1L;

    /** List of session files, one selectable at a time. */
    static final class Selector extends JList<Path> {
        private static final long serialVersionUID = 1L;

        Selector() {
            super(new DefaultListModel<>());
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        /** The selected session file, or null. */
        Path getSelection() {
            return getSelectedValue();
        }
    }

    final Selector selector = new Selector();
    private final Consumer<Path> opener;

    /**
     * @param folder    folder whose files are listed
     * @param openLabel text of the button that opens the selection
     * @param opener    opens a session file
     */
    public SessionView(final Path folder, final String openLabel, final Consumer<Path> opener) {
        super(new BorderLayout());
        this.opener = opener;
        JButton open = new JButton(openLabel);
        open.addActionListener(new SessionCheckListener(this, this, openLabel, open));
        add(new JScrollPane(selector), BorderLayout.CENTER);
        add(open, BorderLayout.SOUTH);
        refresh(folder);
    }

    /** Fills the list with the files of the folder, sorted by name. */
    public void refresh(final Path folder) {
        // The cast holds because the Selector constructor always installs a DefaultListModel;
        // giving the list another model through setModel would break it here.
        DefaultListModel<Path> model = (DefaultListModel<Path>) selector.getModel();
        // The list is cleared before the folder is checked, so a null or missing folder shows an
        // empty list, not the files of the previous folder.
        model.clear();
        if (folder == null || !Files.isDirectory(folder)) return;
        // Files.list keeps the directory open until the stream is closed. If reading fails
        // partway, the files added so far stay listed.
        try (Stream<Path> files = Files.list(folder)) {
            // Only regular files are listed, so subfolders are left out. They are sorted in Path's
            // natural order.
            files.filter(Files::isRegularFile).sorted().forEach(model::addElement);
        } catch (IOException e) {
            Log.LOGGER.error(Log.traceOf(e));
        }
    }

    /** Opens the selected session. */
    void openSelection() {
        Path selected = selector.getSelection();
        // With no row selected, the button does nothing.
        if (selected != null) opener.accept(selected);
    }
}
