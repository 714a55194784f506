/*
 * Builds JSON from the runner with TertiaryAction.toJson and writes it as UTF-8 to the file picked
 * in a save dialog; cancelling writes nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/** Saves the tasks of a {@link TaskRunner} and their state as JSON to a file the user chooses. */
class SecondaryAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final MainWindow3 owner;
	private final TaskRunner runner;

	SecondaryAction(MainWindow3 owner, String name, TaskRunner runner) {
		super(name);
		this.owner = owner;
		this.runner = runner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			// With no open options, Files.write creates the file or overwrites an existing one.
			Files.write(chooser.getSelectedFile().toPath(), TertiaryAction.toJson(runner).getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			// A failed write is only logged, and the action returns normally.
			Log.LOGGER.error("Cannot save the tasks: " + ex.getMessage());
		}
	}
}
