package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Shows only folders in a file chooser. */
public class DirectoryFilter extends FileFilter {

	@Override
	public boolean accept(File file) {
		// Plain files fail this test, so only folders are listed.
		return file.isDirectory();
	}

	@Override
	public String getDescription() {
		return LocalizedText.format("filter.directories", new Object[0]);
	}
}
