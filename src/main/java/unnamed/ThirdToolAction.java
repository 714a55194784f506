package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

/** Opens a file of records and shows them in a table to open the elements from. */
class ThirdToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	ThirdToolAction(MainWindow owner, String name, Window window) {
		super(owner, name, window);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		chooser.setFileFilter(MainWindow.fileFilter1);
		if (chooser.showOpenDialog(window) != javax.swing.JFileChooser.APPROVE_OPTION)
			return;
		try {
			ConfigStore data = new ConfigStore();
			data.put(MainWindow.recordsKey, readRecords(chooser.getSelectedFile().toPath(), owner.getSession()));
			owner.showRecords(data);
		} catch (java.io.IOException | RuntimeException ex) {
			Log.LOGGER.error(chooser.getSelectedFile(), ex);
		}
	}

	/**
	 * The records of the file, one a line of tab-separated fields: the description, the names of its two
	 * notes (activities of the session), then the names of one or two people (elements of the session's
	 * categories). A line naming a note or first person the session lacks is left out.
	 */
	static ArrayList<Entry> readRecords(java.nio.file.Path file, Document3 session) throws java.io.IOException {
		ArrayList<Entry> records = new ArrayList<>();
		// readAllLines decodes the file as UTF-8.
		for (String line : java.nio.file.Files.readAllLines(file)) {
			// split drops trailing empty fields, so a line with empty trailing fields has fewer
			// entries.
			String[] fields = line.split("\t");
			Entry record = new Entry(session);
			record.setDescription(fields[0]);
			// Fields 1 and 2 are notes; the search goes on past a same-named activity that addNote
			// refuses.
			for (int i = 1; i < fields.length && i < 3; i++)
				for (Activity note : session.getActivities())
					if (note.getName().equals(fields[i]) && record.addNote(note))
						break;
			// Fields 3 and 4 are people; categories without an element are passed over. Fields
			// after the fifth are ignored.
			for (int i = 3; i < fields.length && i < 5; i++)
				for (Category2 person : session.getCategories())
					if (person.getElement() != null && person.getElement().getDisplayName().equals(fields[i]) && record.addPerson(person))
						break;
			// A record is kept only with exactly two notes and at least one person.
			if (record.getNotes().size() == 2 && !record.getPeople().isEmpty())
				records.add(record);
			else
				Log.LOGGER.warn(file + ": " + line);
		}
		return records;
	}
}
