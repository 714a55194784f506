/*
 * Builds a modal dialog around the app's shared SubscriptionTable: a row showing the base
 * directory from the session context, filter controls, and the table in a scroll pane with a
 * collapse toggle. Each filter check box and radio button calls applyFilters, which derives a date
 * filter and a pattern from those controls, hands them to the table controller, reapplies its row
 * filter and refreshes the status label. The updating flag keeps that path from re-entering
 * itself, and loadPathIfExists also sets the flag while it writes the base directory into the
 * table's static options. The constructor registers the dialog as a change listener on the app and
 * dispose removes it; Escape commits the table before closing.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/** Provides the GUI representation for the Tool and integrates the {@link SubscriptionTable}. */
public class ToolPanel extends JDialog implements ChangeListener2, KeyHandler {

	private static final long serialVersionUID = 2627537664082565699L;

	/**
	 * Owning UI; supplies the parent frame, the session context, the action list and the shared
	 * SubscriptionTable, and holds this dialog as a change listener until dispose.
	 */
	public final @NotNull AbstractUi app;

	// Set while filters or the path are being applied. Suppresses re-entrant
	// filter updates.
	boolean updating = false;

	// Components

	/**
	 * Panel on the top.
	 */
	private JPanel pathPanel;
	/**
	 * Holds the filter panel and the two state check boxes; hidden together with pathPanel by
	 * toggleDetails.
	 */
	private JPanel optionsPanel;
	private JPanel detailsPanel;

	/**
	 * Text field that holds the selected Base Directory.
	 */
	private JTextField pathField;
	private JLabel pathIcon;

	/**
	 * Check boxes to filter the entries by their state.
	 */
	private JCheckBox newFilterBox;
	/**
	 * Starts selected; with newFilterBox it decides whether applyFilters passes the context's date
	 * filter, and its state is also the third filter argument when no pattern is active.
	 */
	private JCheckBox outdatedFilterBox;

	/**
	 * Check box that enables the filter pattern.
	 */
	private JCheckBox filterBox;
	/**
	 * Shows the per-state counts written by updateStatusLabel.
	 */
	private JLabel statusLabel;

	/**
	 * Text field that holds the filter pattern.
	 */
	private JTextField filterField;
	/**
	 * Grouped with secondaryRadio so only one is selected; its state is the third filter argument
	 * while a pattern is active. Both radios are enabled only while filterBox is selected.
	 */
	private JRadioButton primaryRadio;
	private JRadioButton secondaryRadio;
	/**
	 * When selected, the path and options panels are hidden; see toggleDetails.
	 */
	private JToggleButton collapseToggle;

	/**
	 * Lookup table for labels, tooltips, layout constraints, icon names and log prefixes, filled
	 * once in the static initializer and read by fixed index throughout the class.
	 */
	private static final String[] strings;

	static {
		// The table has 63 slots, each pre-filled so that a slot no chunk reaches is never null.
		String[] decoded = new String[63];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		// Both calls share one running count, so the second call writes after the entries of the
		// first.
		count = decodeStrings("", '\u0014', 6, decoded, count);
		decodeStrings("", '$', 81, decoded, count);
		strings = decoded;
	}

	/**
	 * Decodes a packed string table. Every chunk except the first is prefixed by
	 * a character holding its length.
	 */
	private static int decodeStrings(String data, int firstLength, int base, String[] out, int count) {
		// Empty data writes nothing and returns count unchanged.
		if (data.isEmpty()) {
			return count;
		}
		// The first chunk's length comes from the argument; each later length is the char that
		// follows the previous chunk, so a chunk length is limited to a char value.
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				// The key index restarts at 0 for every chunk, so the same position in different
				// chunks uses the same key, combined with base.
				chars[index] = (char) (chars[index] ^ (base ^ keyAt(index)));
			}
			// Each chunk fills one slot and advances count, which is returned so a following call
			// can continue in the same array.
			out[count++] = new String(chars).intern();
			pos += length;
			// Stops once a chunk ends at or past the end of data; no length char follows the last
			// chunk.
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * Returns one of seven fixed values, cycling with index modulo 7; for example indexes 0 and 7
	 * give the same value.
	 */
	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 63;
		case 1:
			return 7;
		case 2:
			return 79;
		case 3:
			return 71;
		case 4:
			return 27;
		case 5:
			return 26;
		default:
			return 121;
		}
	}

	/**
	 * Builds the dialog over the app's frame and wires all listeners. An exception while building
	 * the components is logged rather than thrown, and the dialog is still positioned relative to
	 * the frame afterwards.
	 */
	public ToolPanel(@NotNull AbstractUi app) {
		super(app.getFrame(), LocalizedText.format(strings[41], new Object[0]), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.app = Objects.requireNonNull(app);
		this.app.addChangeListener(this);
		addWindowListener(new ToolWindowListener(this));
		addComponentListener(new ToolComponentListener(this));
		try {
			addWindowListener(new ToolWindowAdapter(this));
			KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			// Escape goes through commit, so the table's changes are saved before the dialog is
			// disposed.
			rootPane.registerKeyboardAction(event -> commit(), escape, JComponent.WHEN_IN_FOCUSED_WINDOW);
			setSize(883, 486);
			JPanel contentPanel = new JPanel();
			ButtonGroup filterGroup = new ButtonGroup();
			getContentPane().setLayout(new MigLayout(strings[3], strings[62], strings[31]));
			contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(contentPanel, strings[16]);
			contentPanel.setLayout(new MigLayout(strings[1], strings[31], strings[42]));

			pathPanel = new JPanel();
			contentPanel.add(pathPanel, strings[49]);
			pathPanel.setLayout(new MigLayout("", strings[7], strings[32]));
			pathIcon = new JLabel("");
			pathIcon.setIcon(IconLoader.load(strings[60], strings[58], 12));
			pathPanel.add(pathIcon, strings[26]);
			pathField = new JTextField();
			// The path is displayed only; applyPath is what changes its text.
			pathField.setEnabled(false);
			pathField.setEditable(false);
			pathPanel.add(pathField, strings[20]);
			JButton browseButton = new JButton("");
			// Browsing is delegated to the session's action at index 1.
			browseButton.addActionListener(event -> this.app.getSession().getActions().get(1).perform());
			browseButton.setIcon(IconLoader.load(strings[24], strings[52], 12));
			pathPanel.add(browseButton, strings[35]);

			optionsPanel = new JPanel();
			contentPanel.add(optionsPanel, strings[13]);
			optionsPanel.setLayout(new MigLayout(strings[1], strings[25], strings[45]));
			JPanel filterPanel = new JPanel();
			filterPanel.setLayout(new MigLayout(strings[8], strings[51], strings[39]));
			filterPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			optionsPanel.add(filterPanel, strings[43]);
			filterBox = new JCheckBox(BundleMessages.lookup(strings[54]));
			filterBox.setToolTipText(LocalizedText.format(strings[50], new Object[0]));
			filterPanel.add(filterBox, strings[59]);
			// Enables the pattern field and both radios to match the box, then refilters.
			filterBox.addActionListener(event -> {
				filterField.setEnabled(filterBox.isSelected());
				primaryRadio.setEnabled(filterBox.isSelected());
				secondaryRadio.setEnabled(filterBox.isSelected());
				applyFilters();
			});
			filterField = new JTextField();
			filterField.setHorizontalAlignment(JTextField.LEFT);
			filterField.setEnabled(false);
			// Text edits are handled by FilterFieldListener, which receives this dialog.
			filterField.getDocument().addDocumentListener(new FilterFieldListener(this));
			primaryRadio = new JRadioButton(LocalizedText.format(strings[29], new Object[0]));
			primaryRadio.setToolTipText(LocalizedText.format(strings[9], new Object[0]));
			primaryRadio.setSelected(true);
			primaryRadio.addActionListener(event -> applyFilters());
			filterGroup.add(primaryRadio);
			filterPanel.add(primaryRadio, strings[0]);
			secondaryRadio = new JRadioButton(BundleMessages.lookup(strings[6]));
			secondaryRadio.setToolTipText(LocalizedText.format(strings[28], new Object[0]));
			secondaryRadio.addActionListener(event -> applyFilters());
			filterGroup.add(secondaryRadio);
			filterPanel.add(secondaryRadio, strings[11]);
			filterPanel.add(filterField, strings[46]);
			newFilterBox = new JCheckBox(BundleMessages.lookup(strings[17]));
			newFilterBox.setToolTipText(LocalizedText.format(strings[22], new Object[0]));
			optionsPanel.add(newFilterBox, strings[27]);
			newFilterBox.addActionListener(event -> applyFilters());
			// Initial states: new entries unchecked, outdated entries checked.
			newFilterBox.setSelected(false);
			outdatedFilterBox = new JCheckBox(BundleMessages.lookup(strings[23]));
			outdatedFilterBox.setToolTipText(LocalizedText.format(strings[36], new Object[0]));
			optionsPanel.add(outdatedFilterBox, strings[53]);
			outdatedFilterBox.addActionListener(event -> applyFilters());
			outdatedFilterBox.setSelected(true);

			JPanel tablePanel = new JPanel();
			tablePanel.setBounds(0, 115, 584, 326);
			contentPanel.add(tablePanel, strings[15]);
			tablePanel.setLayout(new MigLayout(strings[1], strings[31], strings[5]));
			JPanel selectionPanel = new JPanel();
			selectionPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			tablePanel.add(selectionPanel, strings[47]);
			selectionPanel.setLayout(new MigLayout(strings[1], strings[40], strings[31]));
			JButton deselectButton = new JButton("");
			deselectButton.setIcon(IconLoader.load(strings[24], strings[21], 16));
			deselectButton.addActionListener(event -> setItemsSelected(false));
			deselectButton.setToolTipText(strings[37]);
			selectionPanel.add(deselectButton, strings[14]);
			statusLabel = new JLabel(BundleMessages.lookup(strings[34]));
			selectionPanel.add(statusLabel, strings[4]);

			JScrollPane scrollPane = new JScrollPane();
			tablePanel.add(scrollPane, strings[14]);
			// The table component belongs to the app's shared SubscriptionTable; this dialog only
			// places it in its scroll pane and adjusts column visibility and widths.
			SubscriptionTable controller = getController();
			JTable table = controller.table;
			scrollPane.setViewportView(table);
			// Columns are hidden by their SubscriptionColumn index before widths are set on the
			// ones that stay visible.
			controller.hideColumn(SubscriptionColumn.idColumn.index());
			controller.hideColumn(SubscriptionColumn.chargeColumn.index());
			controller.hideColumn(SubscriptionColumn.projectNameColumn.index());
			controller.hideColumn(SubscriptionColumn.projectIdColumn.index());
			controller.hideColumn(SubscriptionColumn.originUserColumn.index());
			controller.hideColumn(SubscriptionColumn.importedIdColumn.index());
			controller.hideColumn(SubscriptionColumn.filteredColumn.index());
			controller.hideColumn(SubscriptionColumn.ignoredColumn.index());
			// Caps the selection column at a narrow width; the others get preferred widths only.
			table.getColumnModel().getColumn(SubscriptionColumn.selectionColumn.index()).setMaxWidth(25);
			table.getColumnModel().getColumn(SubscriptionColumn.stateColumn.index()).setPreferredWidth(90);
			table.getColumnModel().getColumn(SubscriptionColumn.fileNameColumn.index()).setPreferredWidth(130);
			table.getColumnModel().getColumn(SubscriptionColumn.nameColumn.index()).setPreferredWidth(130);
			table.getColumnModel().getColumn(SubscriptionColumn.originColumn.index()).setPreferredWidth(100);
			table.getColumnModel().getColumn(SubscriptionColumn.dateColumn.index()).setPreferredWidth(120);
			// Header clicks sort rows; row filtering still goes through the controller.
			table.setAutoCreateRowSorter(true);

			JPanel togglePanel = new JPanel();
			tablePanel.add(togglePanel, strings[33]);
			togglePanel.setLayout(new MigLayout(strings[1], strings[18], strings[31]));
			collapseToggle = new JToggleButton("");
			collapseToggle.setIcon(IconLoader.load(strings[24], strings[55], 16));
			collapseToggle.setSelectedIcon(IconLoader.load(strings[24], strings[19], 16));
			collapseToggle.setFocusPainted(false);
			collapseToggle.addActionListener(event -> toggleDetails());
			togglePanel.add(collapseToggle, strings[14]);

			// Matches the pattern controls to filterBox's initial state, because its action
			// listener runs only on user clicks.
			filterField.setEnabled(filterBox.isSelected());
			primaryRadio.setEnabled(filterBox.isSelected());
			secondaryRadio.setEnabled(filterBox.isSelected());
			// The path is loaded before the first count and filter pass so that
			// options.directoryLoaded, which updateStatusLabel reads, is already set.
			loadPathIfExists();
			updateStatusLabel();
			applyFilters();
		} catch (Exception e) {
			Log.logger.error(Log.stackTrace(e));
		}
		setLocationRelativeTo(app.getFrame());
	}

	/**
	 * Session context holding the base directory and date filter, fetched again on every call.
	 */
	public AppContext2 getSettings() {
		return app.getSession().getContext();
	}

	public final SubscriptionTable getController() {
		return app.getSubscriptionTable();
	}

	/**
	 * Revalidates the table before the dialog performs its own layout.
	 */
	@Override
	public void doLayout() {
		getController().table.revalidate();
		super.doLayout();
	}

	/**
	 * Hides or shows the path and options panels (and detailsPanel when it is set) and shrinks or
	 * grows the height by an amount computed from the panels' current heights.
	 */
	private void toggleDetails() {
		boolean selected = collapseToggle.isSelected();
		if (selected) {
			pathPanel.setVisible(false);
			optionsPanel.setVisible(false);
			if (detailsPanel != null)
				detailsPanel.setVisible(false);
			this.setSize(getWidth(),
					getHeight() - (pathPanel.getHeight() + optionsPanel.getHeight() + optionsPanel.getHeight()));
		} else {
			pathPanel.setVisible(true);
			optionsPanel.setVisible(true);
			if (detailsPanel != null)
				detailsPanel.setVisible(true);
			this.setSize(getWidth(),
					getHeight() + (pathPanel.getHeight() + optionsPanel.getHeight() + optionsPanel.getHeight()));
		}
	}

	/**
	 * Applies the row filters to the table.
	 */
	final void applyFilters() {
		// Returns at once while another update runs, so a filter pass is not nested inside
		// loadPathIfExists or inside another pass.
		if (updating)
			return;
		updating = true;

		/* Apply Date Filter */
		String dateFilter = "";

		// With both state boxes checked no date filter is used; any other combination, e.g. new
		// unchecked and outdated checked, passes the context's date filter.
		if ((newFilterBox.isSelected() && outdatedFilterBox.isSelected())) {
			dateFilter = "";
		} else
			dateFilter = getSettings().getDateFilter();

		// Keeps at least one state box checked by disabling whichever one is checked alone. E.g.
		// new off, outdated on gives outdated disabled and new enabled; both on leaves both
		// enabled.
		outdatedFilterBox.setEnabled(newFilterBox.isSelected() || !outdatedFilterBox.isSelected());
		newFilterBox.setEnabled(!newFilterBox.isSelected() || outdatedFilterBox.isSelected());

		/* Apply User Filter */
		SubscriptionTable controller = getController();

		String filterPattern = "";
		// A pattern is used only when the box is checked and the text is non-empty, with the third
		// argument taken from primaryRadio; otherwise the pattern is empty and the third argument
		// comes from outdatedFilterBox.
		if (filterBox.isSelected() && !filterField.getText().isEmpty()) {
			filterPattern = filterField.getText();
			controller.filter(dateFilter, filterPattern, primaryRadio.isSelected());
		} else
			controller.filter(dateFilter, filterPattern, outdatedFilterBox.isSelected());

		// The row filter is reapplied only after filter() has set the new criteria.
		controller.applyRowFilter();
		updateStatusLabel();
		updating = false;
	}

	/**
	 * Updates the status label with the number of new, outdated and deleted
	 * entries.
	 */
	private void updateStatusLabel() {
		// Counts come back in an array indexed by EntryStatus.index(); the argument is the flag
		// set by applyPath.
		int[] informationOfEntries = getController().countByState(SubscriptionTable.options.directoryLoaded);
		int newEntriesCount = informationOfEntries[EntryStatus.NEW.index()];
		int outdatedEntries = informationOfEntries[EntryStatus.OUTDATED.index()];
		int deletedEntries = informationOfEntries[EntryStatus.DELETED.index()];

		// When all three counts are zero, a fixed message is shown instead of counts.
		if (newEntriesCount + outdatedEntries + deletedEntries == 0) {
			this.statusLabel.setText(BundleMessages.lookup(strings[12]));

		} else {
			String newTF = "";
			String downloadedTF = "";
			String overwrittenTF = "";
			// Each nonzero count uses the plural text above 1 and the singular text at exactly 1;
			// e.g. 3 new and 1 deleted joins the new plural piece with the deleted singular piece.
			if (newEntriesCount > 0) {
				newTF = newEntriesCount > 1 ? 
						newEntriesCount + (BundleMessages.lookup(strings[61])) : newEntriesCount + (BundleMessages.lookup(strings[2]));

			}
			if (outdatedEntries > 0) {
				downloadedTF = outdatedEntries > 1 ? 
						outdatedEntries + (BundleMessages.lookup(strings[57]))
						: outdatedEntries + (BundleMessages.lookup(strings[48]));
			}
			if (deletedEntries > 0) {
				overwrittenTF = deletedEntries > 1 ?  
						deletedEntries + (BundleMessages.lookup(strings[56]))
				: deletedEntries + (BundleMessages.lookup(strings[38]));
			}

			String finalMessage = newTF + downloadedTF + overwrittenTF;
			finalMessage = finalMessage.substring(0, finalMessage.length() - 2);
			this.statusLabel.setText(finalMessage);
		}
	}

	/**
	 * Sets all Items, depending on the Filter, to selected or deselected.
	 * 
	 * @param selected {@code true} for selection, {@code false} for deselected.
	 */
	final void setItemsSelected(boolean selected) {
		getController().setAllSelected(selected);
	}

	/**
	 * Applies the Base Directory from the settings if it exists, otherwise logs a
	 * warning.
	 */
	final void loadPathIfExists() {
		// The flag is held for the whole load and then cleared whatever its earlier value was.
		updating = true;

		// If the directory is missing, the table options are left as they were, including
		// directoryLoaded.
		if (getSettings().getBaseDirectory().toFile().exists())
			applyPath();
		else
			Log.logger.warn(strings[30] + getSettings().getBaseDirectory());

		updating = false;
	}

	/**
	 * Shows the Base Directory and stores it in the table options.
	 */
	private void applyPath() {
		// Writes to the static SubscriptionTable.options, so the values are seen by every user of
		// that class, not just this dialog.
		Path path = getSettings().getBaseDirectory();
		SubscriptionTable.options.baseDirectory = path;
		pathField.setText(path.toString());
		pathField.setToolTipText(path.toString());
		Log.logger.info(strings[44] + getSettings().getBaseDirectory());
		SubscriptionTable.options.directoryLoaded = true;
		// hideNew is set from the new-entries box only here; applyFilters does not update it.
		SubscriptionTable.options.hideNew = !newFilterBox.isSelected();
	}

	/**
	 * Saves the controller's state, then closes; dispose also detaches the change listener.
	 */
	public void commit() {
		getController().commit();
		dispose();
	}

	/**
	 * Logs, then returns the shared table's refresh future without waiting on it.
	 */
	public CompletableFuture<Boolean> refreshAsync() {
		Log.logger.error(strings[10]);
		return app.getSubscriptionTable().refreshAsync();
	}

	@Override
	public void dispose() {
		// The listener is removed before disposal so onChange is no longer called on this dialog.
		app.removeChangeListener(this);
		super.dispose();
	}

	@Override
	public void onChange(EventData eventData) {
		// Refilters before refreshing the table on every change event from the app; the event data
		// is not read.
		applyFilters();
		getController().refresh();
	}

	/**
	 * Exports each of the given archives.
	 */
	@Deprecated
	public void processItems(List<Archive> archives) {
		// Exports the archives one at a time in list order, passing this dialog as parent along
		// with the session context and the app.
		for (Archive archive : archives) {
			ImportItemLauncher.exportDocument(ToolPanel.this, archive, getSettings(), this.app);
		}
	}

	@Override
	public boolean handleKey(KeyEvent e) {
		// Reports every key as handled without inspecting it.
		return true;
	}

	/**
	 * The dialog is modal, so setVisible blocks until it is closed.
	 */
	public static void showDialog(AbstractUi app) {
		ToolPanel dialog = new ToolPanel(app);
		dialog.setVisible(true);
	}
}
