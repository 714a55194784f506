package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Other entry points (plug-ins, launcher rows, a dialog, the task panel), each started from the first point after its hidden strings. */
class OtherJobsTest
{
	private static <T> T find(java.awt.Container in, Class<T> type, String text)
	{
		for (java.awt.Component c : in.getComponents())
		{
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
				return type.cast(c);
			if (c instanceof java.awt.Container)
			{
				T found = find((java.awt.Container) c, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void pluginManagerRegistersAnExtensionAndCollectsItsEntries()
	{
		PluginManager manager = new PluginManager(null, new File[0], new File[0]);
		assertTrue(manager.tryLoadPlugin(SamplePlugin.class.getName()));
		List<MenuEntry> entries = manager.collectListeners("target");
		assertEquals(1, entries.size());
		assertSame(manager, SamplePlugin.last.manager);
	}

	@Test
	void launcherAddsAndRemovesEntries()
	{
		LauncherPanel panel = new LauncherPanel(null);
		AbstractButton add = find(panel, AbstractButton.class, "+");
		add.doClick();
		add.doClick();
		JPanel rows = panel.itemContainer;
		assertEquals(3, rows.getComponentCount());
		find((ItemListPanel) rows.getComponent(0), AbstractButton.class, "\u2212").doClick();
		assertEquals(2, rows.getComponentCount());
	}

	/** The launcher's "+" makes a row of the session's projects; its start opens the chosen one in the workspace (then the application's start, licence check first; from target/classes it stops in BuildInfo.applyProperties). */
	@Test
	void launcherEntryStartsTheChosenProject() throws Exception
	{
		Session2 session = Session2.getInstance();
		Settings first = new Settings("first", Path.of("first"), false);
		Settings second = new Settings("second", Path.of("second"), false);
		session.open(first);
		session.open(second);
		new Launcher();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				for (java.awt.Frame frame : java.awt.Frame.getFrames())
				{
					LauncherPanel panel = find(frame, LauncherPanel.class, null);
					if (panel == null || !frame.isDisplayable())
						continue;
					find(panel, AbstractButton.class, "+").doClick();
					ItemListPanel row = (ItemListPanel) panel.itemContainer.getComponent(0);
					find(row, JComboBox.class, null).setSelectedItem("second");
					find(row, AbstractButton.class, "\u25B6").doClick();
					frame.dispose();
				}
			});
			assertSame(second, AppContext4.getProject());
			assertSame(second, session.getActiveProject());
		}
		finally
		{
			session.close(first);
			session.close(second);
		}
	}

	/** The dialog's OK is joined through hidden property names; the choice it reports is read here. */
	@Test
	void radioChoiceDialogReportsTheChosenItem() throws Exception
	{
		int[] chosen = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			RadioChoiceDialog dialog = new RadioChoiceDialog(null, null, "t", "m", new String[] { "a", "b", "c" }, 1);
			chosen[0] = dialog.getSelectedIndex();
			find(dialog.getOptionPane(), AbstractButton.class, "c").doClick();
			chosen[1] = dialog.getSelectedIndex();
			dialog.dispose();
		});
		assertEquals(1, chosen[0]);
		assertEquals(2, chosen[1]);
	}

	/** The column specs are hidden (every column reads the task itself); the panel lists the runner's tasks. */
	@Test
	void taskTablePanelListsTheRunnersTasks()
	{
		List<BackgroundTask> tasks = new java.util.ArrayList<>();
		for (int i = 0; i < 3; i++)
			tasks.add(new TaskConfig(null, i, 5, "g", 0));
		TaskTablePanel panel = new TaskTablePanel(null, new String[] { "name", "progress" }, null);
		panel.loadTasks(new TaskRunner(tasks, List.of("g"), 2));
		assertEquals(3, panel.getTableModel().getRowCount());
		for (int i = 0; i < 3; i++)
			assertSame(tasks.get(i), panel.getTableModel().getValueAt(i, 0));
	}

	/** A record's write counts every byte it wrote, the four of its name's length too. */
	@Test
	void recordWriteCountsEveryByteWritten() throws Exception
	{
		DataOutputStream out = new DataOutputStream(new ByteArrayOutputStream());
		int written = new SimpleRecord(Category.CLOUD, 3, DataType.UNDEFINED, "name").write(out);
		assertEquals(out.size(), written);
	}

	/** A record made without a range or a name is written, and reads back with the default range. */
	@Test
	void extendedRecordWithoutRangeReadsBack() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ExtendedRecord(AttributeKind.COORDS, 4, DataType.GENERIC).write(new DataOutputStream(bytes));
		ExtendedRecord read = new ExtendedRecord(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(Encoding.DEFAULT, read.getRange());
		assertEquals(4, read.getNumber());
	}

	/** A nested rule's predicates are its own and then its parent's. */
	@Test
	void conditionRuleCollectsItsParentsPredicate()
	{
		Predicate<BindingFactory> outer = context -> true, inner = context -> false;
		ConditionRule parent = new ConditionRule(null, outer, ConditionKind.IF);
		assertEquals(List.of(inner, outer), new ConditionRule(parent, inner, ConditionKind.IF).collectPredicates());
	}

	/** The time of day an hour ago is that of now less one hour. */
	@Test
	void timeAgoShowsTheMomentItself()
	{
		long before = System.currentTimeMillis();
		String shown = DateUtils.formatTimeAgo(3600000L);
		long after = System.currentTimeMillis();
		DateFormat format = DateFormat.getTimeInstance();
		assertTrue(List.of(format.format(new Date(before - 3600000L)), format.format(new Date(after - 3600000L))).contains(shown), shown);
	}

	/** An element without a payload (as create() makes it) has an empty description, as it has an empty name. */
	@Test
	void elementWithoutPayloadHasEmptyDescription()
	{
		assertEquals("", DelegatingElement.create().getDescription());
	}

	/** A slider from 0 to 0.7 by the default step reaches 0.7. */
	@Test
	void doubleSliderReachesItsMaximum()
	{
		DoubleSlider slider = new DoubleSlider(0, 0.7);
		slider.setScaledValue(0.7);
		assertEquals(0.7, slider.getScaledValue(), 1e-9);
	}

	/** The point editor's delete, confirmed, of the track's only property, with the table that PlacementFrame sets (its column names are hidden: every column is the delete one). */
	@Test
	void pointEditorDeletesTheOnlyProperty() throws Exception
	{
		List<Window> before = List.of(Window.getWindows());
		ItemTableFrame.setStringTable(new String[4]);
		try
		{
			DataItem track = new DataItem(null, 1, "t");
			track.addItem(new ItemProperty(0, track, 1, 2, 3, 0, "u", 1000, "a"));
			PointEditorFrame[] frame = new PointEditorFrame[1];
			SwingUtilities.invokeAndWait(() -> {
				frame[0] = new PointEditorFrame(null, track);
				frame[0].table.changeSelection(0, 7, false, false);
			});
			MouseEvent press = new MouseEvent(frame[0].table, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1);
			Throwable[] thrown = new Throwable[1];
			Thread click = new Thread(() -> {
				try
				{
					for (MouseListener listener : frame[0].table.getMouseListeners())
						if (listener instanceof AmountEditListener)
							listener.mousePressed(press);
				}
				catch (Throwable e)
				{
					thrown[0] = e;
				}
			});
			click.setDaemon(true);
			click.start();
			for (int i = 0; i < 50 && click.isAlive(); i++)
			{
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing() && !before.contains(window))
					{
						JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
						SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.YES_OPTION));
					}
				click.join(100);
			}
			for (Window window : Window.getWindows())
				if (!before.contains(window))
					window.dispose();
			assertNull(thrown[0]);
			assertTrue(track.getProperties().isEmpty());
			assertEquals(0, frame[0].tableModel.getRowCount());
		}
		finally
		{
			ItemTableFrame.setStringTable(null);
		}
	}

	/** A grid's index string with one set cell (no space in it) reads back as that cell. */
	@Test
	void bitGridReadsBackASingleCell()
	{
		BitGrid grid = new BitGrid(4);
		grid.set(3, 1, true);
		assertTrue(BitGrid.parse(grid.toIndexString(), 4).get(3, 1));
	}

	/** A section's content stream reads its file from the section's start. */
	@Test
	void fileSectionContentStreamReadsFromItsStart(@TempDir Path dir) throws Exception
	{
		File file = Files.write(dir.resolve("part.bin"), new byte[] { 1, 2, 3, 4, 5 }).toFile();
		try (InputStream in = new FileSection(file, 2).openContentStream())
		{
			assertArrayEquals(new byte[] { 3, 4, 5 }, in.readAllBytes());
		}
	}

	/** A node file holding a raw file section, as the tree writes it, loads back with the section's file name. */
	@Test
	void rawFileSectionLoadsBack(@TempDir Path dir) throws Exception
	{
		HierarchyNode root = new HierarchyNode(null, new RootData());
		root.addPayload(new FileSection(Files.write(dir.resolve("raw.bin"), new byte[] { 1, 2, 3 }).toFile()));
		Path file = dir.resolve("scan.loc");
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file)))
		{
			out.writeInt(NodeFile.getMagic());
			assertTrue(root.write(out));
		}
		Archive archive = new Archive(file, null, null, false, NodeInfo.LOCATOR_V1);
		assertTrue(archive.load());
		assertEquals("raw.bin", ((FileSection) archive.getHierarchy().findDataOfType(NodeType.RAW_FILE, SearchMode.DFS)).getFileName());
	}

	/** A marker copied from another keeps its own pick: resetting the source leaves the copy's pick as it was. */
	@Test
	void copiedMarkerKeepsItsPickWhenTheSourceIsReset()
	{
		MapMarker source = new MapMarker(null), copy = new MapMarker(null);
		source.state.setSceneVertex(4);
		copy.copyFrom(source);
		source.reset();
		assertEquals(4, copy.state.getSceneVertex());
	}

	/** Two files watched in one folder each get their own change. */
	@Test
	void watcherTellsOfBothFilesOfOneFolder(@TempDir Path dir) throws Exception
	{
		Path a = Files.writeString(dir.resolve("a.txt"), "a"), b = Files.writeString(dir.resolve("b.txt"), "b");
		Set<File> changed = ConcurrentHashMap.newKeySet();
		DirectoryWatcher watcher = new DirectoryWatcher(new AppContext3())
		{
			@Override
			protected NodeResult onEvent(File file, WatchEvent.Kind<Path> kind)
			{
				changed.add(file);
				return NodeResult.SUCCESS;
			}
		};
		try
		{
			assertEquals(NodeResult.SUCCESS, watcher.watchPath(a.toFile()));
			assertEquals(NodeResult.SUCCESS, watcher.watchPath(b.toFile()));
			Files.writeString(a, "aa");
			Files.writeString(b, "bb");
			for (int i = 0; i < 50 && changed.size() < 2; i++)
				Thread.sleep(100);
			assertEquals(Set.of(a.toFile(), b.toFile()), changed);
		}
		finally
		{
			watcher.executor.shutdownNow();
			watcher.watchService.close();
		}
	}
}

/** A plug-in as a jar's main class would be: it implements the exported interface. */
class SamplePlugin implements ExtensionProvider
{
	static SamplePlugin last;
	PluginManager manager;
	private ClassLoader loader;

	public SamplePlugin()
	{
		last = this;
	}

	@Override
	public boolean accepts(AppContext3 context, PluginManager manager)
	{
		this.manager = manager;
		return true;
	}

	@Override
	public boolean acceptsFile(File file)
	{
		return false;
	}

	@Override
	public Version getInputs()
	{
		return null;
	}

	@Override
	public Version getOutputs()
	{
		return null;
	}

	@Override
	public void load(ClassLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public void collectInto(Object context, List<MenuEntry> entries)
	{
		if ("target".equals(context))
			entries.add(new MenuAction("run", () -> { }));
	}

	@Override
	public boolean isReady()
	{
		return loader != null;
	}
}
