package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.math.Matrix4Store;
import app.math.Vec3d;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.stage.FileChooser;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that imports the selected files into the project, with unit, type
 * and import options.
 */
public class ImportDialog extends AbstractFileChooser implements KeyHandler {

	private static final long serialVersionUID = 1L;

	private static final boolean FLAG_OFF = false;
	private static final boolean FLAG_ON = true;

	public static final LeafItem DEFAULT_UNIT;

	/** Indicates if the keep original option may be enabled. */
	private static boolean canSelectOptions;

	@Nullable
	public Helpers progressDialog = null;

	@Nullable
	ImportWorker importWorker = null;

	private JButton importButton;
	private JButton closeButton;
	private JTextField pathField;
	private JLabel statusLabel;
	private JCheckBox selectAllBox;
	private JCheckBox keepOriginalBox;
	private JCheckBox skipExistingBox;
	@Nullable
	private JCheckBox metadataBox;
	private JComboBox<LengthUnit> unitCombo;
	private JComboBox<ComboItem> typeCombo;
	private JCheckBox recursiveBox;
	private AppContext2 importContext;
	private AbstractUi mainWindowController;

	private JPanel optionsPanel = null;

	private JPanel filterPanel = null;

	private static CellType cellType;

	/* closes the dialog (Escape key) */
	ActionListener escapeListener = e -> dispose();

	private Vec3d origin;
	private Vec3d scale;

	@Nullable
	protected static File lastDirectory;

	@Nullable
	protected static FileChooser.ExtensionFilter lastFilter;
	private List<DocumentSession> pendingItems;
	private static volatile int[] typeOrdinalMap;
	private static final String[] strings;
	static {
		/* decodes the string table: each chunk is XORed with a seed and a key per position */
		String[] s = new String[77];
		int i = 0;
		String d = "";
		int n = d.length();
		int kl = 19;
		int kp = -1;
		int seed = 105;
		boolean secondPart = false;
		java.util.Arrays.fill(s, "");
		if (d.length() > 0)
		while (true) {
			kp++;
			char[] c = d.substring(kp, kp + kl).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0:
						key = 13;
						break;
					case 1:
						key = 87;
						break;
					case 2:
						key = 44;
						break;
					case 3:
						key = 101;
						break;
					case 4:
						key = 93;
						break;
					case 5:
						key = 113;
						break;
					default:
						key = 114;
						break;
				}
				c[j] = (char) (c[j] ^ (seed ^ key));
				j++;
			} while (j < c.length);
			s[i++] = new String(c).intern();
			kp += kl;
			if (kp < n) {
				kl = d.charAt(kp);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			d = "";
			n = d.length();
			kl = 27;
			kp = -1;
			seed = 56;
		}
		strings = s;
		DEFAULT_UNIT = new LeafItem(null, null, UnitKind.USER_DEFINED, strings[14], null);
		canSelectOptions = FLAG_ON;
		cellType = null;
		lastDirectory = null;
		lastFilter = null;
	}

	/**
	 * Displays the dialog to import files into the project.
	 *
	 * @param currentFile the parent frame
	 * @param jframe the main window controller
	 * @param originInfo the import context
	 */
	public static void show(CommandFrame currentFile,
			AbstractUi jframe, AppContext2 originInfo) {
		new ImportDialog(currentFile, jframe, originInfo).reset(true, true);
	}

	/**
	 * Creates the dialog.
	 *
	 * @param frame
	 *            the frame that acts as a parent for the dialog
	 * @param mwc
	 *            the main window controller
	 * @param originManager
	 *            the import context
	 */
	public ImportDialog(Window frame, AbstractUi mwc, AppContext2 originManager) {
		super(frame, mwc);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLoader.getUrl(strings[41])));
		setTitle(BundleMessages.getString(strings[3]));
		importContext = originManager;
		mainWindowController = mwc;
		origin = new Vec3d(0.0, 0.0, 0.0);
		scale = new Vec3d(0.0, 0.0, 0.0);

		/* add key listener for the cancel dialog window (Escape key) */
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(escapeListener, escapeKey,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		getContentPane().setLayout(
				new MigLayout(strings[58],
						strings[65], strings[72]));

		buildLayout();
		mainWindowController.register(this);
	}

	/** Assembles the dialog components into a single frame. */
	public void buildLayout() {
		buildPathPanel();
		buildUnitPanel();
		buildOptionsPanel();
		buildButtonPanel();
		pack();
	}

	/** Collects the DataFormat types present among the currently selected files.
	 * 
	 * @return a set of DataFormat enumeration constants representing formats present in the selection
	 */
	protected Set<DataFormat> collectFileTypes() {
		Set<DataFormat> types = new HashSet<>();
		for (File file : getSelectedFiles()) {
			for (DataFormat t : DataFormat.values()) {
				if (t.accepts(file)) { types.add(t); }
			}
		}
		return types;
	}

	/** Creates a path panel that displays the selected files path and a button
	 * to open a file chooser to select additional files to import. */
	private void buildPathPanel() {
		if (statusLabel != null) { return; }
		JPanel pathPanel = new JPanel();
		pathPanel.setBorder(null);
		getContentPane().add(pathPanel, strings[9]);
		pathPanel.setLayout(new MigLayout("", strings[50],
				strings[10]));

		statusLabel = new JLabel();
		pathPanel.add(statusLabel, strings[62]);
		pathField = new JTextField();
		pathField.addKeyListener(new SyncKeyListener(this));
		pathPanel.add(pathField, strings[24]);
		pathField.setEditable(false);

		// Create button to open additional selected files.
		JButton browseBtn = new JButton();
		browseBtn.addActionListener(e -> { showDialog(ImportDialog.this, FLAG_OFF); });
		browseBtn.setIcon(IconLoader.loadIcon(
				strings[44], strings[63], 16));
		browseBtn.setMaximumSize(new Dimension(30, 30));
		browseBtn.setFocusPainted(false);
		pathPanel.add(browseBtn, strings[74]);

		pathPanel.revalidate();
	}

	/**
	 * Creates a panel for unit selection and adds it to the dialog.
	 */
	private void buildUnitPanel() {
		if (optionsPanel != null) { return; }
		optionsPanel = new JPanel();
		getContentPane().add(optionsPanel, strings[66]);
		optionsPanel.setLayout(new MigLayout("",
				strings[7], strings[33]));

		JLabel unitLabel = new JLabel(BundleMessages.getString(strings[26]));
		optionsPanel.add(unitLabel, strings[15]);
		unitCombo = new JComboBox<>();
		unitCombo.setModel(new DefaultComboBoxModel<>(LengthUnit.values()));
		unitCombo.setSelectedItem(LengthUnit.METRE);
		optionsPanel.add(unitCombo, strings[57]);

		JLabel typeLabel = new JLabel(LocalizedText.format(strings[36]));
		optionsPanel.add(typeLabel, strings[48]);
		typeLabel.setToolTipText(LocalizedText.format(strings[76]));
		updateTypeCombo(null);
		optionsPanel.add(typeCombo, strings[12]);
	}

	/** Updates the type combo box items; DEFAULT_UNIT is offered first only when the flag is true.
	 * 
	 * @param flag true to include DEFAULT_UNIT, null when the combo box is created empty
	 */
	private void updateTypeCombo(Boolean flag) {
		ComboItem[] units = { DEFAULT_UNIT };
		if (!Boolean.TRUE.equals(flag)) {
			units = new ComboItem[0];
		}
		if (typeCombo == null) {
			typeCombo = flag == null ? new JComboBox<>() :
				createTypeCombo(units);
		} else {
			populateTypeCombo(typeCombo, units);
		}
		typeCombo.setSelectedItem(units.length == 0 ? AppContext4.getInstance().getDefaultItem() : units[0]);
	}

	/**
	 * Determines if the selection contains only the specified format.
	 *
	 * @param type the file format to search for
	 * @return true if that format is the only one found in the selection
	 */
	protected boolean isOnlyFormat(DataFormat type) {
		Set<DataFormat> types = collectFileTypes();
		if (types.size() == 1 && types.contains(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Opens a dialog that allows the user to set the origin, scale, type and
	 * unit of the import.
	 */
	private void openScaleDialog() {
		JFrame mainFrame = AppContext3.getCurrent().getMainFrame();
		Settings settings = AppContext4.getProject();
		ScaleDialog scaleDialog = new ScaleDialog(mainFrame, null, settings, DialogMode.IMPORT);
		scaleDialog.setAbsoluteValues(origin);
		scaleDialog.setScale(scale);
		scaleDialog.setFromUnit((ComboItem) typeCombo.getSelectedItem());
		scaleDialog.setFromLength((LengthUnit) unitCombo.getSelectedItem());
		scaleDialog.setVisible(true);
		if (scaleDialog.getDialogState() == 2) { return; }

		origin = scaleDialog.getAbsoluteValues();
		scale = scaleDialog.getScale();
		typeCombo.setSelectedItem(scaleDialog.getFromUnit());
		unitCombo.setSelectedItem(scaleDialog.getFromLength());
	}

	public Vec3d getOrigin() {
		return origin;
	}

	public Vec3d getScale() {
		return scale;
	}

	public static JComboBox<ComboItem> createEmptyTypeCombo() {
		return createTypeCombo(new ComboItem[] {});
	}

	public static JComboBox<ComboItem> createTypeCombo(ComboItem[] units) {
		JComboBox<ComboItem> combo = new JComboBox<>();
		populateTypeCombo(combo, units);
		return combo;
	}

	public static ComboItem[] mergeItems(ComboItem[] units) {
		ComboItem[] fileItems = AppContext4.getItems(FLAG_ON);
		if (units == null) { return fileItems; }
		return CollectionUtils.merge(units, fileItems);
	}

	public static void populateTypeCombo(JComboBox<ComboItem> combo, ComboItem[] units) {
		combo.setRenderer(new ItemListRenderer());
		combo.setModel(new DefaultComboBoxModel<>(mergeItems(units)));
	}

	/**
	 * Creates the panel with the import option check boxes.
	 */
	private void buildOptionsPanel() {

		if (filterPanel == null) {
			filterPanel = new JPanel();
		} else {
			filterPanel.removeAll();
		}

		getContentPane().add(filterPanel, strings[18]);
		filterPanel.setLayout(new MigLayout(strings[47],
				strings[49], ""));

		selectAllBox = new JCheckBox(BundleMessages.getString(strings[43]));
		filterPanel.add(selectAllBox);

		// always selected, not editable
		recursiveBox = new JCheckBox(BundleMessages.getString(strings[23]));
		recursiveBox.setSelected(FLAG_ON);
		recursiveBox.setEnabled(FLAG_OFF);
		filterPanel.add(recursiveBox);

		keepOriginalBox = new JCheckBox(BundleMessages.getString(strings[56]));
		filterPanel.add(keepOriginalBox);
		keepOriginalBox.setSelected(FLAG_ON);
		keepOriginalBox.setEnabled(canSelectOptions);

		skipExistingBox = new JCheckBox(BundleMessages.getString(strings[4]));
		skipExistingBox.setSelected(FLAG_ON);
		filterPanel.add(skipExistingBox);

		// initial state comes from the stored filter setting
		metadataBox = new JCheckBox((Icon) null, Filter2.getState().isActive());
		metadataBox.setText(LocalizedText.format(strings[55]));
		metadataBox.setToolTipText(LocalizedText.format(strings[71]));
		filterPanel.add(metadataBox);
	}
	
	/**
	 * Creates a panel that contains the import and cancel buttons and adds it
	 * to the dialog.
	 */
	private void buildButtonPanel() {
		if (closeButton != null) { return; }
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(null);
		getContentPane().add(buttonPanel, strings[60]);
		buttonPanel.setLayout(new MigLayout("", strings[37],
				strings[35]));

		closeButton = new JButton(BundleMessages.getString(strings[28]));
		closeButton.setIcon(IconLoader.loadIcon(
				strings[40], strings[64], 12));
		buttonPanel.add(closeButton, strings[1]);
		closeButton.addActionListener(e -> dispose());
		closeButton.setActionCommand(strings[67]);

		importButton = new JButton(BundleMessages.getString(strings[46]));
		importButton.setIcon(IconLoader.loadIcon(
				strings[21], strings[30], 16));
		buttonPanel.add(importButton, strings[29]);
		importButton.addActionListener(e -> startImport());
		importButton.setActionCommand(strings[51]);
		getRootPane().setDefaultButton(importButton);
	}

	/**
	 * Determines if the path string denotes an existing file path and updates the
	 * import button state accordingly.
	 */
	final void updatePathState() {
		boolean canEnable = FLAG_OFF;
		String pathStr = pathField.getText().trim();
		String[] paths = pathField.getText().trim().split("");
		if (paths != null && paths.length > 0) {
			pathStr = paths[0];
		}
		File possiblePath = new File(pathStr);
		if (possiblePath.exists()) {
			canEnable = FLAG_ON;
		}
		importButton.setEnabled(canEnable);
	}

	/**
	 * Prepares the import dialog for the new file selection.
	 *
	 * @param show
	 *            set to true to show the dialog
	 * @param clearPath
	 *            set to true to clear the path field
	 */
	public void reset(boolean show, boolean clearPath) {
		if (clearPath) {
			pathField.setText("");
		}
		if (show) { showDialog(this.getParent(), FLAG_ON); }
	}

	private void showDialog(Component parent, boolean refresh) {
		Settings cadProject = AppContext4.getProject();
		JFrame mainFrame = mainWindowController.getFrameHost().getFrame();
		mainFrame.setCursor(Cursor.getDefaultCursor());
		Component ownerComp = parent == null ? (Component) mainFrame : parent;
		lastDirectory = AbstractFileChooser.resolveFile(lastDirectory, importContext, cadProject);
		if (!chooseFiles()) { dispose(); return; }
		buildLayout();
		refreshState();
		setLocationRelativeTo(ownerComp);
		setVisible(true);
	}

	public void refreshState() {
		keepOriginalBox.setEnabled(FLAG_OFF);
		skipExistingBox.setEnabled(FLAG_OFF);
		selectAllBox.setEnabled(FLAG_OFF);

		StringBuilder builder = new StringBuilder();

		boolean optionsEnabled = FLAG_ON;
		boolean selectAllEnabled = FLAG_ON;
		boolean skipExistingEnabled = FLAG_ON;
		boolean keepOriginalEnabled = FLAG_ON;
		boolean typeComboFlag = FLAG_ON;

		// read the format options of the selected files
		for (File file : getSelectedFiles()) {
			AppResources origin = new AppResources(file);
			if (Category.GROUP.resolve(origin) instanceof GroupSource src) {
				selectAllEnabled = src.isActive();
				if (typeComboFlag) typeComboFlag = src.handlesFile(file);
				optionsEnabled = src.isEnabled();
				keepOriginalEnabled = src.isExpandable();
			}
			builder.append(file.getPath());
			builder.append(strings[68]);
		}

		selectAllBox.setEnabled(selectAllEnabled);

		keepOriginalBox.setVisible(keepOriginalEnabled);
		keepOriginalBox.setEnabled(keepOriginalEnabled);

		skipExistingBox.setEnabled(skipExistingEnabled);

		// set path field to file names
		pathField.setText(builder.toString()); 
		updateTypeCombo(typeComboFlag);

		int count = getSelectedFiles().size();
		statusLabel.setText(BundleMessages.getString(count == 1 ? strings[75] : strings[73]));

		// set import button text according to the number of selected files
		this.importButton.setText(
				String.format(BundleMessages.getString(count == 1 ? strings[69] : strings[53]), count)
		);

		// the skip option is only enabled if every selected file passes the check
		boolean b = true;
		for (File file: getSelectedFiles()) {
			if (!DocumentSession.isUnknownFormat(file)) {
				b = false;
				break;
			}
		}
		skipExistingBox.setEnabled(b);
		skipExistingBox.setSelected(FLAG_ON);
		UiStyles.setEnabledRecursively(optionsPanel, optionsEnabled);
		if (metadataBox != null) {
			metadataBox.setSelected(Filter2.getState().isActive());
		}
		this.importButton.requestFocus();
		this.importButton.setEnabled(FLAG_ON);
	}

	/** Determines if any of the entered paths is supported and importable.
	 *
	 * @return true if at least one importable path is found, otherwise false
	 */
	private boolean hasImportableFiles() {
		int n = 0;
		String[] paths = pathField.getText().trim().split("");
		for (String path : paths) {
			path = path.trim();
			AppResources origin = new AppResources(path);
			if (!ExportUtils.isSupportedShape(origin)) { continue; }
			try {
				if (ZipUtils.containsEntry(path)) { n++; }
			} catch (IOException e) {
				Log.LOGGER.error(new StringBuilder(
					strings[42]).append(
					path).append(
					strings[45]).append(
					e.getMessage()).toString());
			}
		}
		return n > 0;
	}

	/** Hides the progress dialog and shows the import summary. */
	public void onImportFinished() {
		progressDialog.setVisible(FLAG_OFF);
		Log.LOGGER.info(strings[25]);
		showSummary();
	}

	/**
	 * Invokes the import process. The user has provided all of the data. This
	 * should now be imported.
	 */
	private void startImport() {

		Filter2.getState().setActive(metadataBox.isSelected());
		mainWindowController.register((Object) this);
		Thread.yield();
		importButton.setEnabled(FLAG_OFF);
		closeButton.setEnabled(FLAG_OFF);
		SwingUtilities.invokeLater(() -> importButton.setText(strings[0]));
		Thread.yield();

		String[] paths = pathField.getText().trim().split("");
		Settings project = AppContext4.getProject();

		ConfigProvider provider = project.getProvider();

		// get reference to the import layer
		Archive importLayer = provider.findArchive(Category2.ImportedFiles);

		// get the default layer
		Archive defaultLayer = provider.getDefaultArchive();

		pendingItems = new ArrayList<>();

		// Create the progress dialog.
		int total = paths.length;
		progressDialog = new Helpers(this,
				Dialog.ModalityType.APPLICATION_MODAL,
				LocalizedText.format(strings[31], total),
				true, FLAG_ON, strings[54]);

		// Configure the import worker instance.
		BiConsumer<Float, String> consumer = (progress, label) -> {
			if (progressDialog == null) return;
			progressDialog.setProgress(progress / 100.0F);
			progressDialog.getMessageLabel().setText(label);
		}; importWorker = new ImportWorker(null,
				progressDialog, consumer, this::onImportFinished);

		// Create a progress reporter
		ParserContext reporter = (ParserContext)
				ReporterFactory.create(strings[32], strings[6], 0f);
		importWorker.attach(reporter);

		int sum = 0;
		List<DocumentSession> items = importWorker.getResults();

		boolean readFlag = FLAG_OFF;
		if (!skipExistingBox.isSelected()) { readFlag = FLAG_ON; }

		// the document of the default layer is used when skipping is off, else the import layer's
		Document2 stage = (readFlag ? defaultLayer : importLayer)
				.getDocument();

		for (String path : paths) {
			path = path.trim();
			sum++;
			items.add(createDocument(project, pendingItems, readFlag, stage, path));
		}

		dispose();

		if (pendingItems.isEmpty() && items.isEmpty()) {
			// if no files were imported make sure to raise an error
			Log.LOGGER.error(strings[8]);
			return;
		}

		// execute the workers only if there are any documents to import
		if (!importWorker.getResults().isEmpty()) {
			reporter.setText(LocalizedText.format(strings[2], importWorker.getResults().size()));
			importWorker.execute(); progressDialog.setVisible(FLAG_ON);
		}
	}

	/** Creates and configures a DocumentSession for the specified file path.
	 *
	 * @param project the current project reference
	 * @param imports the list that receives items needing a report
	 * @param isImport the read flag passed to the new item
	 * @param targetStage the document to assign the new item to
	 * @param path the path to the file to import
	 * @return the new DocumentSession
	 */
	public DocumentSession createDocument(Settings project,
			List<DocumentSession> imports, boolean isImport, Document2 targetStage, String path) {

		String name = new File(path).getName();
		DocumentSession item = new DocumentSession(mainWindowController, new File(path));
		item.setPaused(isImport);
		item.setReady(FLAG_OFF);

		item.setOptionFlags(FLAG_OFF, false, false);
		item.setLoaded(FLAG_OFF);
		item.setTracked(FLAG_ON);
		item.setAutoSave(FLAG_ON);
		item.setLocked(isImport != FLAG_ON);
		item.setEditable(FLAG_ON);
		item.setStage(targetStage);
		item.setQuiet(FLAG_OFF);
		item.setStrict(FLAG_OFF);

		item.setWritable(this.keepOriginalBox.isSelected());

		GroupSource source = (GroupSource) item.getFormat();

		getProgressHandler().info(
				new StringBuilder(strings[38]).append(source.getLabel()).toString());

		// If the format is one of the DataFormat constants
		if (DataFormat.forFile(item.getFile()) != null) {

			dispatchByFormat(imports, name, item,
					DataFormat.forFile(item.getFile()));

		}

		// Get the unit conversion factor.
		double factor = getSelectedUnitFactor();

		// Create and configure the matrix conversion.
		Matrix4Store m = Exporter2.buildTransform(
				source, item.getFile().toPath(),
				(ComboItem) typeCombo.getSelectedItem(),
				factor, project);

		if (ExportUtils.isSupportedStyle(source)
				== selectAllBox.isSelected()) {

			m = ArrayUtils.concat(new Matrix4Store[] { m, TransformUtils.DEFAULT_TRANSFORM });

		}

		// Set the item reader.
		item.setReader(m); return item;
	}

	public @Nullable ParserContext getProgressHandler() {
		return importWorker == null ? null : importWorker.getReporter();
	}

	private void dispatchByFormat(List<DocumentSession> imports, String name,
			DocumentSession item, DataFormat format) {

		switch (getTypeOrdinalMap()[format.ordinal()]) {

			// If the selected file is of type MSZ...
			case 2:
				checkNameCase(item);
				return;

			// If the selected file is of type OBJ...
			case 3:
				break;

			// If the selected file is of type RVM...
			case 7:
				// Add the item to the list
				attachResultListener(name, item);
				imports.add(item);
				return;

			default:
				return;
		}

		// if the keep original option is disabled or not allowed
		if (!keepOriginalBox.isSelected() ||
				!canSelectOptions) {
			return;
		}

		item.setUserData(Boolean.TRUE);
	}

	private void checkNameCase(DocumentSession item) {
		String name = item.getFile().getName();
		FileItem docData = FileItem.find(item.getFile().toPath(), Category2.ImportedFiles);
		String origin = docData != null ? docData.getOriginalName() : name.toLowerCase();
		boolean repl = FLAG_ON;
		if (origin.equalsIgnoreCase(name)) {
			repl = FLAG_OFF;
		}
		item.setVisible(repl);
	}

	private void attachResultListener(String name, DocumentSession item) {
		Consumer<Archive> listener = new Consumer<Archive>() {
			public void accept(Archive layer) {

				final int[] count = new int[] { 0 };

				// Obtain the shape count for the layer
				layer.forEach((entry) -> {
					if (entry instanceof Element4) {
						if (entry instanceof BezierCurve)
							count[0]++;
					}
				});
				Log.LOGGER.debug(String.format(
					strings[13], count[0], name, count));

				// Show the dialog
				String title = String.format(strings[34],
					strings[17],
					strings[19]);
				ReportDialog dialog = new ReportDialog(
						ImportDialog.this, strings[61], title, item.getTree().getText());
				dialog.setVisible(FLAG_ON);
				Toolkit kit = Toolkit.getDefaultToolkit();
				Dimension screen = kit.getScreenSize();
				dialog.setLocation(screen.width / 2 - dialog.getSize().width / 2,
					screen.height / 2 - dialog.getSize().height / 2
				);
			}
		};
	}

	/** Shows a message dialog with a list of imported files to the user. */
	private void showSummary() {
		int size = pendingItems.size();
		if (size <= 0) return;

		// build the message string
		String text = "";
		int cf = 0, w = 0, h = 0;
		for (DocumentSession document2 : pendingItems) {
			// Update the statistics
			h += document2.getHeight();
			w += document2.getWidth();

			// Append file name and details to message
			text += "\n" + BundleMessages
					.getString(strings[5]) + document2.getFile().getAbsolutePath() + strings[16] +
					document2.getTree().getText() + strings[39];
			text += strings[11];

			// Get log entries with level of error
			List<?> errors = document2.getTree()
					.getEntries(LogLevel.ERROR.getLevel());
			if (!CollectionUtils.isEmpty(errors)) {
				// Update number of errors
				cf += errors.size();
			}
		}

		LocalizedText fileText;
		if (size == 1) {
			String fileName = pendingItems.get(0).getFile().getName();
			fileText = new LocalizedText(strings[52], fileName);
		} else {
			fileText = new LocalizedText(strings[59]);
		}

		String key = strings[27];

		// use another text if there are errors
		if (cf > 0) key = strings[20];

		Object[] args = new Object[] {
				size,
				fileText,
				h, w, cf
		};
		LocalizedText messageStr = new LocalizedText(key, args);

		LocalizedText title = new LocalizedText(
				strings[70]);

		mainWindowController.showMessage(this, title, messageStr, text);
	}

	/**
	 * Gets the conversion factor of the selected unit.
	 *
	 * @return the current unit conversion factor
	 */
	private double getSelectedUnitFactor() {
		LengthUnit unit = (LengthUnit)
				unitCombo.getSelectedItem();
		return unit.getFactor();
	}

	@Override
	public void dispose() {
		mainWindowController.unregister((Object) this);
		mainWindowController.unregister(this);
		super.dispose();
	}

	@Override public boolean handleKey(KeyEvent e) { return true; }

	protected boolean acceptExtension(@NotNull FileExtension type) {
		for (File selectedFile : getSelectedFiles()) {
			if (type.accepts(selectedFile))
				return FLAG_ON;
		}
		return FLAG_OFF;
	}

	@Override
	public List<FileChooser.ExtensionFilter> getExtensionFilters() {
		return Category.GROUP.getFilters(false, false);
	}

	@Override
	public DialogMode getMode() { return DialogMode.OPEN_MULTIPLE; }

	@Override
	public File getInitialFile() {
		return lastDirectory;
	}

	@Override
	public boolean acceptFile(File file) { lastDirectory = file; return FLAG_ON; }

	@Override
	public FileChooser.ExtensionFilter getDefaultFilter() {
		return lastFilter;
	}

	@Override
	protected boolean acceptFilter(FileChooser.ExtensionFilter filter) {
		lastFilter = filter; return FLAG_ON;
	}

	@Override
	protected LocalizedText getCustomizer() {
		return new LocalizedText(strings[22]);
	}

	static int[] getTypeOrdinalMap() {
		if (typeOrdinalMap != null) { return typeOrdinalMap; }
		int[] map = new int[DataFormat.values().length];
		try { map[DataFormat.ATT.ordinal()] = 9;
		} catch (NoSuchFieldError ignored) { }
		try { map[DataFormat.CSV.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) { }
		try { map[DataFormat.DATAL.ordinal()] = 8;
		} catch (NoSuchFieldError ignored) { }
		try { map[DataFormat.EDF_DIPDE.ordinal()] = 6;
		} catch (NoSuchFieldError ignored) { }
		try { map[DataFormat.MSZ.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) { }
		try { map[DataFormat.OBJ.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) { }
		try { map[DataFormat.RVM.ordinal()] = 7;
		} catch (NoSuchFieldError ignored) { }
		try { map[DataFormat.VSZ.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) { }
		try { map[DataFormat.XML.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) { }
		typeOrdinalMap = map;
		return map;
	}
}
