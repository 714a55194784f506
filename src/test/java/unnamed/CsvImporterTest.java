package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The import of a CSV of records, with its report (run under Xvfb, as CI does). */
class CsvImporterTest
{
	@TempDir
	Path dir;

	/** The context the importer reports to: the user interface of a start with a display. */
	private static AppContext3 context;

	@BeforeAll
	static void activate()
	{
		context = new GuiUi();
	}

	@AfterAll
	static void dispose()
	{
		context.dispose();
	}

	/** Runs the import on the file; returns whether it went through and the report it shows. */
	private Object[] importFile(String text, StringListStore store) throws Exception
	{
		return importFile(text, new CsvImporter(new Settings(), store));
	}

	private Object[] importFile(String text, CsvImporter importer) throws Exception
	{
		Path csv = Files.writeString(dir.resolve("records.csv"), text);
		importer.setFile(csv);
		boolean[] status = new boolean[1];
		Thread run = new Thread(() -> status[0] = importer.isValid());
		run.setDaemon(true);
		run.start();
		Optional<java.awt.Window> dialog = WindowStartsTest.shown(JDialog.class);
		assertTrue(dialog.isPresent());
		JOptionPane pane = (JOptionPane) ((JDialog) dialog.get()).getContentPane().getComponent(0);
		String shown = String.valueOf(pane.getMessage());
		SwingUtilities.invokeAndWait(() -> dialog.get().dispose());
		run.join(5000);
		assertFalse(run.isAlive());
		return new Object[] { status[0], shown };
	}

	// the column names are hidden strings (all empty here): the header line is one of empty names
	@Test
	void badRowIsReportedAndTheOthersImported() throws Exception
	{
		StringListStore store = new StringListStore();
		Object[] result = importFile(";;;;;;;\n"
				+ "P1;tag;1,5;2;3;note;;first\n"
				+ "bad;row;7\n"
				+ "P2;tag;4;5;6;note;;second\n", store);
		assertTrue((Boolean) result[0]);
		List<String> report = store.getAll();
		// the file, the count of records made, and the bad row: its first value and its values
		assertTrue(report.contains(dir.resolve("records.csv").toString()), report::toString);
		assertTrue(report.contains("2"), report::toString);
		assertTrue(report.stream().anyMatch(line -> line.contains("bad\n") && line.contains("badrow7")), report::toString);
		assertTrue(((String) result[1]).contains("badrow7"), (String) result[1]);
	}

	@Test
	void quotedValueWithASemicolonStaysOneValue() throws Exception
	{
		StringListStore store = new StringListStore();
		Object[] result = importFile(";;;;;;;\n"
				+ "P1;tag;1;2;3;\"note; more\";;first\n"
				+ "P2;tag;4;5;6;note;;second\n", store);
		assertTrue((Boolean) result[0]);
		List<String> report = store.getAll();
		assertTrue(report.contains("2"), report::toString);
		assertFalse(report.stream().anyMatch(line -> line.contains("P1\n")), report::toString);
	}

	@Test
	void importWithoutSettingsGoesThrough() throws Exception
	{
		Object[] result = importFile(";;;;;;;\n"
				+ "P1;tag;1;2;3;note;;first\n", new CsvImporter());
		assertTrue((Boolean) result[0]);
	}

	@Test
	void wrongHeaderStopsTheImport() throws Exception
	{
		StringListStore store = new StringListStore();
		Object[] result = importFile("name;;;;;;;\nP1;tag;1;2;3;note;;first\n", store);
		assertFalse((Boolean) result[0]);
		assertFalse(store.getAll().contains("1"));
	}
}
