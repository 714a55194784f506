package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class MainWindow extends JFrame implements RecordListener {

	private static final String[] strings;

	// Decodes the string table used by this class
	static {
		String[] decoded = new String[204];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u000f';
		int position = -1;
		int key = 36;
		boolean lastPart = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			String segment = data.substring(++position, position + segmentLength);
			char[] chars = segment.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 123;
						break;
					case 1:
						mask = 102;
						break;
					case 2:
						mask = 127;
						break;
					case 3:
						mask = 22;
						break;
					case 4:
						mask = 81;
						break;
					case 5:
						mask = 16;
						break;
					default:
						mask = 84;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < dataLength) {
				segmentLength = data.charAt(position);
			} else if (!lastPart) {
				data = "";
				dataLength = "".length();
				segmentLength = '\n';
				position = -1;
				key = 122;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}

	ViewState summaryPanel = null;
	private AbstractUi controller = null;
	Document3 session = null;
	JRadioButton alwaysOnTopButton = null;
	private ConfigStore settings = new ConfigStore();
	private JScrollPane scrollPane;
	boolean ready = false;
	private JTabbedPane tabs;
	private HashMap<String, Integer> tabIndexByName = new HashMap<String, Integer>();
	private ObjectTreeTable objectTreeTable;
	private SelectableTree selectableTree;
	private ObjectTree2 objectTree2;
	private NodeTree nodeTree;
	private ScheduleTreePanel scheduleTreePanel;
	ScrollableView scrollableView = null;
	private PlaybackClock playbackClock;
	TimerFrame timerFrame;
	private FileTreeModel fileTreeModel;
	private ObjectTree objectTree;
	public static int scrollIncrement = 30;
	private SimpleTree simpleTree;
	private DialogTree dialogTree;
	JButton actionButton;
	private long refreshNanos = 16666667L;
	public static final FileFilter fileFilter1 = new FileNameExtensionFilter(strings[132], strings[123]);
	public static final FileFilter fileFilter2 = new FileNameExtensionFilter(strings[169], strings[20], strings[70]);
	public static final FileFilter fileFilter3 = new FileNameExtensionFilter(strings[116], strings[90]);
	public static final FileFilter fileFilter4 = new FileNameExtensionFilter(strings[145], strings[13]);
	public static final FileFilter fileFilter5 = new FileNameExtensionFilter(strings[87], strings[101]);
	public static final FileFilter fileFilter6 = new FileNameExtensionFilter(strings[34], strings[20]);
	/** The key the records to show stand under in what {@link #showRecords} is given. */
	static final String recordsKey = strings[167];
	protected static final String[] defaultKeys = {strings[122], strings[146]};
	protected static final String[] altKeys = {strings[150]};
	private static MainWindow instance;

	public ViewState getSummaryPanel() {
		return summaryPanel;
	}

	public AbstractUi getController() {
		return this.controller;
	}

	public Document3 getSession() {
		return session;
	}

	public ConfigStore getSettings() {
		return settings;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public HashMap<String, Integer> getTabIndexes() {
		return tabIndexByName;
	}

	public ObjectTreeTable getObjectTreeTable() {
		return objectTreeTable;
	}

	public SelectableTree getSelectableTree() {
		return selectableTree;
	}

	public ObjectTree2 getObjectTree2() {
		return objectTree2;
	}

	public NodeTree getNodeTree() {
		return nodeTree;
	}

	public ScheduleTreePanel getScheduleTreePanel() {
		return scheduleTreePanel;
	}

	public ScrollableView getScrollableView() {
		return scrollableView;
	}

	public PlaybackClock getPlaybackClock() {
		return playbackClock;
	}

	public ObjectTree getObjectTree() {
		return objectTree;
	}

	public SimpleTree getSimpleTree() {
		return simpleTree;
	}

	public DialogTree getDialogTree() {
		return dialogTree;
	}

	/** The table of the details tab (the third tab), or null before the tabs are made. */
	public JTable getTableS() {
		return tabs == null || tabs.getTabCount() < 3 ? null : findTable(tabs.getComponentAt(2));
	}

	private static JTable findTable(java.awt.Component c) {
		if (c instanceof JTable)
			return (JTable) c;
		if (c instanceof java.awt.Container)
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				JTable t = findTable(child);
				if (t != null)
					return t;
			}
		return null;
	}

	public JTabbedPane getTabs() {
		return tabs;
	}

	/** The component whose tool tip follows the selected tab. */
	javax.swing.JComponent toolTipComponent;

	/** Tool tip of the selected tab, or null when no tab is selected. */
	public String getToolTipText() {
		int index = this.tabs == null ? -1 : this.tabs.getSelectedIndex();
		return index < 0 ? null : this.tabs.getToolTipTextAt(index);
	}

	/** The docking window in front: the focused one, else the first one showing (null if none). */
	public CommandFrame getCommandFrame() {
		CommandFrame found = null;
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			if (!(window instanceof CommandFrame) || !window.isShowing())
				continue;
			if (window.isFocused())
				return (CommandFrame) window;
			if (found == null)
				found = (CommandFrame) window;
		}
		return found;
	}

	public boolean isReady() {
		return ready;
	}

	public void setRefreshRate(float rate) {
		refreshNanos = (long) (1.0F / CollectionUtils.clamp(rate, 0.1F, 60.0F) * 1.0E9F);
	}

	public String getLastSegment(String key) {
		String[] parts = ((String) settings.get(key)).replace("", "").split(strings[39]);
		return parts[parts.length - 1];
	}

	public String getLocalizedText(String key) {
		String[] flags = Document3.getFlags();
		String[] parts = ((String) settings.get(key)).replace("", "").split(strings[40]);
		String text = parts[0];
		int index = 1;
		boolean check = flags == null;
		while (true) {
			if (check && index >= parts.length - 1) {
				return text + "";
			}
			text = text + "" + parts[index];
			index++;
			check = true;
		}
	}

	public static MainWindow getInstance() {
		return instance;
	}

	/** The project worked on: the session's active one, or null without one. */
	public Project2 getProject() {
		Session2 s = Session2.getInstance();
		return s != null ? s.getActiveProject() : null;
	}

	/** The bookings whose entries follow the clock. */
	private final java.util.List<Booking> bookings = new java.util.concurrent.CopyOnWriteArrayList<Booking>();

	/** The clock the shown bookings follow: they can follow it while it runs. */
	public TimerCallback getTimerCallback() {
		return new TimerCallback() {
			@Override
			public void register(Booking booking) {
				if (booking != null && !bookings.contains(booking))
					bookings.add(booking);
			}

			@Override
			public void unregister(Booking booking) {
				bookings.remove(booking);
			}

			@Override
			public boolean isAvailable() {
				return playbackClock != null && !playbackClock.isStopped();
			}
		};
	}

	/** Repaints the views of the controller and the window. */
	public void refreshView() {
		if (controller != null)
			controller.refreshViews();
		repaint();
	}

	/** Makes the object the session's selected one. */
	public void setNode(SceneObject object) {
		Session2.getInstance().select(object);
	}

	public MainWindow(AbstractUi controller, ConfigStore settings) {
		String[] flags = Document3.getFlags();
		synchronized (MainWindow.class) {
			if (instance != null) {
				throw new IllegalStateException(strings[142]);
			}

			instance = this;
		}

		this.settings = settings;
		this.controller = controller;
		this.session = new Document3(this.controller);
		this.controller.setSession(this.session);
		Session2.getInstance().addDocument(this.session);
		this.session.addRecordListener(this);
		this.setBounds(0, 0, 1000, 1000);
		this.setTitle(strings[15]);
		URL iconUrl = ResourceLoader.getPrefixedUrl(strings[79]);
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(iconUrl));
		this.setDefaultCloseOperation(2);
		this.setRefreshRate(30.0F);
		DatasetController datasetController = this.session.getDatasetController();
		TreeNode detailRoot = datasetController.getRoot();
		String[] detailColumns = AppConfig.getValuesOne();
		boolean detailEnabled = AppConfig.isEnabledOne();
		int detailLimit = AppConfig.getLimitOne();
		AppConfig.getLabelOne();
		ConfigStore detailAttributes = MarkupParser.parseAttributes(detailColumns);
		ConfigStore detailRecord = MarkupParser.parseRecord(detailColumns);
		ArrayList detailItems = AppConfig.getItemsOne();
		ConfigStore detailSubConfig = AppConfig.getSubConfigOne();
		FileTreeModel detailModel = new FileTreeModel(detailRoot, detailColumns);
		detailModel.addTreeModelListener(new TreeModelListener());
		DetailTree detailTree = new DetailTree(datasetController, detailModel, detailColumns, AppConfig.source,
				detailEnabled, detailLimit, detailAttributes, detailRecord, detailItems, detailSubConfig);
		int detailMarked = detailTree.getMarkedRow();
		if (detailMarked != -1) {
			NodeCellRenderer renderer = new NodeCellRenderer(detailTree);

			try {
				detailTree.getColumnModel().getColumn(detailMarked).setCellRenderer(renderer);
			} catch (Exception e) {
				Log.LOGGER.debug(Log.stackTrace(e));
			}
		}

		this.session.register(detailTree);
		ConfigStore iconSettings = this.controller.getIconSettings();
		detailTree.setExpandedIcon(
				EnvironmentUtil.scaledIcon(ResourceLoader.getPrefixedUrl((String) iconSettings.get(strings[56])), 20));
		detailTree.setCollapsedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[114])), 20));
		detailTree.setAutoCreateRowSorter(true);
		String[] detailKeys = defaultKeys;
		String detailKeyList = (String) AppConfig.source.get(strings[18]);
		if (detailKeyList != null) {
			detailKeys = detailKeyList.split("");
		}

		FilterPanel detailFilter = new FilterPanel(this.controller, detailKeys);
		detailFilter.addFilterListener(detailTree);
		JPanel detailPanel = new JPanel(new BorderLayout());
		detailPanel.add(detailFilter, strings[180]);
		detailPanel.add(new JScrollPane(detailTree), strings[135]);
		TreeController2 treeController2 = this.session.getTreeController2();
		TreeNode objectTree2Root = treeController2.getRoot();
		String[] objectTree2Columns = AppConfig.getValuesTwo();
		boolean objectTree2Enabled = AppConfig.isEnabledTwo();
		int objectTree2Limit = AppConfig.getLimitTwo();
		AppConfig.getLabelTwo();
		ConfigStore objectTree2Attributes = MarkupParser.parseAttributes(objectTree2Columns);
		ConfigStore objectTree2Record = MarkupParser.parseRecord(objectTree2Columns);
		AppConfig.getItemsTwo();
		AppConfig.getSubConfigOne();
		this.fileTreeModel = new FileTreeModel(objectTree2Root, objectTree2Columns);
		detailModel.addTreeModelListener(new TreeModelListener());
		this.objectTree2 = new ObjectTree2(treeController2, this.fileTreeModel, objectTree2Columns, AppConfig.source,
				objectTree2Enabled, objectTree2Limit, objectTree2Attributes, objectTree2Record, null, null);
		int objectTree2Marked = this.objectTree2.getMatchIndex();
		if (objectTree2Marked != -1) {
			NodeCellRenderer renderer = new NodeCellRenderer(this.objectTree2);

			try {
				this.objectTree2.getColumnModel().getColumn(objectTree2Marked).setCellRenderer(renderer);
			} catch (Exception e) {
				Log.LOGGER.debug(Log.stackTrace(e));
			}
		}

		this.session.register(this.objectTree2);
		this.objectTree2.setExpandedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[199])), 20));
		this.objectTree2.setCollapsedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[158])), 20));
		this.objectTree2.setAutoCreateRowSorter(true);
		String[] objectTree2Keys = altKeys;
		String objectTree2KeyList = (String) AppConfig.source.get(strings[138]);
		if (objectTree2KeyList != null) {
			objectTree2Keys = objectTree2KeyList.split("");
		}

		FilterPanel objectTree2Filter = new FilterPanel(this.controller, objectTree2Keys);
		objectTree2Filter.addFilterListener(this.objectTree2);
		JPanel objectTree2Panel = new JPanel(new BorderLayout());
		objectTree2Panel.add(objectTree2Filter, strings[180]);
		objectTree2Panel.add(new JScrollPane(this.objectTree2), strings[135]);
		TreeController2 treeModel = this.session.getTreeModel();
		TreeNode selectableRoot = treeModel.getRoot();
		String[] selectableColumns = AppConfig.getValuesThree();
		boolean selectableEnabled = AppConfig.isEnabledThree();
		int selectableLimit = AppConfig.getLimitThree();
		AppConfig.getLabelThree();
		ConfigStore selectableAttributes = MarkupParser.parseAttributes(selectableColumns);
		ConfigStore selectableRecord = MarkupParser.parseRecord(selectableColumns);
		AppConfig.getItemsTwo();
		AppConfig.getSubConfigOne();
		this.fileTreeModel = new FileTreeModel(selectableRoot, selectableColumns);
		detailModel.addTreeModelListener(new TreeModelListener());
		this.selectableTree = new SelectableTree(treeModel, this.fileTreeModel, selectableColumns, AppConfig.source,
				selectableEnabled, selectableLimit, selectableAttributes, selectableRecord, null, null);
		int selectableMarked = this.selectableTree.getSelectedIndex();
		if (selectableMarked != -1) {
			NodeCellRenderer renderer = new NodeCellRenderer(this.selectableTree);

			try {
				this.selectableTree.getColumnModel().getColumn(selectableMarked).setCellRenderer(renderer);
			} catch (Exception e) {
				Log.LOGGER.debug(Log.stackTrace(e));
			}
		}

		this.session.register(this.selectableTree);
		this.selectableTree.setExpandedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[199])), 20));
		this.selectableTree.setCollapsedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[158])), 20));
		this.selectableTree.setAutoCreateRowSorter(true);
		String[] selectableKeys = altKeys;
		String selectableKeyList = (String) AppConfig.source.get(strings[200]);
		if (selectableKeyList != null) {
			selectableKeys = selectableKeyList.split("");
		}

		FilterPanel selectableFilter = new FilterPanel(this.controller, selectableKeys);
		selectableFilter.addFilterListener(this.selectableTree);
		JPanel selectablePanel = new JPanel(new BorderLayout());
		selectablePanel.add(selectableFilter, strings[180]);
		selectablePanel.add(new JScrollPane(this.selectableTree), strings[135]);
		TreeController treeController = this.session.getTreeController();
		this.session.register(treeController);
		TreeNode tableRoot = treeController.buildTree();
		String[] tableColumns = AppConfig.getValuesFour();
		boolean tableEnabled = AppConfig.isEnabledFour();
		int tableLimit = AppConfig.getLimitFour();
		AppConfig.getLabelFour();
		ConfigStore tableAttributes = MarkupParser.parseAttributes(tableColumns);
		ConfigStore tableRecord = MarkupParser.parseRecord(tableColumns);
		ArrayList tableItems = AppConfig.getItemsFour();
		AppConfig.getSubConfigOne();
		FileTreeModel tableModel = new FileTreeModel(tableRoot, tableColumns);
		detailModel.addTreeModelListener(new TreeModelListener());
		this.objectTreeTable = new ObjectTreeTable(treeController, tableModel, tableColumns, AppConfig.source,
				tableEnabled, tableLimit, tableAttributes, tableRecord, tableItems, null);
		int tableMarked = this.objectTreeTable.getMarkedRow();
		if (tableMarked != -1) {
			NodeCellRenderer renderer = new NodeCellRenderer(this.objectTreeTable);

			try {
				this.objectTreeTable.getColumnModel().getColumn(tableMarked).setCellRenderer(renderer);
			} catch (Exception e) {
				Log.LOGGER.debug(Log.stackTrace(e));
			}
		}

		treeController.addListener(this.objectTreeTable);
		this.objectTreeTable.setExpandedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[199])), 20));
		this.objectTreeTable.setCollapsedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[158])), 20));
		this.objectTreeTable.setAutoCreateRowSorter(true);
		String[] tableKeys = altKeys;
		String tableKeyList = (String) AppConfig.source.get(strings[186]);
		if (tableKeyList != null) {
			tableKeys = tableKeyList.split("");
		}

		FilterPanel tableFilter = new FilterPanel(this.controller, tableKeys);
		tableFilter.addFilterListener(this.objectTreeTable);
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(tableFilter, strings[180]);
		tablePanel.add(new JScrollPane(this.objectTreeTable), strings[135]);
		TreeEventDispatcher treeEventDispatcher = this.session.getTreeEventDispatcher();
		this.session.register(treeEventDispatcher);
		TreeNode nodeRoot = treeEventDispatcher.createSnapshot();
		String[] nodeColumns = AppConfig.getValuesFive();
		boolean nodeEnabled = AppConfig.isEnabledFive();
		int nodeLimit = AppConfig.getLimitFive();
		AppConfig.getLabelFive();
		ConfigStore nodeAttributes = MarkupParser.parseAttributes(nodeColumns);
		ConfigStore nodeRecord = MarkupParser.parseRecord(nodeColumns);
		ArrayList nodeItems = AppConfig.getItemsFive();
		ConfigStore nodeSubConfig = AppConfig.getSubConfigFive();
		FileTreeModel nodeModel = new FileTreeModel(nodeRoot, nodeColumns);
		detailModel.addTreeModelListener(new TreeModelListener());
		this.nodeTree = new NodeTree(treeEventDispatcher, nodeModel, nodeColumns, AppConfig.source, nodeEnabled,
				nodeLimit, nodeAttributes, nodeRecord, nodeItems, nodeSubConfig);
		int nodeMarked = this.nodeTree.getKeyIndex();
		if (nodeMarked != -1) {
			NodeCellRenderer renderer = new NodeCellRenderer(this.nodeTree);

			try {
				this.nodeTree.getColumnModel().getColumn(nodeMarked).setCellRenderer(renderer);
			} catch (Exception e) {
				Log.LOGGER.debug(Log.stackTrace(e));
			}
		}

		treeEventDispatcher.addTreeEventListener(this.nodeTree);
		this.nodeTree.setExpandedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[199])), 20));
		this.nodeTree.setCollapsedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[158])), 20));
		this.nodeTree.setAutoCreateRowSorter(true);
		String[] nodeKeys = altKeys;
		String nodeKeyList = (String) AppConfig.source.get(strings[108]);
		if (nodeKeyList != null) {
			nodeKeys = nodeKeyList.split("");
		}

		FilterPanel nodeFilter = new FilterPanel(this.controller, nodeKeys);
		nodeFilter.addFilterListener(this.nodeTree);
		JPanel nodePanel = new JPanel(new BorderLayout());
		nodePanel.add(nodeFilter, strings[180]);
		nodePanel.add(new JScrollPane(this.nodeTree), strings[135]);
		EventDispatcher eventDispatcher = this.session.getEventDispatcher();
		this.session.register(eventDispatcher);
		TreeNode scheduleRoot = eventDispatcher.buildTree();
		String[] scheduleColumns = AppConfig.getValuesSix();
		boolean scheduleEnabled = AppConfig.isEnabledSix();
		int scheduleLimit = AppConfig.getLimitSix();
		AppConfig.getLabelSix();
		ConfigStore scheduleAttributes = MarkupParser.parseAttributes(scheduleColumns);
		ConfigStore scheduleRecord = MarkupParser.parseRecord(scheduleColumns);
		ArrayList scheduleItems = AppConfig.getItemsSix();
		AppConfig.getSubConfigOne();
		FileTreeModel scheduleModel = new FileTreeModel(scheduleRoot, scheduleColumns);
		detailModel.addTreeModelListener(new TreeModelListener());
		this.scheduleTreePanel = new ScheduleTreePanel(eventDispatcher, scheduleModel, scheduleColumns,
				AppConfig.source, scheduleEnabled, scheduleLimit, scheduleAttributes, scheduleRecord, scheduleItems,
				null);
		int scheduleMarked = this.scheduleTreePanel.getSelectedRow2();
		if (scheduleMarked != -1) {
			NodeCellRenderer renderer = new NodeCellRenderer(this.scheduleTreePanel);

			try {
				this.scheduleTreePanel.getColumnModel().getColumn(scheduleMarked).setCellRenderer(renderer);
			} catch (Exception e) {
				Log.LOGGER.debug(Log.stackTrace(e));
			}
		}

		eventDispatcher.addListener(this.scheduleTreePanel);
		this.scheduleTreePanel.setExpandedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[199])), 20));
		this.scheduleTreePanel.setCollapsedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[158])), 20));
		this.scheduleTreePanel.setAutoCreateRowSorter(true);
		String[] scheduleKeys = altKeys;
		String scheduleKeyList = (String) AppConfig.source.get(strings[69]);
		if (scheduleKeyList != null) {
			scheduleKeys = scheduleKeyList.split("");
		}

		FilterPanel scheduleFilter = new FilterPanel(this.controller, scheduleKeys);
		scheduleFilter.addFilterListener(this.scheduleTreePanel);
		JPanel schedulePanel = new JPanel(new BorderLayout());
		schedulePanel.add(scheduleFilter, strings[180]);
		schedulePanel.add(new JScrollPane(this.scheduleTreePanel), strings[135]);
		TreeController objectTreeController = this.session.getObjectTreeController();
		this.session.register(objectTreeController);
		TreeNode objectRoot = objectTreeController.buildTree();
		String[] objectColumns = AppConfig.getValuesSeven();
		boolean objectEnabled = AppConfig.isEnabledSeven();
		int objectLimit = AppConfig.getLimitSeven();
		AppConfig.getLabelSeven();
		ConfigStore objectAttributes = MarkupParser.parseAttributes(objectColumns);
		ConfigStore objectRecord = MarkupParser.parseRecord(objectColumns);
		ArrayList objectItems = AppConfig.getItemsSeven();
		AppConfig.getSubConfigOne();
		FileTreeModel objectModel = new FileTreeModel(objectRoot, objectColumns);
		detailModel.addTreeModelListener(new TreeModelListener());
		this.objectTree = new ObjectTree(objectTreeController, objectModel, objectColumns, AppConfig.source,
				objectEnabled, objectLimit, objectAttributes, objectRecord, objectItems, null);
		int objectMarked = this.objectTree.getMatchIndex();
		if (objectMarked != -1) {
			NodeCellRenderer renderer = new NodeCellRenderer(this.objectTree);

			try {
				this.objectTree.getColumnModel().getColumn(objectMarked).setCellRenderer(renderer);
			} catch (Exception e) {
				Log.LOGGER.debug(Log.stackTrace(e));
			}
		}

		objectTreeController.addListener(this.objectTree);
		this.objectTree.setExpandedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[199])), 20));
		this.objectTree.setCollapsedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[158])), 20));
		this.objectTree.setAutoCreateRowSorter(true);
		String[] objectKeys = altKeys;
		String objectKeyList = (String) AppConfig.source.get(strings[22]);
		if (objectKeyList != null) {
			objectKeys = objectKeyList.split("");
		}

		FilterPanel objectFilter = new FilterPanel(this.controller, objectKeys);
		objectFilter.addFilterListener(this.objectTree);
		JPanel objectPanel = new JPanel(new BorderLayout());
		objectPanel.add(objectFilter, strings[180]);
		objectPanel.add(new JScrollPane(this.objectTree), strings[135]);
		SceneController sceneController = this.session.getSceneController();
		this.session.register(sceneController);
		TreeNode simpleRoot = sceneController.getCurrentNode();
		String[] simpleColumns = AppConfig.getValuesEight();
		AppConfig.isEnabledEight();
		int simpleLimit = AppConfig.getLimitEight();
		AppConfig.getLabelEight();
		ConfigStore simpleAttributes = MarkupParser.parseAttributes(simpleColumns);
		ConfigStore simpleRecord = MarkupParser.parseRecord(simpleColumns);
		ArrayList simpleItems = AppConfig.getItemsEight();
		ConfigStore simpleSubConfig = AppConfig.getSubConfigEight();
		FileTreeModel simpleModel = new FileTreeModel(simpleRoot, simpleColumns);
		detailModel.addTreeModelListener(new TreeModelListener());
		this.simpleTree = new SimpleTree(sceneController, simpleModel, simpleColumns, AppConfig.source, objectEnabled,
				simpleLimit, simpleAttributes, simpleRecord, simpleItems, simpleSubConfig);
		int simpleMarked = this.simpleTree.getMarkedRow();
		if (simpleMarked != -1) {
			NodeCellRenderer renderer = new NodeCellRenderer(this.simpleTree);

			try {
				this.simpleTree.getColumnModel().getColumn(simpleMarked).setCellRenderer(renderer);
			} catch (Exception e) {
				Log.LOGGER.debug(Log.stackTrace(e));
			}
		}

		sceneController.addListener(this.simpleTree);
		this.simpleTree.setExpandedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[199])), 20));
		this.simpleTree.setCollapsedIcon(EnvironmentUtil.scaledIcon(
				ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[158])), 20));
		this.simpleTree.setAutoCreateRowSorter(true);
		this.simpleTree.setHorizontalScrollEnabled(true);
		String[] simpleKeys = altKeys;
		String simpleKeyList = (String) AppConfig.source.get(strings[72]);
		if (simpleKeyList != null) {
			simpleKeys = simpleKeyList.split("");
		}

		FilterPanel simpleFilter = new FilterPanel(this.controller, simpleKeys);
		simpleFilter.addFilterListener(this.simpleTree);
		JPanel simplePanel = new JPanel(new BorderLayout());
		simplePanel.add(simpleFilter, strings[180]);
		simplePanel.add(new JScrollPane(this.simpleTree), strings[135]);
		JPanel dialogPanel = null;
		if (Feature2.MY4D_EXTENDED.isEnabled()) {
			NodeTree3 nodeTree3 = this.session.getNodeTree3();
			this.session.register(nodeTree3);
			TreeNode dialogRoot = nodeTree3.buildBundle();
			String[] dialogColumns = AppConfig.getValuesNine();
			AppConfig.isEnabledNine();
			int dialogLimit = AppConfig.getLimitNine();
			AppConfig.getLabelNine();
			ConfigStore dialogAttributes = MarkupParser.parseAttributes(dialogColumns);
			ConfigStore dialogRecord = MarkupParser.parseRecord(dialogColumns);
			ArrayList dialogItems = AppConfig.getItemsEight();
			ConfigStore dialogSubConfig = AppConfig.getSubConfigNine();
			FileTreeModel dialogModel = new FileTreeModel(dialogRoot, dialogColumns);
			detailModel.addTreeModelListener(new TreeModelListener());
			this.dialogTree = new DialogTree(nodeTree3, dialogModel, dialogColumns, AppConfig.source, objectEnabled,
					dialogLimit, dialogAttributes, dialogRecord, dialogItems, dialogSubConfig);
			int dialogMarked = this.dialogTree.getMatchIndex();
			if (dialogMarked != -1) {
				NodeCellRenderer renderer = new NodeCellRenderer(this.dialogTree);

				try {
					this.dialogTree.getColumnModel().getColumn(dialogMarked).setCellRenderer(renderer);
				} catch (Exception e) {
					Log.LOGGER.debug(Log.stackTrace(e));
				}
			}

			nodeTree3.addNodeListener(this.dialogTree);
			this.dialogTree.setExpandedIcon(EnvironmentUtil.scaledIcon(
					ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[199])), 20));
			this.dialogTree.setCollapsedIcon(EnvironmentUtil.scaledIcon(
					ResourceLoader.getPrefixedUrl((String) this.controller.getIconSettings().get(strings[158])), 20));
			this.dialogTree.setAutoCreateRowSorter(true);
			String[] dialogKeys = altKeys;
			String dialogKeyList = (String) AppConfig.source.get(strings[28]);
			if (dialogKeyList != null) {
				dialogKeys = dialogKeyList.split("");
			}

			FilterPanel dialogFilter = new FilterPanel(this.controller, dialogKeys);
			dialogFilter.addFilterListener(this.dialogTree);
			dialogPanel = new JPanel(new BorderLayout());
			dialogPanel.add(dialogFilter, strings[180]);
			dialogPanel.add(new JScrollPane(this.dialogTree), strings[135]);
		}

		this.summaryPanel = new ViewState(this);
		JPanel summaryTab = new JPanel();
		summaryTab.setLayout(new MigLayout("", strings[103], strings[143]));
		this.scrollPane = new JScrollPane(this.summaryPanel);
		this.scrollPane.setHorizontalScrollBarPolicy(31);
		this.scrollPane.setVerticalScrollBarPolicy(22);
		this.summaryPanel.setScrollPane(this.scrollPane);
		this.summaryPanel.computeContentHeight();
		Dimension summarySize = new Dimension(this.getWidth(), this.getHeight());
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(scrollIncrement);
		this.scrollPane.setSize(summarySize);
		summaryTab.add(this.scrollPane, strings[137]);
		JToolBar summaryBar = new JToolBar();
		summaryBar.setFloatable(false);
		JButton toggleButton = new JButton(strings[182]);
		toggleButton.addActionListener(event -> {
			String[] toggleFlags = Document3.getFlags();
			// Switches the session's toggle state; with set flags both branches run
			boolean switchOn = true;
			if (this.getSession().isToggled()) {
				this.getSession().setToggled(false);
				toggleButton.setText(strings[156]);
				switchOn = toggleFlags != null;
			}

			if (switchOn) {
				this.getSession().setToggled(true);
				toggleButton.setText(strings[44]);
			}

			this.session.applyFilterSettings(ViewState.firstFilterSetting, ViewState.secondFilterSetting,
					ViewState.thirdFilterSetting, ViewState.fourthFilterSetting, ViewState.fifthFilterSetting,
					ViewState.sixthFilterSetting);
			int height = this.summaryPanel.computeContentHeight();
			Dimension size = new Dimension(this.getWidth(), height);
			this.summaryPanel.setPreferredSize(size);
			this.repaint();
		});
		summaryBar.add(toggleButton);
		summaryTab.add(summaryBar, strings[115]);
		this.summaryPanel.setPreferredSize(summarySize);
		this.scrollableView = null;
		this.session.setSource((Booking) null);
		this.scrollableView = new ScrollableView(this, null);
		JScrollPane timelinePane = new JScrollPane(this.scrollableView);
		timelinePane.setHorizontalScrollBarPolicy(31);
		timelinePane.setVerticalScrollBarPolicy(22);
		this.scrollableView.setScrollPane(timelinePane);
		int timelineHeight = this.scrollableView.computeContentHeight();
		Dimension timelineSize = new Dimension(this.getWidth(), timelineHeight);
		timelinePane.getVerticalScrollBar().setUnitIncrement(scrollIncrement);
		this.scrollableView.setPreferredSize(timelineSize);
		JToolBar toolBar = this.createToolBar();
		JPanel tabPanel = new JPanel(new FlowLayout(1));

		tabPanel.setLayout(new MigLayout("", strings[203], strings[52]));
		this.tabs = new JTabbedPane();
		this.toolTipComponent = this.tabs;
		this.tabs.addTab(strings[54], null, summaryTab, strings[168]);
		this.tabIndexByName.put(strings[54], Integer.valueOf(0));
		this.tabs.addTab(strings[33], null, timelinePane, strings[25]);
		this.tabIndexByName.put(strings[33], Integer.valueOf(1));
		this.tabs.addTab(strings[67], null, detailPanel, strings[14]);
		this.tabIndexByName.put(strings[67], Integer.valueOf(2));
		this.tabs.addTab(strings[166], null, objectTree2Panel, strings[91]);
		this.tabIndexByName.put(strings[166], Integer.valueOf(3));
		this.tabs.addTab(strings[118], null, selectablePanel, strings[178]);
		this.tabIndexByName.put(strings[118], Integer.valueOf(4));
		this.tabs.addTab(strings[94], null, tablePanel, strings[80]);
		this.tabIndexByName.put(strings[94], Integer.valueOf(5));
		this.tabs.addTab(strings[195], null, schedulePanel, strings[45]);
		this.tabIndexByName.put(strings[195], Integer.valueOf(6));
		this.tabs.addTab(strings[3], null, nodePanel, strings[127]);
		this.tabIndexByName.put(strings[3], Integer.valueOf(7));
		this.tabs.addTab(strings[162], null, objectPanel, strings[83]);
		this.tabIndexByName.put(strings[162], Integer.valueOf(8));
		this.tabs.addTab(strings[163], null, simplePanel, strings[93]);
		this.tabIndexByName.put(strings[163], Integer.valueOf(9));
		if (Feature2.MY4D_EXTENDED.isEnabled()) {
			this.tabs.addTab(strings[57], null, dialogPanel, strings[58]);
			this.tabIndexByName.put(strings[51], Integer.valueOf(10));
		}

		this.tabs.addChangeListener(new ToolTipUpdater(this));
		tabPanel.add(this.tabs, strings[198]);
		int buttonSize = 32;
		String buttonLabel = strings[1];
		String buttonToolTip = strings[140];
		LocalizedText titleText = new LocalizedText(null, this.buildTitle());
		this.actionButton = ButtonFactory.createButton(null, buttonLabel, buttonLabel, buttonLabel, buttonLabel,
				buttonToolTip, null, new ActionButtonAction(this, ""), titleText, buttonSize);
		this.actionButton.setSelected(false);
		tabPanel.add(this.actionButton, strings[27]);
		long periodMillis = this.refreshNanos / 1000000L;
		this.playbackClock = new PlaybackClock(periodMillis);
		this.refreshClock();
		Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread thread = new Thread(runnable);
			thread.setName(strings[66]);
			return thread;
		}).scheduleAtFixedRate(this.playbackClock, 0L, periodMillis, TimeUnit.MILLISECONDS);
		this.timerFrame = new TimerFrame(this.playbackClock, this, strings[7]);
		this.playbackClock.addListener(this.getSummaryPanel());
		this.playbackClock.addListener(this.getScrollableView());
		if (Workspace.getInstance().getCurrent() != null) {
			Application application = Application.getInstance();
			this.playbackClock.addListener(application);
		}

		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
		content.add(strings[180], toolBar);
		content.add(strings[135], tabPanel);
		this.setContentPane(content);
		this.setJMenuBar(new MainMenu("", ""));
		this.addWindowFocusListener(new FocusTracker(this));
		this.tabs.getSelectedIndex();
		this.setPreferredSize(new Dimension(this.getWidth(), 4000));
		this.setFocusable(true);
		this.requestFocusInWindow();
		if (flags != null) {
			int count = Counter.getValue();
			count++;
			Counter.setValue(count);
		}

	}

	public String buildTitle() {
		String detail = strings[185];
		String[] flags = Document3.getFlags();
		String title = strings[111] + strings[157];
		if (detail != null) {
			title = title + strings[109] + detail + strings[6];
		}

		// With unset flags only the first matching tab adds its text
		boolean done = false;
		if (this.tabs.getSelectedIndex() == this.tabIndexByName.get(strings[37]).intValue()) {
			title = title + strings[55];
			title = title + strings[151];
			title = title + strings[155];
			title = title + strings[97];
			title = title + strings[92];
			title = title + strings[131];
			title = title + strings[175];
			title = title + strings[99];
			title = title + strings[30];
			title = title + strings[131];
			title = title + strings[175];
			title = title + strings[75];
			title = title + strings[153];
			title = title + strings[164];
			title = title + strings[175];
			title = title + strings[98];
			title = title + strings[126];
			title = title + strings[175];
			title = title + strings[82];
			title = title + strings[172];
			title = title + strings[88];
			title = title + strings[175];
			done = flags == null;
		}
		if (!done && this.tabs.getSelectedIndex() == this.tabIndexByName.get(strings[152]).intValue()) {
			title = title + strings[73];
			title = title + strings[131];
			title = title + strings[175];
			title = title + strings[46];
			title = title + strings[100];
			title = title + strings[131];
			title = title + strings[175];
			title = title + strings[119];
			title = title + strings[29];
			title = title + strings[112];
			title = title + strings[175];
			title = title + strings[32];
			title = title + strings[190];
			title = title + strings[175];
			done = flags == null;
		}
		if (!done && this.tabs.getSelectedIndex() == this.tabIndexByName.get(strings[95]).intValue()) {
			title = title + strings[43];
			title = title + strings[10];
			title = title + strings[175];
			title = title + strings[128];
			title = title + strings[74];
			title = title + strings[175];
			done = flags == null;
		}
		if (!done && this.tabs.getSelectedIndex() == this.tabIndexByName.get(strings[16]).intValue()) {
			title = title + strings[5];
			title = title + strings[81];
			title = title + strings[175];
			title = title + strings[9];
			title = title + strings[154];
			title = title + strings[175];
			done = flags == null;
		}
		if (!done && this.tabs.getSelectedIndex() == this.tabIndexByName.get(strings[187]).intValue()) {
			title = title + strings[136];
			title = title + strings[77];
			title = title + strings[175];
			done = flags == null;
		}
		if (!done && this.tabs.getSelectedIndex() == this.tabIndexByName.get(strings[62]).intValue()) {
			title = title + strings[104];
			title = title + strings[165];
			title = title + strings[175];
			title = title + strings[89];
			title = title + strings[125];
			title = title + strings[175];
			title = title + strings[133];
			title = title + strings[141];
			title = title + strings[175];
			done = flags == null;
		}
		if (!done && this.tabs.getSelectedIndex() == this.tabIndexByName.get(strings[161]).intValue()) {
			title = title + strings[160];
			title = title + strings[48];
			title = title + strings[175];
			title = title + strings[105];
			title = title + strings[59];
			title = title + strings[175];
			title = title + strings[49];
			title = title + strings[192];
			title = title + strings[175];
			done = flags == null;
		}
		if (!done && this.tabs.getSelectedIndex() == this.tabIndexByName.get(strings[47]).intValue()) {
			title = title + strings[64];
			title = title + strings[159];
			title = title + strings[175];
			title = title + strings[176];
			title = title + strings[130];
			title = title + strings[175];
			title = title + strings[12];
			title = title + strings[19];
			title = title + strings[175];
			title = title + strings[85];
			title = title + strings[194];
			title = title + strings[175];
			title = title + strings[26];
			title = title + strings[106];
			title = title + strings[175];
			done = flags == null;
		}
		if (!done && this.tabs.getSelectedIndex() == this.tabIndexByName.get(strings[148]).intValue()) {
			title = title + strings[78];
			title = title + strings[183];
			title = title + strings[175];
			done = flags == null;
		}
		if (!done && this.tabs.getSelectedIndex() == this.tabIndexByName.get(strings[189]).intValue()) {
			title = title + strings[11];
			title = title + strings[84];
			title = title + strings[175];
		}
		title = title + strings[17];
		title = title + strings[139];
		return title;
	}

	private JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar(0);
		toolBar.setFloatable(false);
		MainWindow window = this;
		int buttonSize = 32;
		LocalizedText onTopText = new LocalizedText(strings[65]);
		this.alwaysOnTopButton = ButtonFactory.createRadioButton(null, strings[86], strings[197], strings[38],
				strings[117], strings[202], null, new AlwaysOnTopAction(this, "", window), onTopText, buttonSize);
		this.alwaysOnTopButton.setSelected(window.isAlwaysOnTop());
		toolBar.add(this.alwaysOnTopButton);
		JButton spacer = ButtonFactory.createButton(LocalizedText.EMPTY, "", "", "", "", "", "", null, null,
				buttonSize);
		spacer.setEnabled(false);
		toolBar.add(spacer);
		String label = this.getLastSegment(strings[179]);
		String toolTip = this.getLocalizedText(strings[24]);
		LocalizedText text = new LocalizedText(strings[149]);
		FirstToolAction firstAction = new FirstToolAction(this, "", window);
		toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
				firstAction, text, buttonSize));
		label = this.getLastSegment(strings[120]);
		toolTip = this.getLocalizedText(strings[196]);
		text = new LocalizedText(strings[102]);
		SecondToolAction secondAction = new SecondToolAction(this, "", window);
		toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
				secondAction, text, buttonSize));
		label = this.getLastSegment(strings[171]);
		toolTip = this.getLocalizedText(strings[201]);
		text = new LocalizedText(strings[36]);
		ThirdToolAction thirdAction = new ThirdToolAction(this, "", window);
		toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
				thirdAction, text, buttonSize));
		label = this.getLastSegment(strings[113]);
		toolTip = this.getLocalizedText(strings[61]);
		text = new LocalizedText(strings[193]);
		FourthToolAction fourthAction = new FourthToolAction(this, "", window);
		toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
				fourthAction, text, buttonSize));
		label = this.getLastSegment(strings[124]);
		toolTip = this.getLocalizedText(strings[53]);
		text = new LocalizedText(strings[96]);
		FifthToolAction fifthAction = new FifthToolAction(this, "", window);
		toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
				fifthAction, text, buttonSize));
		label = this.getLastSegment(strings[129]);
		toolTip = this.getLocalizedText(strings[31]);
		text = new LocalizedText(strings[68]);
		SixthToolAction sixthAction = new SixthToolAction(this, "");
		toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
				sixthAction, text, buttonSize));
		label = this.getLastSegment(strings[110]);
		toolTip = this.getLocalizedText(strings[60]);
		text = new LocalizedText(strings[191]);
		SeventhToolAction seventhAction = new SeventhToolAction(this, "", window);
		toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
				seventhAction, text, buttonSize));
		if (Feature2.MY4D_EXTENDED.isEnabled()) {
			label = this.getLastSegment(strings[60]);
			toolTip = this.getLocalizedText(strings[60]);
			text = new LocalizedText(strings[170]);
			EighthToolAction eighthAction = new EighthToolAction(this, "", window);
			toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
					eighthAction, text, buttonSize));
			label = this.getLastSegment(strings[60]);
			toolTip = this.getLocalizedText(strings[60]);
			text = new LocalizedText(strings[41]);
			NinthToolAction ninthAction = new NinthToolAction(this, "", window);
			toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
					ninthAction, text, buttonSize));
		}

		label = this.getLastSegment(strings[50]);
		toolTip = this.getLocalizedText(strings[173]);
		text = new LocalizedText(strings[2]);
		TenthToolAction tenthAction = new TenthToolAction(this, "");
		toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
				tenthAction, text, buttonSize));
		label = this.getLastSegment(strings[181]);
		toolTip = this.getLocalizedText(strings[4]);
		text = new LocalizedText(strings[188]);
		EleventhToolAction eleventhAction = new EleventhToolAction(this, "");
		toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
				eleventhAction, text, buttonSize));
		label = this.getLastSegment(strings[21]);
		toolTip = this.getLocalizedText(strings[107]);
		text = new LocalizedText(strings[63]);
		TwelfthToolAction twelfthAction = new TwelfthToolAction(this, "");
		toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
				twelfthAction, text, buttonSize));
		label = this.getLastSegment(strings[76]);
		toolTip = this.getLocalizedText(strings[144]);
		text = new LocalizedText(strings[177]);
		ThirteenthToolAction thirteenthAction = new ThirteenthToolAction(this, "");
		toolBar.add(ButtonFactory.createButton(LocalizedText.EMPTY, label, label, label, label, toolTip, null,
				thirteenthAction, text, buttonSize));
		return toolBar;
	}

	private static JButton createButton(String text, String toolTip, ActionListener listener) {
		JButton button = new JButton(text);
		button.setToolTipText(toolTip);
		button.addActionListener(listener);
		return button;
	}

	public void refreshClock() {
		ArrayList items = this.getSession().getItems();
		this.playbackClock.setLowerBound(
				items.size() == 0 ? this.playbackClock.getStartTime() : this.getSession().getStartTime());
		this.playbackClock.setUpperBound(
				items.size() == 0 ? this.playbackClock.getStartTime() : this.getSession().getEndTime());
		this.playbackClock.seek(this.playbackClock.getLowerBound().getTime());
		this.playbackClock.setCurrentTime(this.playbackClock.getLowerBound().getTime());
		this.repaint();
	}

	public boolean applyFilter(String filterText) {
		boolean changed = this.session.filter(filterText);
		if (this.summaryPanel != null) {
			this.session.applyFilterSettings(ViewState.firstFilterSetting, ViewState.secondFilterSetting,
					ViewState.thirdFilterSetting, ViewState.fourthFilterSetting, ViewState.fifthFilterSetting,
					ViewState.sixthFilterSetting);
		}

		return changed;
	}

	public void showRecords(Object data) {
		System.out.println(strings[184]);
		ArrayList records = (ArrayList) ((ConfigStore) data).get(recordsKey);
		String[] columns = {strings[0], strings[147], strings[121], strings[71], strings[42], strings[8]};
		DefaultTableModel model = new DefaultTableModel(null, columns);
		JFrame frame = new JFrame(strings[35]);
		JTable table = new RecordTable(this, model);
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		JScrollPane tablePane = new JScrollPane(table);
		JButton openButton = new JButton(strings[23]);
		openButton.addActionListener(event -> {
			String[] selectFlags = Document3.getFlags();
			int row = 0;
			boolean check = selectFlags == null;

			while (true) {
				if (check && row >= model.getRowCount()) {
					return;
				}

				if ((Boolean) model.getValueAt(row, 5)) {
					Node4 element = ((Entry) records.get(row)).getPeople().get(0).getElement();
					this.controller.openElement(element, null, false, AppSettings.autoScale);
					frame.dispose();
				}

				row++;
				check = true;
			}
		});
		JPanel panel = new JPanel();
		String[] flags = Document3.getFlags();

		panel.setLayout(new BorderLayout());
		panel.add(strings[134], tablePane);
		panel.add(strings[174], openButton);
		panel.setPreferredSize(new Dimension(1000, 1000));

		int row = 0;
		boolean check = flags == null;
		while (true) {
			if (check && row >= records.size()) {
				frame.add(panel);
				frame.setDefaultCloseOperation(2);
				frame.pack();
				frame.setLocation(150, 150);
				frame.setVisible(true);
				return;
			}

			Entry record = (Entry) records.get(row);
			Activity firstNote = record.getNotes().get(0);
			Activity secondNote = record.getNotes().get(1);
			model.addRow(new Object[]{record.getDescription(),
					String.valueOf(firstNote.getOwner().getName()) + " " + firstNote.getName(),
					String.valueOf(secondNote.getOwner().getName()) + " " + secondNote.getName(),
					record.getPeople().get(0).getElement().getDisplayName(),
					record.getPeople().size() >= 2
							? record.getPeople().get(1).getElement().getDisplayName()
							: record.getPeople().get(0).getElement().getDisplayName(),
					Boolean.valueOf(false)});
			row++;
			check = true;
		}

	}

	@Override
	public void handleA(PropertyHolderX holder) {
		Calendar current = this.session.getCurrentTime();
		int hour = current.get(11);
		int minute = current.get(12);
		int second = current.get(13);
		int year = current.get(1);
		int month = current.get(2);
		int day = current.get(5);
		this.summaryPanel.getCurrentDate().set(year, month, day, hour, minute, second);
		int height = this.summaryPanel.computeContentHeight();
		Dimension size = new Dimension(this.getWidth(), height);
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(scrollIncrement);
		this.summaryPanel.setPreferredSize(size);
		this.summaryPanel.revalidate();
	}

	@Override
	public void handleC(PropertyHolderX holder) {
	}

	@Override
	public void handleD(PropertyHolderX holder) {
	}

	@Override
	public void handleF(PropertyHolderX holder) {
	}

	@Override
	public void handleG(PropertyHolderX holder) {
	}

	@Override
	public void handleH(PropertyHolderX holder) {
	}

	@Override
	public void handleV(PropertyHolderX holder) {
	}

	@Override
	public void handleW(PropertyHolderX holder) {
	}

	@Override
	public void handleB(PropertyHolderX holder) {
		Calendar current = this.session.getCurrentTime();
		if (current == null) {
			current = Calendar.getInstance();
		}

		int hour = current.get(11);
		int minute = current.get(12);
		int second = current.get(13);
		int year = current.get(1);
		int month = current.get(2);
		int day = current.get(5);
		this.summaryPanel.getCurrentDate().set(year, month, day, hour, minute, second);
		int height = this.summaryPanel.computeContentHeight();
		Dimension size = new Dimension(this.getWidth(), height);
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(scrollIncrement);
		this.summaryPanel.setPreferredSize(size);
		this.summaryPanel.revalidate();
	}

	@Override
	public void handleI(PropertyHolderX holder) {
	}

	@Override
	public void handleJ(PropertyHolderX holder) {
	}

	@Override
	public void handleL(PropertyHolderX holder) {
	}

	@Override
	public void handleM(PropertyHolderX holder) {
	}

	@Override
	public void handleN(PropertyHolderX holder) {
	}

	@Override
	public void handleO(PropertyHolderX holder) {
	}

	@Override
	public void handleK(PropertyHolderX holder) {
	}

	@Override
	public void handleE(PropertyHolderX holder) {
	}

	@Override
	public void handleP(PropertyHolderX holder) {
	}

	@Override
	public void handleQ(PropertyHolderX holder) {
	}

	@Override
	public void handleR(PropertyHolderX holder) {
	}

	@Override
	public void handleS(PropertyHolderX holder) {
	}

	@Override
	public void handleT(PropertyHolderX holder) {
	}

	@Override
	public void handleU(PropertyHolderX holder) {
	}
}
