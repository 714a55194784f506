/*
 * A modal Swing dialog lets the user pick a node from a tree table built from the workspace's map
 * outline, shows the node's label, path and icon, and returns the node on confirm. Callers
 * construct it, call initialize() to build the tree and panels, then call showDialog(), which
 * restores the stored row-height option and path and blocks until cancel() or confirm() disposes
 * the dialog. Mouse releases on the tree table call refreshSelection, which updates the info
 * labels and the confirmed flag. That flag decides whether showDialog returns the selected node or
 * null. Both confirm and cancel write the current option and the project setup back to the path
 * store.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class PathChooserDialog extends JDialog implements MouseListener, KeyHandler {

	private static final long serialVersionUID = 1L;
	/**
	 * Directory tag for the OK and close button icons, taken from slot 62 of the decoded table.
	 */
	private static final String defaultTag;
	/**
	 * Strings looked up by index everywhere: layout constraints, resource keys, font names and
	 * stored option values.
	 */
	private static final String[] strings;

	static {
		// the string table is packed in two parts, each decoded with its own seed
		String[] table = new String[71];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 13;
		int position = -1;
		int seed = 117;
		boolean lastPart = false;
		// Pre-filling means that any slot the loop does not reach still holds a non-null string,
		// so later lookups by index never see null.
		Arrays.fill(table, "");
		if (packed.length() > 0)
		while (true) {
			position++;
			table[count++] = decodeChunk(packed.substring(position, position + chunkLength), seed);
			position += chunkLength;
			if (position < packedLength) {
				// The char right after a chunk is read as the length of the next chunk, so the
				// lengths sit inline between chunks.
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 28;
			position = -1;
			seed = 65;
			lastPart = true;
		}
		strings = table;
		defaultTag = strings[62];
	}

	private final AbstractUi workspace;
	private final Settings settings;
	private final AppContext2 pathStore;
	private JLabel statusIconLabel;
	private JLabel titleLabel;
	private JLabel pathLabel;
	private JRadioButton compactRadio;
	private JRadioButton defaultRadio;
	private JRadioButton largeRadio;
	@NotNull
	private Path currentPath = FileUtil.EMPTY_PATH;
	/**
	 * showDialog reads this flag after the modal wait. confirm and refreshSelection set it;
	 * cancel, showDialog and a failed refresh clear it.
	 */
	private boolean confirmed = false;
	private FilterPanel treePanel = null;
	private JPanel tablePanel = null;
	private final ButtonGroup radioGroup = new ButtonGroup();
	private JTextField pathField;
	@Nullable
	private RecordEntry initialSelection;

	public PathChooserDialog(
			@Nullable Window owner,
			@NotNull AbstractUi workspace,
			@NotNull AppContext2 pathStore,
			@NotNull Settings settings,
			@Nullable RecordEntry selected
	) {
		// APPLICATION_MODAL makes setVisible(true) in showDialog block until the dialog is
		// disposed.
		super(owner, ModalityType.APPLICATION_MODAL);
		this.settings = Objects.requireNonNull(settings);
		this.workspace = Objects.requireNonNull(workspace);
		this.pathStore = Objects.requireNonNull(pathStore);
		this.initialSelection = selected;
	}

	/**
	 * Must be called once before showDialog. createTree runs before the panels are built because
	 * buildTreePanel and buildTablePanel use treeTable, which would still be null otherwise.
	 */
	public PathChooserDialog initialize() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Image iconImage = Toolkit.getDefaultToolkit().getImage(PathChooserDialog.class.getResource(strings[33]));
		setIconImage(iconImage);
		setTitle(BundleMessages.lookup(strings[27]));
		addWindowListener(new CloseActionListener(this));
		MapLoader map = this.workspace.getMapLoader();
		FileTreeModel model = createTree(map);
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Escape anywhere in the window runs cancel through cancelListener.
		this.rootPane.registerKeyboardAction(cancelListener, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setBounds(100, 100, 700, 600);
		getContentPane().setLayout(new MigLayout(strings[67], strings[65], strings[61]));
		getContentPane().add(buildPathPanel(), strings[0]);
		getContentPane().add(buildContentPanel(), strings[45]);
		if (hasInitialSelection()) {
			// The record key is resolved to a map node and then to its tree-model node. The info
			// labels are filled before the dialog is shown.
			ObjectNode selectedNode = model.findNode(map.findNode(initialSelection.getRecordKey()), null);
			treeTable.selectNode(selectedNode);
			refreshSelection();
		}
		return this;
	}

	private JPanel buildPathPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout(strings[66], strings[28], strings[30]));
		pathField = new JTextField();
		pathField.setEditable(false);
		panel.add(pathField, strings[21]);
		JButton browseButton = new JButton();
		browseButton.setIcon(IconLoader.loadIconFromDir(strings[48], strings[58], 24));
		browseButton.setMaximumSize(new Dimension(30, 30));
		// Opens whatever text the read-only path field holds. Paths.get throws
		// InvalidPathException for text that is not a valid path.
		browseButton.addActionListener(e -> Browser.open(getSelectedPath()));
		browseButton.setToolTipText(LocalizedText.format(strings[22]));
		panel.add(browseButton, strings[43]);
		return panel;
	}

	private JPanel buildContentPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel.setLayout(new MigLayout("", strings[18], strings[56]));
		panel.add(buildTreePanel(), strings[46]);
		buildTablePanel();
		panel.add(tablePanel, strings[34]);
		panel.add(buildInfoPanel(), strings[15]);
		panel.add(buildOptionPanel(), strings[32]);
		return panel;
	}

	private JPanel buildTreePanel() {
		JPanel treePanel = new JPanel();
		treePanel.setLayout(new MigLayout(strings[66], strings[20], strings[26]));
		this.treePanel = new FilterPanel(workspace, TreeSelectionHandler.values);
		// The filter panel pushes its filter changes to the shared tree table.
		this.treePanel.addFilterListener(treeTable);
		treePanel.add(this.treePanel, strings[55]);
		return treePanel;
	}

	private void buildTablePanel() {
		this.tablePanel = new JPanel();
		this.tablePanel.setLayout(new MigLayout(strings[66], strings[8], strings[12]));
		JScrollPane scrollPane = new JScrollPane(this.treeTable);
		this.treeTable.setHorizontalScrollEnabled(true);
		this.tablePanel.add(scrollPane, strings[46]);
		this.treeTable.addMouseListener(new ChooserMouseHandler(this));
	}

	private JPanel buildInfoPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panel.setLayout(new MigLayout(strings[66], strings[12], strings[35]));
		titleLabel = new JLabel(strings[29]);
		titleLabel.setFont(new Font(strings[16], Font.BOLD, 11));
		panel.add(titleLabel, strings[11]);
		pathLabel = new JLabel(strings[40]);
		pathLabel.setFont(new Font(strings[14], Font.ITALIC, 10));
		panel.add(pathLabel, strings[60]);
		statusIconLabel = new JLabel(LocalizedText.format(strings[19]));
		statusIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(statusIconLabel, strings[9]);
		panel.add(buildActionPanel(), strings[69]);
		return panel;
	}

	private JPanel buildActionPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout(strings[25], strings[70], strings[3]));
		// The close button reads as a cancel in select mode and as a plain close otherwise; only
		// select mode gives it an icon.
		JButton closeButton = new JButton(LocalizedText.format(hasInitialSelection() ? strings[13] : PathChooserDialog.strings[10]));
		if (hasInitialSelection()) {
			closeButton.setIcon(IconLoader.loadIconFromDir(defaultTag, strings[38], 16));
		}
		panel.add(closeButton, strings[4]);
		closeButton.addActionListener(e -> cancel());
		closeButton.setActionCommand(strings[50]);
		if (hasInitialSelection()) {
			JButton okButton = new JButton(LocalizedText.format(strings[36]));
			okButton.setIcon(IconLoader.loadIconFromDir(defaultTag, strings[68], 16));
			panel.add(okButton, strings[2]);
			okButton.addActionListener(e -> confirm());
			okButton.setActionCommand(strings[31]);
			// Making OK the default button lets Enter confirm the selection.
			getRootPane().setDefaultButton(okButton);
		}
		return panel;
	}

	private JPanel buildOptionPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout(strings[44], strings[47], strings[51]));
		panel.add(new JLabel(BundleMessages.lookup(strings[6])), strings[24]);
		compactRadio = new JRadioButton(BundleMessages.lookup(strings[52]));
		compactRadio.addActionListener(e -> updateRowHeight());
		// This starting choice is only provisional, because restoreSelection in showDialog
		// reselects from the stored option.
		compactRadio.setSelected(true);
		radioGroup.add(compactRadio);
		panel.add(compactRadio, strings[7]);
		defaultRadio = new JRadioButton(BundleMessages.lookup(strings[39]));
		defaultRadio.addActionListener(e -> updateRowHeight());
		radioGroup.add(defaultRadio);
		panel.add(defaultRadio, strings[17]);
		this.largeRadio = new JRadioButton(BundleMessages.lookup(strings[37]));
		largeRadio.addActionListener(e -> updateRowHeight());
		radioGroup.add(largeRadio);
		panel.add(largeRadio, strings[54]);
		return panel;
	}

	final boolean hasInitialSelection() {
		return initialSelection != null;
	}

	/**
	 * Call order matters: the state is restored first so the stored path is in the field before
	 * validatePath reads it. The dialog is registered before it becomes visible and dispose
	 * unregisters it.
	 */
	public final DocumentNode showDialog() {
		try {
			confirmed = false;
			restoreState();
			validatePath();
			setLocationRelativeTo(getParent());
			AppContext3.instance().register(this);
			tablePanel.requestFocus();
			setVisible(true);
		} catch (Exception e) {
			Log.LOGGER.error(strings[23], e.getMessage());
		}
		// Exceptions are only logged, so the result still depends on whatever confirmed holds at
		// that point.
		return confirmed ? getResult() : null;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public DocumentNode getResult() {
		return this.treeTable.getSelectedItem();
	}

	@NotNull
	protected Path getSelectedPath() {
		return Paths.get(pathField.getText());
	}

	/**
	 * A null path leaves the field unchanged and returns false; showPath ignores this result.
	 */
	private boolean applyPathText(@Nullable String path) {
		if (path == null) {
			return false;
		}
		pathField.setText(path);
		return true;
	}

	/**
	 * Returns true at once when the field matches currentPath. Otherwise it loads the path only if
	 * it exists on disk, and returns false for a missing path.
	 */
	public boolean validatePath() {

		Path newPath = getSelectedPath();
		if (newPath.equals(currentPath)) {
			return true;
		}
		File folder = newPath.toFile();
		return folder.exists() && loadPath(folder.toPath());
	}

	public boolean loadPath(Path path) {
		// The wait cursor is shown only while the field text is updated; the method returns true
		// on every call.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		showPath(path);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		return true;
	}

	private void restoreState() {
		try {
			restoreSelection();
			updateRowHeight();
		} catch (Exception e) {
			Log.LOGGER.error(strings[63], e.getMessage());
		}
	}

	/**
	 * Maps the radio state to the stored option value. The compact and large values are used only
	 * when PreferencesDialog reports no markers; every other case stores the default value.
	 */
	private String currentOption() {
		int[] markers = PreferencesDialog.getMarkers();
		if (compactRadio.isSelected() && markers == null) {
			return strings[57];
		}
		if (largeRadio.isSelected() && markers == null) {
			return strings[53];
		}
		return strings[41];
	}

	private void saveOption() {
		String selectedOption = currentOption();
		pathStore.setOption(selectedOption);
	}

	/**
	 * Row height is the cell height plus half of it: compact 16 gives 24, default 20 gives 30,
	 * large 26 gives 39. Compact ends at 24 even when markers exist, since large cannot also be
	 * selected in the group.
	 */
	private void updateRowHeight() {
		int[] markers = PreferencesDialog.getMarkers();
		int cellHeight = 20;
		if (compactRadio.isSelected()) {
			cellHeight = 16;
			if (markers == null) {
				this.treeTable.setRowHeight(cellHeight + (cellHeight / 2));
				return;
			}
		}
		if (largeRadio.isSelected()) {
			cellHeight = 26;
		}
		this.treeTable.setRowHeight(cellHeight + (cellHeight / 2));
	}

	/**
	 * Loads the project's stored path into the field, then selects the radio matching the stored
	 * option. It falls back to default when markers exist or the value is unrecognised.
	 */
	private void restoreSelection() {
		Project2 setup = Session2.current().project();
		int[] markers = PreferencesDialog.getMarkers();
		loadPath(pathStore.pathFor(setup));
		String itemOption = pathStore.getOption();
		if (itemOption.equals(strings[64]) && markers == null) {
			compactRadio.setSelected(true);
		} else if (itemOption.equals(strings[59]) && markers == null) {
			largeRadio.setSelected(true);
		} else {
			defaultRadio.setSelected(true);
		}
	}

	@Override
	public void dispose() {
		// Unregistering first pairs with the register call in showDialog before the window
		// resources are released.
		AppContext3.instance().unregister(this);
		super.dispose();
	}

	@Override
	public boolean handleKey(KeyEvent keyEvent) {
		return true;
	}

	ActionListener cancelListener = e -> cancel();

	/**
	 * The option and project setup are saved before disposal. The filter is reset and the info
	 * labels refreshed afterwards, so the dialog is ready if it is shown again.
	 */
	final void confirm() {
		this.confirmed = true;
		String selectedOption = currentOption();
		pathStore.setOption(selectedOption);
		Project2 projectSetup = Session2.current().project();
		pathStore.save(projectSetup);
		this.dispose();
		this.treePanel.reset();
		refreshSelection();
	}

	public void showPath(Path path) {
		applyPathText(this.workspace.toText(path));
	}

	/**
	 * Builds a one-column model over the map outline. The tree table is created on the first call
	 * only, with row height 32 + 5 = 37, and is registered as a map listener and mouse target.
	 */
	private FileTreeModel createTree(MapLoader map) {
		int[] markers = PreferencesDialog.getMarkers();
		String[] columnNames = {
				strings[42]
		};
		String[] tooltips = {
				strings[5]
		};
		TreeNode root = map.getOutline();
		FileTreeModel model = new FileTreeModel(root, Arrays.asList(columnNames), Arrays.asList(tooltips));
		model.addTreeModelListener(new OutlineModelListener());
		List<String> columnFields = new ArrayList<>();
		columnFields.add(strings[49]);
		int cellHeight = 32;
		TreeNodeRenderer cellRenderer = new TreeNodeRenderer(columnFields, strings[1], 500, cellHeight);
		if (treeTable == null) {
			this.treeTable = new TreeSelectionHandler(model, cellRenderer, cellHeight + 5);
			treeTable.setSortable(true);
			TableColumn col = this.treeTable.getColumnModel().getColumn(0);
			col.setPreferredWidth(200);
			this.treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.treeTable.setRowHeight(cellHeight + 5);
			map.addListener(treeTable);
			treeTable.setSource(this.workspace.getTreeSource());
			this.treeTable.addMouseListener(this);
			// On first creation with no markers the table already holds this model, so setting the
			// model and renderer again is skipped.
			if (markers == null) {
				return model;
			}
		}
		this.treeTable.setTreeTableModel(model);
		this.treeTable.setTreeCellRenderer(cellRenderer);
		TableColumn firstColumn = this.treeTable.getColumnModel().getColumn(0);
		firstColumn.setPreferredWidth(200);
		return model;
	}

	/**
	 * The option is saved even on cancel, so the row-height choice persists either way; confirmed
	 * stays false, so showDialog returns null.
	 */
	final void cancel() {
		this.confirmed = false;
		saveOption();
		Project2 projectSetup = Session2.current().project();
		pathStore.save(projectSetup);
		this.treePanel.reset();
		dispose();
	}

	private void refreshSelection() {
		try {
			Project2 setup = Session2.current().project();
			Path settingsFolder = pathStore.resolvePath(setup);
			// currentPath is filled from the store only when CollectionUtils.isNullOrEmpty reports
			// it empty.
			if (CollectionUtils.isNullOrEmpty(currentPath)) {
				currentPath = settingsFolder;
			}
			DocumentNode node = getResult();
			// With no selected node the title, path and icon labels are hidden and confirmed is
			// left unchanged.
			boolean success = (node != null);
			titleLabel.setVisible(success);
			pathLabel.setVisible(success);
			statusIconLabel.setVisible(success);
			if (success) {
				Path nodePath = node.resolvePath();
				// The node path is shown relative, and its resolution against the settings folder
				// is used only as the tooltip.
				String nodePathStr = settingsFolder.resolve(nodePath).toString();
				titleLabel.setText(node.getLabel());
				pathLabel.setText(nodePath.toString());
				pathLabel.setToolTipText(nodePathStr);
				statusIconLabel.setText("");
				javax.swing.Icon icon = node.getIcon();
				statusIconLabel.setIcon(icon);
				statusIconLabel.setToolTipText(nodePathStr);
				// Any successful selection marks the dialog confirmed, so showDialog returns the
				// node once the dialog closes.
				this.confirmed = true;
			}
		} catch (Exception e) {
			// A failed lookup is logged at debug level only and clears the confirmation.
			Log.LOGGER.debug(Log.stackTrace(e));
			this.confirmed = false;
		}

	}


	@Nullable
	protected TreeSelectionHandler treeTable = null;

	@Override
	public void mouseReleased(MouseEvent e) {
		// Each mouse release on the tree table re-reads the selection into the info panel.
		refreshSelection();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Each char is XORed with the seed combined with a step taken from a seven-step cycle chosen
	 * by the char's index.
	 */
	private static String decodeChunk(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		// The do-while touches index 0 before any length check, so an empty chunk throws
		// ArrayIndexOutOfBoundsException.
		do {
			int step;
			switch (index % 7) {
				case 0:
					step = 6;
					break;
				case 1:
					step = 17;
					break;
				case 2:
					step = 120;
					break;
				case 3:
					step = 51;
					break;
				case 4:
					step = 53;
					break;
				case 5:
					step = 3;
					break;
				default:
					step = 48;
					break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ step));
			index++;
		} while (index < chars.length);
		// Interning returns the canonical String instance, so equal decoded strings share one
		// object.
		return new String(chars).intern();
	}
}
