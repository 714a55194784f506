package unnamed;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser;

/** Something that lets the user choose files: it builds the choice for a dialog of the given mode. */
public interface ChooserSource {

	/**
	 * Asks the user for files.
	 *
	 * @param mode          open, save or folder choice
	 * @param startLocation where the dialog starts
	 * @param dialogTitle   title of the dialog
	 * @param filters       the file kinds offered
	 * @param option        text of the approve button, or null for the default
	 * @return what the user chose
	 */
	ChooserResult buildResult(DialogMode mode, File startLocation, String dialogTitle,
			List<FileChooser.ExtensionFilter> filters, LocalizedText option);
}
