/*
 * Shows a path in a read-only field beside a button. The button opens a Swing file dialog whose
 * filters come from JavaFX extension filters, and a chosen file replaces the shown path only when
 * the acceptor approves it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import javafx.stage.FileChooser;

/**
 * A field showing a chosen file with a button to choose another; the owner is asked whether it
 * takes each file chosen.
 */
public class FileSelector extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JTextField field = new JTextField(30);
	private final LocalizedText title;
	private final List<FileChooser.ExtensionFilter> filters;
	private final Predicate<Path> acceptor;
	private Path path;

	public FileSelector(Path initial, LocalizedText title, List<FileChooser.ExtensionFilter> filters,
			Predicate<Path> acceptor) {
		super(new BorderLayout(4, 0));
		this.title = title;
		this.filters = filters;
		this.acceptor = acceptor;
		this.path = initial;
		// The field is read-only, so the path changes only through choose(), which keeps the text
		// and the path in step.
		field.setEditable(false);
		field.setText(initial == null ? "" : initial.toString());
		JButton browse = new JButton("...");
		browse.addActionListener(e -> choose());
		add(field, BorderLayout.CENTER);
		add(browse, BorderLayout.EAST);
	}

	public Path getPath() {
		return path;
	}

	private void choose() {
		// With no path yet, the dialog opens in the chooser's default folder.
		JFileChooser chooser = new JFileChooser(path == null ? null : path.toFile());
		chooser.setDialogTitle(title == null ? null : title.toString());
		for (FileChooser.ExtensionFilter filter : filters) {
			// Turns patterns into bare suffixes, e.g. "*.las" becomes "las", and drops a
			// catch-all, since "*.*" becomes "*".
			String[] extensions = filter.getExtensions().stream().map(x -> x.replaceFirst("^\\*?\\.", ""))
					.filter(x -> !x.isEmpty() && !x.equals("*")).toArray(String[]::new);
			// A filter left with no suffixes is skipped, because FileNameExtensionFilter rejects
			// an empty list.
			if (extensions.length > 0)
				chooser.addChoosableFileFilter(new FileNameExtensionFilter(filter.getDescription(), extensions));
		}
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		Path chosen = chooser.getSelectedFile().toPath();
		// A refused file leaves both the path and the field unchanged.
		if (acceptor.test(chosen)) {
			path = chosen;
			field.setText(chosen.toString());
		}
	}
}
