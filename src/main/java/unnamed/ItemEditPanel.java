/*
 * Swing panel that edits one scene item: a toolbar row holds its name, the data source it is
 * attached to and its group clip, and a details panel holds a time offset with a unit,
 * linked-group controls, X/Y/Z position fields and a part combo. The constructor pulls the
 * document, project and settings from the owning dialog and computes a display-space offset from
 * the body's matrix. It then builds every component and only afterwards copies the item's current
 * values into them. Name-keyed maps filled while the combos are built translate combo selections
 * back into sources, groups and parts. The position fields keep position and delta (position minus
 * offset) in step as the user types. saveToItem reads the fields back, converts the position to
 * model space relative to the offset and writes it to the item, and listener callbacks rebuild the
 * combos when the document's sources, groups or parts change.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Matrix3;

import net.miginfocom.swing.MigLayout;

/**
 * An editing panel for a scene item.
 */
public class ItemEditPanel extends JPanel implements RecordListener, TreeEventListener, ModelListener3
{
	/**
	 * Owning dialog; its context, session and settings feed the project, document and
	 * selection-state fields, and it is handed on when the source button opens an editor.
	 */
	protected ButtonDialog editorContext = null;
	protected MainWindow project = null;
	protected Document3 documentSource = null;
	protected AppContext3 selectionState = null;
	protected Booking sceneBody = null;
	
	/**
	 * Item being edited; saveEdits writes back to this same object.
	 */
	protected SceneNode2 item = null;
	/**
	 * Created only when the item already has links at construction; the groups button and the
	 * link-saving step in saveToItem read it.
	 */
	private LinkDialog groupDialog = null;

	/**
	 * Source name to source, used to turn the item combo's string selection back into an object; a
	 * later source with a duplicate name replaces the earlier one.
	 */
	private HashMap<String, DataSource> itemsByName = new HashMap<String, DataSource>();
	private HashMap<String, Record2> partsByName = new HashMap<String, Record2>();
	/**
	 * Source id to the config captured when the combo was built; read when resetting transforms
	 * and when saving, so keying by id avoids name collisions.
	 */
	private HashMap<Long, ConfigStore> transformsById = new HashMap<Long, ConfigStore>();
	private HashMap<String, DataItem> groupsByName = new HashMap<String, DataItem>();
	private JTextField xField;
	private JTextField yField;
	private JTextField zField;
	/**
	 * Source list from the last build or refresh of the item combo; refreshTransforms walks this
	 * list.
	 */
	private ArrayList<DataSource> itemList = null;
	
	/**
	 * Source currently chosen in the item combo; first set to the combo's initial entry, then
	 * overwritten by populateFromItem and by the combo listener.
	 */
	private DataSource selectedEntry;
	private DataItem selectedGroup = null;
	private JComboBox itemCombo;
	private JComboBox groupCombo;
	
	JComboBox partCombo = null;
	private JComboBox unitCombo;
	private JTextField nameField;
	private JTextField valueField;
	/**
	 * Display-space translation of the body's matrix; stays (0,0,0) when the body has no matrix
	 * and is replaced by onExpanded.
	 */
	private PointD3 offset = new PointD3();
	private JLabel zLabel;
	private JLabel yLabel;
	private JLabel xLabel;
	/**
	 * Display-space position shown in the X/Y/Z fields; the field listeners write typed values
	 * into it.
	 */
	private PointD3 position = new PointD3();
	/**
	 * Per-axis difference between position and offset, shown in the three labels beside the
	 * fields.
	 */
	private PointD3 delta = new PointD3();
	private JCheckBox groupsCheck;
	private JPanel toolbarPanel;
	JPanel detailsPanel;
	private JCheckBox toggleCheck;

	/** the decoded UI strings */
	private static final String[] STRINGS;

	static {
		// each packed string holds length-prefixed segments, each masked with its key
		String[] decoded = new String[83];
		// Number of table slots written so far; each decoded segment takes the next slot.
		int count = 0;
		String[] packed = { "", "" };
		int[] firstLengths = { 4, 2 };
		int[] keys = { 91, 65 };
		int[] masks = { 82, 86, 55, 40, 38, 14, 110 };
		// Pre-filling makes every slot past the last decoded segment an empty string rather than
		// null.
		java.util.Arrays.fill(decoded, "");
		for (int part = 0; part < packed.length; part++)
		{
			String source = packed[part];
			// The first segment's length comes from this table; each later segment's length is the
			// character just after the previous segment.
			int length = firstLengths[part];
			int pos = -1;
			if (source.length() > 0)
			do
			{
				pos++;
				char[] chars = source.substring(pos, pos + length).toCharArray();
				int index = 0;
				do
				{
					// Each character is XORed with the part's key combined with one of seven masks
					// picked by the character's index modulo 7.
					chars[index] = (char) (chars[index] ^ (keys[part] ^ masks[index % 7]));
				}
				while (++index < chars.length);
				// Interning lets equal table entries share one String instance.
				decoded[count++] = new String(chars).intern();
				pos += length;
				if (pos < source.length())
				{
					// The length character is consumed by the pos++ at the top of the next pass,
					// so the next segment starts just after it.
					length = source.charAt(pos);
				}
			}
			while (pos < source.length());
		}
		STRINGS = decoded;
	}

	/**
	 * Starts the launcher on the event dispatch thread.
	 */
	public static void main(String[] args)
	{
		// Swing components must be created on the event dispatch thread, so the launcher is queued
		// with invokeLater instead of being run here.
		EventQueue.invokeLater(new PanelLauncher());
	}

	/**
	 * Returns the item being edited.
	 *
	 * @return the item
	 */
	public SceneNode2 getItem()
	{
		return item;
	}

	/**
	 * Returns the map of available sources by name.
	 *
	 * @return the map
	 */
	public HashMap<String, DataSource> getItemsByName()
	{
		// Returns the live map, so callers see later clears and refills done by refreshItemCombo.
		return itemsByName;
	}
	
	/**
	 * Returns a map of available groups for assignment as item clips by group name.
	 * @return the map
	 */
	public HashMap<String, DataItem> getGroupsByName() {
		return groupsByName;
	}

	/**
	 * Constructs a new value editing panel with the specified owner and source item.
	 * 
	 * @param editor the value editor context
	 * @param item the source item
	 */
	public ItemEditPanel (ButtonDialog editor, SceneNode2 item)
	{
		this.editorContext = editor;
		// Without an owning dialog the constructor stops here and no components are built.
		if(this.editorContext==null) return;
		project = editor.getContext();
		documentSource = editor.getSession();
		this.selectionState = editor.getSettings();
		this.item = item;
		
		sceneBody = (Booking) item.getBody();

		// If the item, project or document is missing, the panel stays empty and populateFromItem
		// is never reached.
		if(this.item==null || project==null || documentSource==null) return;

		// initialize dialog view
		setBounds(100, 100, 450, 300);
		
		// the main panel
		setLayout(new MigLayout("", STRINGS[70], STRINGS[19]));
		setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null), STRINGS[30], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		
		// The link dialog exists only for items that already have links; buildGroupsCheckRow skips
		// its row in the same case.
		if(! this.item.getLinks().isEmpty())
		{
			// the link dialog used to manage group links for the source item
			groupDialog = new LinkDialog(STRINGS[32], this.documentSource, this.item);
		}

		Matrix4 matrix = sceneBody.getMatrix();
		Project2 converter = AppContext4.getInstance().getProject();
		// With no matrix the offset keeps its zero initial value, so later deltas equal the raw
		// positions.
		if(matrix!=null)
		{
			offset = converter.toDisplayCoordinates(matrix.m03, matrix.m13, matrix.m23, true);
		}

		// Components must exist before populateFromItem writes the item's values into them.
		buildPanels();
		populateFromItem();
	}

	/**
	 * Populates the panel from the source item.
	 */
	private void populateFromItem () {
		// Each widget is set only when the item has the matching value, so otherwise it keeps the
		// default chosen while building.
		if (item != null) {
			// the data item field
			if (item.getAttachment() != null) {
				itemCombo.setSelectedItem(item.getAttachment().getName());
			}
			// save a reference to the selected entry
			if (item.getAttachment() != null) {
				this.selectedEntry = item.getAttachment();
			}

			// the group
			if (item.getClip() != null) {
				this.groupCombo.setSelectedItem(item.getClip().getName());
			}
			// save a reference to the selected group
			DataItem clip = item.getClip();
			if (clip != null) {
				this.selectedGroup = clip;
			}

			// the offset
			long ticks = item.getOffset();
			// The stored tick count is shown in the largest fitting unit; for example, if one such
			// unit is 1000 base units and ticks is 5000, the field shows 5.0.
			TimeUnit2 unit = FormUtils.largestUnit(ticks);
			double amt = ticks / TimeUnit2.toBaseUnits(1, unit);
			valueField.setText(amt + "");
			unitCombo.setSelectedItem(unit);

			// the transforms
			Matrix4 transform = item.getTransform();
			Matrix4 deltaTransform = item.getDeltaTransform();
			Project2 converter = AppContext4.getInstance().getProject();

			// Without a transform, position keeps its previous value and the three fields below
			// are left empty.
			if (transform != null) {
				position = converter.toDisplayCoordinates(transform.getM03(), transform.getM13(), transform.getM23(), true);
			}
			// With no delta transform the delta becomes (0,0,0) rather than keeping an earlier
			// value.
			PointD3 deltaPoint = new PointD3();
			if (deltaTransform != null) {
				deltaPoint = converter.toDisplayCoordinates(deltaTransform.getM03(), deltaTransform.getM13(), deltaTransform.getM23(), true);
			}
			delta = deltaPoint;

			xField.setText(transform != null ? FormUtils.truncateToThousandths(position.x) + ""
					: "");
			yField.setText(transform != null ? FormUtils.truncateToThousandths(position.y) + ""
					: "");
			zField.setText(transform != null ? FormUtils.truncateToThousandths(position.z) + ""
					: "");

			// The extra prefix string is added only when the delta is zero or positive.
			xLabel.setText(STRINGS[15] + (delta.x >= 0 ? STRINGS[81] : "") + FormUtils.truncateToThousandths(delta.x) + "" + "");
			yLabel.setText(STRINGS[37] + (delta.y >= 0 ? STRINGS[81] : "") + FormUtils.truncateToThousandths(delta.y) + "" + "");
			zLabel.setText(STRINGS[44] + (delta.z >= 0 ? STRINGS[81] : "") + FormUtils.truncateToThousandths(delta.z) + "" + "");

			// the label style
			if (item.getLabelStyle() != null) {
				partCombo.setSelectedItem(item.getLabelStyle().getName());
			}
		}
	}
	
	/**
	 * Builds the component panels.
	 */
	protected void buildPanels ()
	{
		// the toolbar panel
		toolbarPanel = new JPanel();
		// Toolbar components are added by buildRows; the panel goes into this panel's layout
		// first.
		toolbarPanel.setLayout(new MigLayout("", STRINGS[77], STRINGS[12]));
		add(toolbarPanel, STRINGS[45]);
		
		// The toggle check box is added directly to this panel, not to the toolbar.
		this.toggleCheck = new JCheckBox(STRINGS[18]);
		this.add(toggleCheck, STRINGS[22]);
		this.toggleCheck.addActionListener(new ToggleListener(this));
		
		// the details panel
		this.detailsPanel = new ItemDetailsPanel(this);
		detailsPanel.setLayout(new MigLayout("", STRINGS[70], STRINGS[29]));
		
		// define rows
		buildRows();
		// This call builds all of the detail rows, each with the given enabled state, so calling
		// it a second time would add a second set of components.
		setControlsEnabled(true);
		
		// update the view
		validate();
		repaint(50);
	}
	
	/**
	 * Builds the name field.
	 */
	private void buildNameField()
	{
		JLabel label0 = new JLabel(STRINGS[23]);
		this.toolbarPanel.add(label0, STRINGS[10]);
		
		nameField = new JTextField();
		// The name field starts with the item's name; choosing a source in the item combo later
		// replaces it with the source's name.
		this.nameField.setText(this.item!=null? this.item.getName() : "");
		nameField.setColumns(10);
		this.toolbarPanel.add(nameField, STRINGS[17]);
	}
	
	/**
	 * Builds the UI using row-building methods.
	 */
	private void buildRows()
	{
		// Fills the toolbar in this order, so the name comes first, then the source row, then the
		// group row.
		buildNameField();
		buildItemRow();
		buildGroupRow();
	}
	
	/**
	 * Builds the detail rows with the given enabled state.
	 */
	private void setControlsEnabled(boolean b)
	{
		// Rows are added to the details panel in this order: unit, linked groups, coordinates,
		// source and part.
		buildUnitRow(b);
		buildGroupsCheckRow(b);
		buildCoordinateRow(b);
		buildSourceRow(b);
	}
	
	/**
	 * Builds the source row.
	 */
	private void buildSourceRow(boolean b)
	{
		JLabel sourceLabel = new JLabel(STRINGS[14]);
		sourceLabel.setEnabled(b);
		this.detailsPanel.add(sourceLabel, STRINGS[3]);
		
		// update part combo
		this.buildPartCombo(b);
		
		// button acting on the node of the selected source
		JButton sourceButton = new JButton(STRINGS[82]);
		// The later setEnabled(b) overrides this call, so the button's state follows b.
		sourceButton.setEnabled(true);
		// Looks up the entry by the combo's current text rather than using selectedEntry, then
		// opens an editor on its node.
		sourceButton.addActionListener(e -> {
			String name = (String) itemCombo.getSelectedItem();
			DataSource entry = itemsByName.get(name);
			Node4 node = FormUtils.asNode(entry);
			documentSource.getController().openEditor(node, editorContext);
		});
		sourceButton.setEnabled(b);
		this.detailsPanel.add(sourceButton, STRINGS[27]);
	}
	
	/**
	 * Builds the unit control row.
	 */
	private void buildUnitRow(boolean b)
	{
		JLabel unitLabel = new JLabel(STRINGS[64]);
		unitLabel.setEnabled(b);
		this.detailsPanel.add(unitLabel, STRINGS[69]);

		valueField = new JTextField();
		valueField.setEnabled(b);
		this.detailsPanel.add(valueField, STRINGS[49]);
		valueField.setColumns(10);
		valueField.setText("");

		// The combo holds the TimeUnit2 constants themselves, so populateFromItem can select a
		// unit directly and saveToItem can cast the selection back.
		unitCombo = new JComboBox<TimeUnit2>(TimeUnit2.values());
		unitCombo.setEnabled(b);
		this.detailsPanel.add(unitCombo, STRINGS[21]);
	}
	
	/**
	 * Builds the item row.
	 */
	private void buildItemRow()
	{
		JLabel itemLabel = new JLabel(STRINGS[60]);
		this.toolbarPanel.add(itemLabel, STRINGS[20]);

		// build the item dropdown
		buildItemCombo();

		// the button resetting the transform of the selected source
		JButton xformButton = new JButton(STRINGS[52]);
		// Resets the selected source to an identity transform using the config captured for its
		// id, then refreshes it in the controller's active view; a Node4 is also updated in the
		// controller, and with no active view nothing is placed.
		xformButton.addActionListener(e -> {
            ConfigStore config = transformsById.get(selectedEntry.getId());
            Matrix4Store identity = new Matrix4Store();
            identity.setIdentity();
            selectedEntry.applyTransform(identity, config, true, true, true, true);
            if (selectedEntry instanceof Node4) {
                Node4 node = (Node4) selectedEntry;
                documentSource.getController().update((SceneObject) node);
                if (documentSource.getController().getActiveView() == null) {
                    return;
                }
                documentSource.getController().place(node, documentSource.getController().getActiveView(), null);
                return;
            }
            if (selectedEntry instanceof Archive) {
                Archive archive = (Archive) selectedEntry;
                if (documentSource.getController().getActiveView() == null) {
                    return;
                }
                documentSource.getController().place(archive, documentSource.getController().getActiveView());
            }
        });
		this.toolbarPanel.add(xformButton, STRINGS[68]);
	}
	
	/**
	 * Builds the groups-check row.
	 * @param b the enabled state
	 */
	private void buildGroupsCheckRow(boolean b)
	{
		// cancel if no groups
		if(this.item.getLinks().size()==0) return;
		
		// After the early return the item has at least one link, so the check box starts selected
		// and the button starts enabled.
		groupsCheck = new JCheckBox(STRINGS[71]);
		
		// build the groups jbutton
		JButton groupsButton = new JButton(STRINGS[11]);
		
		// set components enabled if at least one group linked
		groupsButton.setEnabled(false);
		if(! this.item.getLinks().isEmpty())
		{
			groupsButton.setEnabled(true);
			groupsCheck.setSelected(true);
		}
		
		// listener for check box
		groupsCheck.addActionListener(e -> {
            boolean enable = ((JCheckBox) e.getSource()).isSelected();
            groupsButton.setEnabled(enable);
        });
		
		// add components
		groupsCheck.setEnabled(b);
		this.detailsPanel.add(groupsCheck, STRINGS[74]);
		// Shows the link dialog built in the constructor and sizes it to its contents.
		groupsButton.addActionListener(e -> {
            groupDialog.setVisible(true);
            groupDialog.pack();
        });
		this.detailsPanel.add(groupsButton, STRINGS[40]);
	}
	
	/**
	 * Builds the coordinate row.
	 */
	private void buildCoordinateRow(boolean b)
	{
		JLabel coordinatesLabel = new JLabel(STRINGS[79]);
		coordinatesLabel.setEnabled(b);
		this.detailsPanel.add(coordinatesLabel, STRINGS[38]);

		// build the fields
		buildCoordinateFields(b);

		// the button applying the entered position to the selected source
		JButton panelToggle = new JButton(STRINGS[43]);
		// Converts the current display position to model space, keeps the rotation and scale found
		// in the source's settings, and applies the result to the selected source. Unlike
		// saveToItem, it does not subtract the offset first.
		panelToggle.addActionListener(e -> {
            Project2 converter = AppContext4.getInstance().getProject();
            PointD3 translation = converter.fromDisplayCoordinates(position.x, position.y, position.z, true);
            Matrix4 matrix = new Matrix4();
            matrix.setIdentity();
            matrix.m03 = (float) translation.x;
            matrix.m13 = (float) translation.y;
            matrix.m23 = (float) translation.z;
            ConfigStore config = selectedEntry.getConfig();
            Matrix4 settings = FormUtils.findSettings(config, selectedEntry);
            Matrix3 rotation = new Matrix3();
            settings.getRotationScale(rotation);
            matrix.setRotation(rotation);
            // The first flag is false here, while the reset button and refreshTransforms pass
            // true.
            selectedEntry.applyTransform(new Matrix4Store(matrix), config, false, true, true, true);
            
            if(selectedEntry instanceof Node4){			
                Node4 node = (Node4) selectedEntry;

				documentSource.getController().update((SceneObject) node);
				// Unlike the reset button, placement here goes through the selection state, and it
				// stops without placing when there is no active view.
				if(selectionState.getActiveView()==null) return;
				
				selectionState.place(node, selectionState.getActiveView(), null);
				return;
			}
			if(selectedEntry instanceof Archive)			
			{
				Archive archive = (Archive) selectedEntry;
				if(selectionState.getActiveView()==null) return;
				selectionState.place(archive, selectionState.getActiveView(), null);
			}
		});
		panelToggle.setEnabled(b);
		this.detailsPanel.add(panelToggle, STRINGS[26]);
	}
	
	/**
	 * Builds the coordinate fields.
	 * @param b the enabled state
	 */
	private void buildCoordinateFields(boolean b)
	{
		// X
		xField = new JTextField();
		xField.setEnabled(b);
		this.detailsPanel.add(xField, STRINGS[80]);
		xField.setColumns(10);
		// At build time selectedEntry is the item combo's first source; populateFromItem
		// overwrites this text afterwards.
		xField.setText(selectedEntry != null ? FormUtils.truncateToThousandths(position.x) + "" : "");
		// Each edit parses the text into position.x and recomputes the delta; for example, typing
		// 12.5 with offset.x 10 gives delta.x 2.5. If the text does not parse, parseFloat throws
		// before position.x is assigned.
		javax.swing.event.ChangeListener xListener = e -> {
            position.x = Float.parseFloat(xField.getText());
            delta.x = position.x - offset.x;
            xLabel.setText(STRINGS[76] + (delta.x >= 0? STRINGS[81] : "") + FormUtils.truncateToThousandths(delta.x) + "" + "");
        };
		UiStyles.addTextChangeListener(xField, xListener);

		xLabel = new JLabel(STRINGS[33] + (delta.x >= 0 ? STRINGS[81] : "") + FormUtils.truncateToThousandths(delta.x) + "" + "");
		xLabel.setEnabled(b);
		this.detailsPanel.add(xLabel, STRINGS[34]);

		// Y
		yField = new JTextField();
		yField.setEnabled(b);
		this.detailsPanel.add(yField, STRINGS[65]);
		yField.setColumns(10);
		yField.setText(selectedEntry != null ? FormUtils.truncateToThousandths(position.y) + "" : "");
		javax.swing.event.ChangeListener yListener = e -> {
            position.y = Float.parseFloat(yField.getText());
            delta.y = position.y - offset.y;
            yLabel.setText(STRINGS[47] + (delta.y >= 0? STRINGS[53] : "") + FormUtils.truncateToThousandths(delta.y) + "" + "");
        };
		UiStyles.addTextChangeListener(yField, yListener);

		yLabel = new JLabel(STRINGS[73] + (delta.y >= 0 ? STRINGS[81] : "") + FormUtils.truncateToThousandths(delta.y) + "" + "");
		yLabel.setEnabled(b);
		this.detailsPanel.add(yLabel, STRINGS[56]);

		// Z
		zField = new JTextField();
		zField.setEnabled(b);
		this.detailsPanel.add(zField, STRINGS[63]);
		zField.setColumns(10);
		zField.setText(selectedEntry != null ? FormUtils.truncateToThousandths(position.z) + "" : "");
		javax.swing.event.ChangeListener zListener = e -> {
            position.z = Float.parseFloat(zField.getText());
            delta.z = position.z - offset.z;
            zLabel.setText(STRINGS[8] + (delta.z >= 0? STRINGS[81] : "") + FormUtils.truncateToThousandths(delta.z) + "" + "");
        };
		UiStyles.addTextChangeListener(zField, zListener);

		zLabel = new JLabel(STRINGS[24] + (delta.z >= 0 ? STRINGS[81] : "") + FormUtils.truncateToThousandths(delta.z) + "" + "");
		zLabel.setEnabled(b);
		this.detailsPanel.add(zLabel, STRINGS[1]);
	}

	/**
	 * Builds the group row.
	 */
	private void buildGroupRow() {
		JLabel clipLabel = new JLabel(STRINGS[28]);
		this.toolbarPanel.add(clipLabel, STRINGS[25]);

		// the group widgets
		buildGroupCombo();
		JButton groupsButton = new JButton(STRINGS[48]);
		// Opens a new table window for whichever group is selected at the moment of the click.
		groupsButton.addActionListener(e -> new ItemTableFrame(documentSource, selectedGroup).setVisible(true));
		toolbarPanel.add(groupsButton, STRINGS[55]);
	}

	/**
	 * Build the part selection combo box
	 */
	private void buildPartCombo (boolean enabled) {

		Node4 node = null;
		// Parts come from the node behind the selected source; with no node or no parts the combo
		// is created empty.
		node = FormUtils.asNode(selectedEntry);
		List<Record2> parts = node != null ? node.getParts() : null;
				
		/** the components selection box */
		String[] parnames = null;
		if(parts!=null)
		{
			parnames = new String[parts.size()];
			for(int i=0; i<parts.size(); i++)
			{
				Record2 part = parts.get(i);	
				parnames[i] = part.getName();
				// Entries are only added here; the item combo listener and handleModelEvent clear
				// the map before refilling it.
				partsByName.put(part.getName(), part);
			}
		}
		if(parnames!=null && parnames.length>0)
		{
			partCombo = new JComboBox<String>(parnames);
		}
		else
		{
			partCombo = new JComboBox<String>();
		}
		partCombo.setEnabled(enabled);
		
		this.detailsPanel.add(partCombo, STRINGS[67]);
	}
	
	/**
	 * Builds the group combo.
	 */
	private void buildGroupCombo()
	{
		/** the components selection box */
		
		ArrayList<DataItem> groups = documentSource.getGroups();
		String[] groupNames = null;
		if(groups!=null)
		{
			groupNames = new String[groups.size()];
			for(int i=0; i<groups.size(); i++)
			{
				DataItem group = groups.get(i);	
				groupNames[i] = group.getName();
				groupsByName.put(group.getName(), group);
			}
		}
		
		if(groupNames!=null && groupNames.length>0)
			groupCombo = new JComboBox<String>(groupNames);
		else
			groupCombo = new JComboBox<String>();
		
		// The initial group is the combo's first name, or null when the document has no groups.
		String gname = (String) groupCombo.getSelectedItem();
		this.selectedGroup = groupsByName.get(gname);
		// Keeps selectedGroup in step with the combo so saveToItem and the group table button use
		// the current choice.
		groupCombo.addActionListener(e -> {
            String gname1 = (String) groupCombo.getSelectedItem();
            selectedGroup = groupsByName.get(gname1);
        });
		toolbarPanel.add(groupCombo, STRINGS[59]);
	}
	
	/**
	 * Fills the item combo and both source maps from the document's sources, selects the first
	 * source, and adds a listener that retargets the name, position fields and part list whenever
	 * the selection changes.
	 */
	private void buildItemCombo()
	{
		/** the components selection box */		
		itemList = documentSource.getSources();
		String[] options = null;
		if(itemList!=null)
		{
			options = new String[itemList.size()];
			for(int i=0; i<itemList.size(); i++)
			{
				DataSource source = itemList.get(i);
				options[i] = source.getName();
				itemsByName.put(source.getName(), source);
				transformsById.put(source.getId(), source.getConfig());
			}
		}
		
		if(options!=null && options.length>0)
			itemCombo = new JComboBox<String>(options);
		else
			itemCombo = new JComboBox<String>();
		
		/** the component selection box */
		
		this.toolbarPanel.add(itemCombo, STRINGS[51]);

		// save a reference to the selected entry
		String selected = (String) itemCombo.getSelectedItem();			
		// The combo's initial selection is its first name, or null when there are no sources.
		this.selectedEntry = itemsByName.get(selected);
		
		this.itemCombo.addActionListener(e -> {
            /** get selected entry */
			String selected1 = (String) itemCombo.getSelectedItem();  

	    	/** update selected entry name */
	        selectedEntry = itemsByName.get(selected1);
	        // Choosing a source replaces the name field with that source's name.
	        nameField.setText(selectedEntry!=null? selectedEntry.getName() : "");
	        
	        /** update selected entry transforms */
	        Matrix4 matrix = selectedEntry.getMatrix();
	        Project2 converter = AppContext4.getInstance().getProject();
	        // A source without a matrix leaves position as it was, so the fields then show the
	        // previous values.
	        if(matrix!=null) 
	        {
	        	position = converter.toDisplayCoordinates(matrix.getM03(), matrix.getM13(), matrix.getM23(), true);
	        }
	        xField.setText(selectedEntry!=null? FormUtils.truncateToThousandths(position.x) + "" : "");
	        yField.setText(selectedEntry!=null? FormUtils.truncateToThousandths(position.y) + "" : "");
	        zField.setText(selectedEntry!=null? FormUtils.truncateToThousandths(position.z) + "" : "");
	        
			
			/** the components selection box */
			Node4 node = null;
			node = FormUtils.asNode(selectedEntry);
			List<Record2> parts = node != null ? node.getParts() : null;
					
			String[] parnames = new String[0];
			// The part map is cleared before refilling so parts of the previous source cannot be
			// matched when saving.
			partsByName.clear();
			if(parts!=null)
			{
				parnames = new String[parts.size()];
				for(int i=0; i<parts.size(); i++)
				{
					Record2 part = parts.get(i);	
					parnames[i] = part.getName();
					partsByName.put(part.getName(), part);
				}
			}
			partCombo.setModel(new DefaultComboBoxModel<String>(parnames));
        });
	}

	/**
	 * Returns the descriptive text of this panel.
	 * 
	 * @return the text
	 */
	public String getSummaryText()
	{
		// The summary is built by appending fixed table entries in a set order, some of them more
		// than once, with the title placed between two of them.
		String title = STRINGS[41];
		String summary = STRINGS[31];
		summary += STRINGS[61];
		if(title!=null) summary += STRINGS[50] + title + STRINGS[78];

		summary += STRINGS[6];
		summary += STRINGS[39];
		summary += STRINGS[7];
		summary += STRINGS[16];
		summary += STRINGS[58];
		summary += STRINGS[9];
		summary += STRINGS[35];
		summary += STRINGS[42];
		summary += STRINGS[66];
		summary += STRINGS[54];
		summary += STRINGS[46];
		summary += STRINGS[42];
		summary += STRINGS[62];
		summary += STRINGS[2];
		summary += STRINGS[4];
		summary += STRINGS[42];
		summary += STRINGS[36];
		summary += STRINGS[75];
		summary += STRINGS[42];
		summary += STRINGS[5];

		return summary + STRINGS[72];
	}

	/**
	 * Resets the transforms of all listed sources.
	 */
	public void refreshTransforms()
	{
		// Applies an identity transform to each source in the last-built list, using the config
		// stored for its id when the combo was built.
		for(int iter=0; iter<itemList.size(); iter++)
		{
			/** get item */
			DataSource source = itemList.get(iter);
			/** get properties */	
			ConfigStore config = transformsById.get(source.getId());
		    Matrix4Store identity = new Matrix4Store();
		    identity.setIdentity();
		    source.applyTransform(identity, config, true, true, true, true);
		}
	}
	
	/**
	 * Refreshes the item combo.
	 */
	private void refreshItemCombo()
	{
		itemList = documentSource.getSources();
		String[] options = null;
		// Both maps are cleared before refilling so sources removed from the document no longer
		// resolve.
		itemsByName.clear();
		transformsById.clear();
		if(itemList!=null)
		{
			options = new String[itemList.size()];
			for(int i=0; i<itemList.size(); i++)
			{
				DataSource source = itemList.get(i);
				options[i] = source.getName();
				itemsByName.put(source.getName(), source);
				transformsById.put(source.getId(), source.getConfig());
			}
		}
		
		// The previous choice is captured before the model is replaced and then reselected by
		// name.
		String sel = (String) itemCombo.getSelectedItem();
		itemCombo.setModel(new DefaultComboBoxModel<String>(options));
		itemCombo.setSelectedItem(sel);
	}
	
	/**
	 * Refreshes the group combo.
	 */
	private void refreshGroupCombo()
	{
		ArrayList<DataItem> groups = documentSource.getGroups();
		String[] groupNames = null;
		// Clearing first keeps removed groups out of the map; the previous selection is then
		// reselected by name.
		groupsByName.clear();
		if(groups!=null)
		{
			groupNames = new String[groups.size()];
			for(int i=0; i<groups.size(); i++)
			{
				DataItem group = groups.get(i);	
				groupNames[i] = group.getName();
				groupsByName.put(group.getName(), group);
			}
		}
		
		String sel = (String) groupCombo.getSelectedItem();
		groupCombo.setModel(new DefaultComboBoxModel<String>(groupNames));
		groupCombo.setSelectedItem(sel);;
	}

	/**
	 * Saves edits to the source item.
	 */
	public void saveEdits()
	{	
		// Writes the panel's values into the item passed to the constructor.
		saveToItem(this.item);
	}
	
	/**
	 * Saves this source's data to the specified item.
	 * 
	 * @param item the item to save to
	 */
	public void saveToItem(SceneNode2 item)
	{
		/** get offset value and unit */
		double amount = Double.parseDouble(valueField.getText());
		// All text fields are parsed before any item setter runs, so invalid input throws a
		// NumberFormatException and leaves the item unchanged.
		TimeUnit2 unit = (TimeUnit2) unitCombo.getSelectedItem();

		/** get calculated offset */
		long ticks = (long) TimeUnit2.toBaseUnits(amount, unit);
		
		float x = Float.parseFloat(xField.getText());
		float y = Float.parseFloat(yField.getText());
		float z = Float.parseFloat(zField.getText());
		
		/** update item positioning */
		Project2 converter = AppContext4.getInstance().getProject();
		// The stored translation is relative to the offset; for example, x 12.5 with offset.x 10
		// becomes a display value of 2.5, which is then converted to model space.
		PointD3 translation = converter.fromDisplayCoordinates(x-offset.x, y-offset.y, z-offset.z, true);	
		Matrix4 matrix = new Matrix4();
		matrix.setIdentity();
		matrix.m03 = (float) translation.x;
		matrix.m13 = (float) translation.y;
		matrix.m23 = (float) translation.z;
		
		/** update label style */
		String partname = (String) partCombo.getSelectedItem();
		Record2 part = partsByName.get(partname);

		/** update item properties */
		item.setName(nameField.getText());
		item.setAttachment(selectedEntry);
		item.setClip(selectedGroup);
		item.setOffset(ticks);
		item.setTransform(matrix);
		PointF3 partPosition = new PointF3();
		// With no part selected, the label offset is (0,0,0) and the label style is set to null.
		if(part!=null)
			partPosition = new PointF3(part.getPosition());
		item.setLabelOffset(new PointD3(partPosition.x, partPosition.y, partPosition.z));
		item.setLabelStyle(part);
		item.setConfig(transformsById.get(selectedEntry.getId()));
		// The base position comes from this panel's own item, even when a different item is passed
		// in.
		item.setTranslation(selectedEntry.resolvePosition(this.item.getBasePosition()));

		/** update linked groups */
		if(groupsCheck!=null) if(groupsCheck.isSelected())
		{
			/** local variables */
			ArrayList<SceneNode2> nodes = groupDialog.getLinkedEntries();
			
			/** remove deselected links */
			for(DataRecord link : item.getLinks()) if(! nodes.contains(link))
			{
				link.detachFrom(item);
				item.removeLink(link);
			}
			
			/** add selected links */
			for(SceneNode2 node : nodes) if(! item.getLinks().contains(node))
			{
				item.addLink((DataRecord) node);
				node.attachTo(item);
			}
			item.updateLinks();
		}

		/** refresh document */
		if(item!=null) documentSource.refresh((Booking) item.getBody());
	}

	/**
	 * Updates the position fields when the node of the selected entry changed.
	 */
	@Override
	public void handleW(PropertyHolderX e)
	{

		// Event values are fetched by key; only the node is compared with the selection.
		Document3 source = (Document3) e.get(STRINGS[13]);	
		Node4 node = (Node4) e.get(STRINGS[0]);
		
		// the selected entry is the source of this event
		if(selectedEntry == node)
		{
			Matrix4 matrix = selectedEntry.getMatrix();
			Project2 converter = AppContext4.getInstance().getProject();
			position = converter.toDisplayCoordinates(matrix.getM03(), matrix.getM13(), matrix.getM23(), true);
			xField.setText(FormUtils.truncateToThousandths(position.x) + "");
			yField.setText(FormUtils.truncateToThousandths(position.y) + "");
			zField.setText(FormUtils.truncateToThousandths(position.z) + "");
		}
	}

	/**
	 * These interface handlers ignore their events; only handleW, handleF, handleH, handleI,
	 * handleL, onExpanded and handleModelEvent act.
	 */
	@Override
	public void handleA(PropertyHolderX e) { }

	@Override
	public void handleB(PropertyHolderX e) { }

	@Override
	public void handleC(PropertyHolderX e) { }

	@Override
	public void handleD(PropertyHolderX e) { }

	@Override
	public void handleE(PropertyHolderX e) { }

	@Override
	public void handleK(PropertyHolderX e) { }

	@Override
	public void handleM(PropertyHolderX e) { }

	@Override
	public void handleN(PropertyHolderX e) { }

	@Override
	public void handleO(PropertyHolderX e) { }

	@Override
	public void handleP(PropertyHolderX e) { }

	@Override
	public void handleQ(PropertyHolderX e) { }

	/**
	 * Rebuilding from the document also drops groups that no longer exist from the group map.
	 */
	@Override
	public void handleF(PropertyHolderX e) {
		// refresh group comboBox
		refreshGroupCombo();
	}

	@Override
	public void handleG(PropertyHolderX e) { }

	@Override
	public void handleH(PropertyHolderX e) {
		// refresh group comboBox
		refreshGroupCombo();
	}

	/**
	 * Rebuilding refills both source maps, so transform configs captured earlier are replaced as
	 * well.
	 */
	@Override
	public void handleI(PropertyHolderX e) {
		// refresh item comboBox
		refreshItemCombo();
	}

	@Override
	public void handleJ(PropertyHolderX e) { }

	@Override
	public void handleL(PropertyHolderX e) {
		// refresh item comboBox
		refreshItemCombo();
	}

	@Override
	public void handleR(PropertyHolderX e) { }

	@Override
	public void handleS(PropertyHolderX e) { }

	@Override
	public void handleT(PropertyHolderX e) { }

	@Override
	public void handleU(PropertyHolderX e) { }

	@Override
	public void handleV(PropertyHolderX e) { }

	/**
	 * These tree callbacks do nothing; among them only onExpanded reacts.
	 */
	@Override
	public void onDataAdded(ItemRemovedEvent e)
	{
		
	}

	@Override
	public void onDataRemoved(ItemRemovedEvent e)
	{
		
	}

	@Override
	public void onNodeRemoved(ItemRemovedEvent e)
	{
		
	}

	@Override
	public void onNodeChanged(ItemRemovedEvent e)
	{
		
	}

	@Override
	public void onStructureChanged(ItemRemovedEvent e)
	{
		
	}

	@Override
	public void onExpanded(ItemRemovedEvent e)
	{
		// The offset is taken from the event, and the fields show offset plus the unchanged delta;
		// for example, a new offset.x of 20 with delta.x 2.5 shows 22.5.
		offset = (PointD3) e.get(STRINGS[57]);
		xField.setText((FormUtils.truncateToThousandths(offset.x+delta.x) + ""));
		yField.setText((FormUtils.truncateToThousandths(offset.y+delta.y) + ""));
		zField.setText((FormUtils.truncateToThousandths(offset.z+delta.z) + ""));
	}

	@Override
	public void handleModelEvent(ModelEvent3 e) {
		// Only SPECIFIC_DATA_MODIFIED is handled; every other event type is ignored.
		switch(e.getType())
		{
		case SPECIFIC_DATA_MODIFIED:
		{
			Element2 src = e.getSource();
			
			/** update the components listed in the component selection box */
			List<Record2> parts = null;
			
			// The parts come from the selected node, or from the archive's node; with no event
			// source, or a selection of another type, the part combo is emptied.
			if(selectedEntry instanceof Node4)
			{
				Node4 node = (Node4) selectedEntry;
				parts = src!=null? node.getParts() : null;
			}
			else if(selectedEntry instanceof Archive)
			{
				Archive archive = (Archive) selectedEntry;
				Node4 node = archive.getNode();
				parts = src!=null? node.getParts() : null;
			}
					
			String[] parnames = new String[0];
			partsByName.clear();
			if(parts!=null)
			{
				parnames = new String[parts.size()];
				for(int i=0; i<parts.size(); i++)
				{
					Record2 part = parts.get(i);	
					parnames[i] = part.getName();
					partsByName.put(part.getName(), part);
				}
			}
			// Replacing the model swaps the combo's entries without rebuilding the component or
			// moving it in the layout.
			partCombo.setModel(new DefaultComboBoxModel<String>(parnames));
			
		}
		break;
		
		default:
		break;
		}
	}

}
