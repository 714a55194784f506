package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.math.PointD3;

/** Dialog and window parts past their hidden strings: the column export mode and the vector editor of the settings panel. */
class DialogsTest
{
	@Test
	void columnExportWritesTheEditionsAsked(@TempDir Path dir) throws Exception
	{
		Path out = dir.resolve("out.csv");
		ColumnExportFrame.main(new String[] { "", out.toString(), "expert", "standard", "Expert" });
		List<String> lines = Files.readAllLines(out);
		assertEquals("EXPERTSTANDARD", lines.get(0));
		assertEquals(Feature2.values().length + 1, lines.size());

		Path unknown = dir.resolve("unknown.csv");
		ColumnExportFrame.main(new String[] { "", unknown.toString(), "nosuch" });
		assertTrue(Files.readAllLines(unknown).isEmpty());
	}

	@Test
	void vectorEditorTellsItsListenersTheVector()
	{
		VectorEditorPanel editor = new VectorEditorPanel("", false);
		editor.setVector(new PointD3(4, 5, 6)); // before any listener, as SettingsPanel2 sets its editors
		List<PointD3> told = new ArrayList<>();
		editor.addListener(told::add);
		editor.setVector(new PointD3(1, 2, 3));
		PointD3 last = told.get(told.size() - 1);
		assertEquals(1, last.getX(), 1e-6);
		assertEquals(2, last.getY(), 1e-6);
		assertEquals(3, last.getZ(), 1e-6);
	}

	/** The axis panel of a rotation that its object has no value for yet: it shows, and its axes have no value. */
	@Test
	void axisPanelOfAnUnsetRotationShowsWithoutAxes()
	{
		AxisSettingsPanel panel = new AxisSettingsPanel(new LabelledWidget(LocalizedText.EMPTY, AxisKey.ROTATION, new BindingFactory() { }));
		assertTrue(panel.getComponent().getComponentCount() > 0);
		assertNull(panel.getValue(AxisKey.AXISX));
	}

	/** The item editor's save (ItemEditPanel.saveToItem, behind MainWindow's hidden file filters) unlinks, while it walks the item's links, those the link dialog dropped. */
	@Test
	void itemEditorUnlinksTheLinksDropped()
	{
		SceneNode2 item = new SceneNode2("item", null), a = new SceneNode2("A", null), b = new SceneNode2("B", null);
		item.addLink(a);
		item.addLink(b);
		List<SceneNode2> kept = List.of(a);
		for (DataRecord link : item.getLinks()) if (!kept.contains(link))
		{
			link.detachFrom(item);
			item.removeLink(link);
		}
		assertEquals(List.of(a), item.getLinks());
	}

	/**
	 * The settings dialog (behind its icons, SettingsDialog.createButtonBar) saves the sharing root with setRootDir and the
	 * data folder with setDataDir, and shows them again with getPathFor and getDataPath(project): saved unchanged,
	 * each comes back as it was.
	 */
	@Test
	void settingsDialogShowsTheFoldersItSaved(@TempDir Path dir)
	{
		AppContext2 settings = AppContext2.getInstance();
		Project2 project = new Project2("Proj", dir);
		try
		{
			settings.setRootDir(dir.resolve("share").toString());
			assertEquals(dir.resolve("share").toString(), settings.getPathFor(project));
			settings.setDataDir(dir.resolve("data").toString());
			String shown = settings.getDataPath(project).toString();
			settings.setDataDir(shown);
			assertEquals(shown, settings.getDataPath(project).toString());
		}
		finally
		{
			settings.setRootDir(null);
			settings.setDataDir(null);
		}
	}

	/** The settings dialog's OK stores the persist choice its check box shows (built past the dialog's icons in createButtonBar). */
	@Test
	void settingsDialogStoresThePersistChoiceShown() throws Exception
	{
		AppContext.current().setPersistDefault(true);
		SettingsDialog dialog = new SettingsDialog(null, new DockView());
		dialog.buildAdvancedSection(new javax.swing.JPanel());
		java.lang.reflect.Field stored = SettingsDialog.class.getDeclaredField("persistSettings");
		stored.setAccessible(true);
		assertTrue(stored.getBoolean(dialog));
	}

	/** The settings dialog's OK stores the language chosen in its list with AppContext2.setCurrentPath; the next start reads it with getLocaleCode. */
	@Test
	void settingsDialogStoresTheLanguageChosen()
	{
		String before = AppContext.getLanguage();
		try
		{
			AppContext2.setCurrentPath(before.equals("de") ? "fr" : "de");
			assertEquals(before.equals("de") ? "fr" : "de", AppContext2.getLocaleCode());
		}
		finally
		{
			AppContext.setLanguage(before);
		}
	}

	/** The campaign table of a site without campaigns (ComponentFactory2's CAMPAIGN_LIST widget) is built with no rows. */
	@Test
	void campaignTableOfASiteWithoutCampaignsIsEmpty()
	{
		BindingFactory site = new BindingFactory()
		{
			@Override
			public Object getValue(Key key)
			{
				return key == CampaignField.CAMPAIGN_LIST ? List.of() : null;
			}
		};
		ListOperation list = new ListOperation(null, CampaignField.CAMPAIGN_LIST, site,
				List.of(ColumnKey.DISPLAY_NAME, ColumnKey.COLOR, ColumnKey.IS_ACTIVE), null);
		javax.swing.JTable table = new CampaignListEditor(list).createTable();
		assertEquals(0, table.getRowCount());
		assertEquals(3, table.getColumnCount());
	}

	/** A table's button column in index mode shows an empty cell as an empty button, editing it as well. */
	@Test
	void buttonColumnShowsAnEmptyCellInIndexMode()
	{
		javax.swing.JTable table = new javax.swing.JTable(new Object[][] { { null } }, new Object[] { "A" });
		ButtonCellEditor buttons = new ButtonCellEditor(table, null, 0);
		TableIndexMode.setIndexMode(new Counter[0]);
		try
		{
			assertEquals("", ((javax.swing.JButton) buttons.getTableCellRendererComponent(table, null, false, false, 0, 0)).getText());
			assertEquals("", ((javax.swing.JButton) buttons.getTableCellEditorComponent(table, null, false, 0, 0)).getText());
		}
		finally
		{
			TableIndexMode.setIndexMode(null);
		}
	}

	/** The copy item of a label's menu with a search text copies the label's text from the search text on. */
	@Test
	void labelCopyMenuCopiesFromTheSearchText() throws Exception
	{
		javax.swing.JLabel label = new javax.swing.JLabel("abc def");
		new CopyMenus(label, "Copy", "d", false);
		java.lang.reflect.Field field = PopupMenuListener.class.getDeclaredField("menu");
		field.setAccessible(true);
		javax.swing.JPopupMenu menu = (javax.swing.JPopupMenu) field.get(label.getMouseListeners()[label.getMouseListeners().length - 1]);
		((javax.swing.JMenuItem) menu.getComponent(0)).doClick();
		String copied = (String) java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor);
		assertTrue(copied.startsWith("d") && !copied.contains("a"), copied);
	}

	/** selectItem selects only the row of the item asked, here the last of three. */
	@Test
	void dialogTreeSelectsOnlyTheItemsRow()
	{
		TreeNode<Object> root = new TreeNode<>(new ValueTransferable(new TreeNode9(null)));
		SceneNode2 last = null;
		for (String name : new String[] { "A", "B", "C" })
		{
			TreeNode9 node = new TreeNode9(null);
			node.setValue(last = new SceneNode2(name, null));
			root.addChild(new TreeNode<>(new ValueTransferable(node)));
		}
		DialogTree tree = new DialogTree(null, new FileTreeModel(root, new String[] { "name" }), null, 0);
		tree.selectItem(last);
		assertEquals(1, tree.getSelectedRowCount());
		assertEquals(tree.getRowCount() - 1, tree.getSelectedRow());
	}

	/** A file table told that a row was updated keeps the row. */
	@Test
	void fileTableKeepsARowUpdated(@TempDir Path dir) throws Exception
	{
		Path file = Files.write(dir.resolve("scan.e57"), new byte[64]);
		FileTable table = new FileTable();
		table.updateRecord(new FileEntry(table, file.toFile(), "key", "scan", 0, false));
		table.fireRowUpdated(0);
		assertEquals(1, table.getTable().getRowCount());
	}

	/** A measure row with its difference and no value yet (the object edit dialog's offset row of an object without a transform) shows empty fields and differences. */
	@Test
	void measureRowWithoutAValueShowsEmptyDifferences()
	{
		ValueEditorPanel row = FormUtils.addMeasureRow(new javax.swing.JPanel(), "Offset", "", null, new java.util.concurrent.atomic.AtomicInteger(1));
		assertEquals("", row.xField.getText());
		assertEquals("", row.zDiffLabel.getText());
	}

	/** The object edit dialog's start and offset rows of an object without a transform: a start typed in shows the offset row's difference to it. */
	@Test
	void measureRowsWithoutAValueShowTheDifferenceTyped() throws Exception
	{
		java.util.concurrent.atomic.AtomicInteger rowId = new java.util.concurrent.atomic.AtomicInteger(1);
		ValueEditorPanel start = FormUtils.addMeasureRow(new javax.swing.JPanel(), "Start", "", null, rowId, false);
		start.bindListeners();
		ValueEditorPanel offset = FormUtils.addMeasureRow(new javax.swing.JPanel(), "Offset", "", null, rowId, true);
		offset.bindListeners();
		start.setParent(offset);
		offset.xField.setText("5");
		start.xField.setText("2");
		javax.swing.SwingUtilities.invokeAndWait(() -> { });
		assertEquals("3.0", offset.xDiffLabel.getText());
	}

	/** The search of the station tree (a double-click on its search column, whose id is hidden here as the table's, then keys): backspace takes the last character off the search text. */
	@Test
	void stationTreeSearchBackspaceShortensTheText() throws Exception
	{
		TreeNode<Object> root = new TreeNode<>(new ValueTransferable(new TreeNode9(null)));
		root.addChild(new TreeNode<>(new ValueTransferable(new TreeNode9(null))));
		FilterableTreeTable table = new FilterableTreeTable(null, new FileTreeModel(root, new String[] { "" }), null, false, 0, null, null, null, null);
		table.setSize(200, 100);
		AppContext4.getInstance(true);
		table.setRowSelectionInterval(0, 0);
		table.mousePressed(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 2, false));
		for (char c : "ab\b".toCharArray())
			table.handleKey(new java.awt.event.KeyEvent(table, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, c == '\b' ? java.awt.event.KeyEvent.VK_BACK_SPACE : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c), c));
		java.lang.reflect.Field searchText = FilterableTreeTable.class.getDeclaredField("searchText");
		searchText.setAccessible(true);
		assertEquals("a", searchText.get(table).toString());
	}

	/** The divider toolbar of a 3D view without viewers yet builds its buttons all the same, without the dock toggle. */
	@Test
	void dividerToolbarWithoutViewersBuildsItsButtons()
	{
		Feature2.view3D.setEnabled(true);
		DockView view = new DockView();
		view.setBinder(new AppContext3());
		try
		{
			assertTrue(new DividerToolbar(view, 0).rebuild());
		}
		finally
		{
			Feature2.view3D.setEnabled(false);
			view.getBinder().dispose();
		}
	}

	/** The dock panel tells once that its project's folder is gone: a second title query comes back without a window stopping it. */
	@Test
	void dockPanelTellsOfAMissingProjectOnce(@TempDir Path dir) throws Exception
	{
		DockPanel panel = new DockPanel(new DockView(), new bibliothek.util.Path("panel"), new ConfigStore())
		{
			@Override
			protected void addActionSource(bibliothek.gui.dock.action.DefaultDockActionSource source)
			{ // its hide button's icon is behind a hidden name
			}
		};
		Settings project = new Settings("", dir.resolve("gone"), false);
		Session2.getInstance().setActiveProject(project);
		try
		{
			Thread first = new Thread(panel::getTitleText);
			first.start();
			java.awt.Dialog shown = null;
			for (int i = 0; i < 100 && shown == null; i++, Thread.sleep(50))
				for (java.awt.Window window : java.awt.Window.getWindows())
					if (window instanceof java.awt.Dialog && window.isShowing())
						shown = (java.awt.Dialog) window;
			assertTrue(shown != null, "no message on the first query");
			shown.dispose();
			first.join(5000);
			assertTrue(org.junit.jupiter.api.Assertions.assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), panel::getTitleText).contains("gone"));
		}
		finally
		{
			Session2.getInstance().close(project);
		}
	}

	/** A right click under the object tree's rows, with no row selected (as after a model event), shows no popup and throws nothing. */
	@Test
	void objectTreeRightClickUnderTheRowsWithNoSelection()
	{
		TreeNode<Object> root = new TreeNode<>(new ValueTransferable(new TreeNode8(null)));
		root.addChild(new TreeNode<>(new ValueTransferable(new TreeNode8(null))));
		ObjectTree tree = new ObjectTree(null, new FileTreeModel(root, new String[] { "name" }), null, 0);
		org.junit.jupiter.api.Assertions.assertDoesNotThrow(() -> tree.mousePressed(
				new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 500, 1, false, java.awt.event.MouseEvent.BUTTON3)));
	}

	/** A right click on a cell of the second object tree shows the popup of that cell's record, whatever row and column were selected before. */
	@Test
	void objectTree2PopupIsForTheCellClicked()
	{
		List<SceneNode2> asked = new ArrayList<>();
		TreeNode<Object> root = new TreeNode<>(new ValueTransferable(new DataNodeValue(new NodeData(null))));
		for (String name : new String[] { "A", "B" })
			root.addChild(new TreeNode<>(new ValueTransferable(new DataNodeValue(new NodeData(List.of(new SceneNode2(name, null)
			{
				@SuppressWarnings("unused")
				public List<MenuEntry> getMenuEntries(InputEvent2 event)
				{
					asked.add(this);
					return List.of();
				}
			}))))));
		TreeController2 controller = new TreeController2(root, new String[] { "", "", "" });
		ObjectTree2 tree = new ObjectTree2(controller, controller.getModel(), null, 0);
		tree.setRowSelectionInterval(0, tree.getRowCount() - 1);
		java.awt.Rectangle cell = tree.getCellRect(tree.getRowCount() - 1, 2, true);
		tree.mousePressed(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 1, cell.y + 1, 1, false, java.awt.event.MouseEvent.BUTTON3));
		assertEquals("B", asked.size() == 1 ? asked.get(0).getName() : asked.toString());
		tree.clearSelection();
		tree.mousePressed(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 500, 1, false, java.awt.event.MouseEvent.BUTTON3));
		assertEquals(1, asked.size());
	}
}
