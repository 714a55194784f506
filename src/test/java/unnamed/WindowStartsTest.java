package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The starts that open a window open it (run under Xvfb, as CI does). */
class WindowStartsTest
{
	static Optional<Window> shown(Class<?> type) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			SwingUtilities.invokeAndWait(() -> { });
			Optional<Window> window = Arrays.stream(Window.getWindows())
					.filter(w -> w.isShowing() && type.isInstance(w)).findFirst();
			if (window.isPresent())
				return window;
			Thread.sleep(50);
		}
		return Optional.empty();
	}

	private static void assertOpens(Class<?> type, Runnable start) throws Exception
	{
		start.run();
		Optional<Window> window = shown(type);
		assertTrue(window.isPresent(), type.getSimpleName());
		SwingUtilities.invokeAndWait(() -> window.get().dispose());
	}

	@Test
	void launcherShowsItsPanel() throws Exception
	{
		Launcher.main(new String[0]);
		Optional<Window> frame = shown(javax.swing.JFrame.class);
		assertTrue(frame.isPresent());
		assertTrue(((javax.swing.JFrame) frame.get()).getContentPane().getComponent(0) instanceof LauncherPanel);
		SwingUtilities.invokeAndWait(() -> frame.get().dispose());
	}

	/**
	 * Started as the java launcher starts a class (java -cp ... unnamed.DemoWindow): loaded by the system class
	 * loader, its public static main looked up and called whatever the access of its package-private class
	 * (exec:java calls it as an outside class and is refused).
	 */
	@Test
	void demoWindowOpens() throws Exception
	{
		java.lang.reflect.Method main = Class.forName("unnamed.DemoWindow", false, ClassLoader.getSystemClassLoader())
				.getMethod("main", String[].class);
		main.setAccessible(true);
		assertOpens(javax.swing.JFrame.class, () ->
		{
			try
			{
				main.invoke(null, (Object) new String[0]);
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * A task of the task table tells the runner it was handed to when it ends or is cancelled, on the event
	 * thread, so the runner starts the next. (The runner's own answer stops on its hidden keys: its tasks and
	 * their states share one key in this copy; so this runner only notes what it is told.)
	 */
	@Test
	void taskTellsItsRunnerWhenItEndsOrIsCancelled() throws Exception
	{
		TaskConfig ends = new TaskConfig(null, 1, 1, "g", 0), cancelled = new TaskConfig(null, 2, 1, "g", 0);
		java.util.List<String> told = new java.util.ArrayList<>();
		new TaskRunner(java.util.List.of(ends, cancelled), java.util.List.of("g"), 2)
		{
			@Override
			public void onComplete(StoreHolder holder)
			{
				told.add("complete " + (holder.getStore().get(BackgroundTask.TASK_KEY) == ends));
			}

			@Override
			public void onCancel(StoreHolder holder)
			{
				told.add("cancel " + (holder.getStore().get(BackgroundTask.TASK_KEY) == cancelled));
			}
		};
		ends.run();
		cancelled.abort();
		cancelled.run();
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(java.util.List.of("complete true", "cancel true"), told);
	}

	/** The documents dialog's save of a new document (ImportItemLauncher.exportDocumentTo, as save() calls it) exports it. */
	@Test
	void newDocumentIsExported(@TempDir Path folder) throws Exception
	{
		Archive document = Document2.create(new AbstractUi(), "doc", null, true, false, null).getArchive();
		assertEquals(folder.resolve("MyDoc").toFile(), exportDocument(document, "MyDoc", folder, null).getFile());
	}

	/** Exports the document as the documents dialog's save does, on a thread of its own. */
	private static ResourceSettings exportDocument(Archive document, String name, Path folder, FileItem item) throws Exception
	{
		ResourceSettings[] saved = new ResourceSettings[1];
		Thread save = new Thread(() -> saved[0] = ImportItemLauncher.exportDocumentTo(null, document,
				AppContext2.getInstance(), name, folder, "7.1", "", "", item, false, ""));
		save.setDaemon(true);
		save.start();
		// its progress dialog may come up after the export has ended and hidden it: it is closed here
		for (int i = 0; i < 100 && save.isAlive(); i++)
		{
			save.join(100);
			SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof Helpers)
					.forEach(w -> w.setVisible(false)));
		}
		return saved[0];
	}

	/**
	 * A document of a project's groups is exported with no record item, as the tool panel's exportDocument always
	 * does, and with a record item that no entry was read into, as the documents dialog's save makes it; its name
	 * carries its extension (the export's own is hidden).
	 */
	@Test
	void managedDocumentIsExportedWithoutAnEntryOfItsRecord(@TempDir Path folder) throws Exception
	{
		Archive document = Document2.create(new AbstractUi(), "doc", null, true, false, null).getArchive();
		new ConfigProvider(1, "project", null).setArchive(document, false);
		for (FileItem item : new FileItem[] { null, FileItem.create(folder.resolve("Managed.rec"), Category2.Subscriptions, null) })
			assertEquals(ChangeSource.FILEOK, exportDocument(document, "Managed.zip", folder, item).getType(), String.valueOf(item));
	}

	/** The histogram panel's options (ShortcutController.initPanels shows them) choose from no data while none is loaded. */
	@Test
	void histogramOptionsOfNoDataHaveNoChoice()
	{
		ComponentSource[] options = new HistogramPanel().getOptions();
		assertEquals(0, ((ChoiceOption<?>) options[0]).getChoices().length);
	}

	/** The histogram panel shown before any data is chosen (ShortcutController.initPanels) is empty; a choice draws anew. */
	@Test
	void histogramIsEmptyUntilDataIsChosen()
	{
		HistogramPanel panel = new HistogramPanel();
		panel.setBalance(true);
		assertNotNull(panel.iconLabel.getIcon());
		HistogramRenderer empty = panel.getRenderer();
		Filter4 cloud = new Filter4();
		cloud.setIndex(new OctreeNode2(new BoundingBox2()));
		panel.setValue(HistogramSetting.SERIALIZER, new Quantizer<>(Filter4.class, cloud, (ImportSettings) null), false);
		assertNotSame(empty, panel.getRenderer());
	}

	/** The export's folder is zipped (ZipUtils.zipFolderTo, as ExportTask does once the document is written) with its files. */
	@Test
	void exportFolderIsZippedWithItsFiles(@TempDir Path folder) throws Exception
	{
		Files.writeString(Files.createDirectories(folder.resolve("MyDoc/scene")).resolve("a.txt"), "a");
		Path zip = folder.resolve("MyDoc.zip");
		assertTrue(ZipUtils.zipFolderTo(folder.resolve("MyDoc").toAbsolutePath(), "", zip));
		try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip.toFile()))
		{
			assertEquals(java.util.List.of("scene/a.txt"), z.stream().map(e -> e.getName()).toList());
		}
	}

	/** A saved document (its record kept, its file noted as ImportItemLauncher notes it) is found on reopening. */
	@Test
	void savedDocumentIsFoundOnReopening(@TempDir Path folder)
	{
		AbstractUi ui = new AbstractUi();
		FileItem saved = FileItem.create(folder.resolve("MyDoc"), Category2.Subscriptions, null);
		ui.getFileItemStore().add(saved);
		Archive document = new Archive(null);
		document.updateSource(ChangeSource.OK, saved.getPath().toString(), "7.1", "", "");
		assertSame(saved, DocumentDialog.loadRecord(document));
	}

	/** The sliders of a shown slider dialog's pane. */
	private static JSlider[] sliders(JOptionPane pane)
	{
		JPanel panel = (JPanel) pane.getMessage();
		return Arrays.stream(panel.getComponents()).filter(c -> c instanceof LabeledSlider)
				.map(c -> (JSlider) ((LabeledSlider) c).getComponent(1)).toArray(JSlider[]::new);
	}

	/** Answers the pane once it is shown; a value set before the pane's own reset on showing is lost, so it is set again. */
	private static void answer(JOptionPane pane, int option, Thread start) throws Exception
	{
		for (int i = 0; i < 40 && pane.isShowing(); i++)
		{
			SwingUtilities.invokeAndWait(() -> pane.setValue(option));
			start.join(100);
		}
	}

	@Test
	void sliderDialogGivesItsValuesUntilCancelled() throws Exception
	{
		StringBuilder printed = new StringBuilder();
		Thread start = new Thread(() -> printed.append(StdOut.capture(() -> SliderDialog.main(new String[0]))));
		start.setDaemon(true);
		start.start();
		Optional<Window> dialog = shown(javax.swing.JDialog.class);
		assertTrue(dialog.isPresent());
		JOptionPane pane = (JOptionPane) ((javax.swing.JDialog) dialog.get()).getContentPane().getComponent(0);
		JSlider[] sliders = sliders(pane);
		// four sliders on the start's values and maximums, the missing ones from 0 to 100
		assertEquals("[2/200, 25/50, 0/100, 0/100]", Arrays.toString(Arrays.stream(sliders)
				.map(slider -> slider.getValue() + "/" + slider.getMaximum()).toArray()));
		SwingUtilities.invokeAndWait(() -> sliders[0].setValue(150));
		answer(pane, JOptionPane.OK_OPTION, start);
		// the dialog comes again on the values given, until it is cancelled
		Optional<Window> again = shown(javax.swing.JDialog.class);
		assertTrue(again.isPresent());
		JOptionPane next = (JOptionPane) ((javax.swing.JDialog) again.get()).getContentPane().getComponent(0);
		assertEquals(150, sliders(next)[0].getValue());
		answer(next, JOptionPane.CANCEL_OPTION, start);
		start.join(5000);
		assertFalse(start.isAlive());
		// the values given, then null for the cancelled one (after the log's lines)
		String out = printed.toString().strip().replace(System.lineSeparator(), "\n");
		assertTrue(("\n" + out).endsWith("\n[150, 25, 0, 0]\nnull"), out);
	}
}
