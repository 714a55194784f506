/*
 * Builds an always-on-top Swing window for recording a sequence of placement steps into a DataItem
 * group, using the objects of a Document3. Picking an object in the combo box records its
 * translation and rotation angles as the reference pose in origin and lastAngles. Each Add press
 * then stores an ItemProperty holding the offset and rotation change from that pose, adds a
 * matching table row, and moves the reference pose to the new object. OK and Cancel both call
 * resetTransforms, which reapplies each object's stored config with an identity local matrix, and
 * then hide the window.
 */
package unnamed;

import app.math.Vec3f;
import app.math.Vec3d;
import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class PlacementFrame extends JFrame implements KeyHandler, MouseListener 
{
	private JPanel contentPanel;
	private JTextField valueField;
	JTable table;
	Document3 document = null;
	private DefaultTableModel tableModel;
	Booking viewer;

	private ArrayList<DataSource> objects;

	/**
	 * Reference position that the next added step is measured from; set by combo selection and
	 * moved forward after each Add.
	 */
	private Vec3f origin = new Vec3f();
	/**
	 * Rotation angles in radians at the reference pose, indexed the same way as the arrays
	 * returned by ArrayUtils.anglesOf.
	 */
	private double lastAngles[] = new double[3];
	HashMap<String, DataSource> objectsByName = new HashMap<String, DataSource>();
	/**
	 * ConfigStore of each object, keyed by name and captured in the constructor, so
	 * resetTransforms can reapply it later.
	 */
	private HashMap<String, ConfigStore> matricesByName = new HashMap<String, ConfigStore>();
	HashMap<String, DataItem> groupsByName = new HashMap<String, DataItem>();

	private JTextField noteField;

	DataItem group = null;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) 
	{
		EventQueue.invokeLater(new PassiveTask());
	}
	
	/**
	 * getTopItems and getItemList both return document.getGroups(), so both throw when document is
	 * null.
	 */
	public Document3 getDocument() 
	{
		return document;
	}

	public void setDocument(Document3 document)
	{
		this.document = document;
	}

	public HashMap<String, DataSource> getObjectsByName() 
	{
		return objectsByName;
	}

	public HashMap<String, DataItem> getGroupsByName() 
	{
		return groupsByName;
	}

	public ArrayList<DataItem> getTopItems() 
	{
		return document.getGroups();
	}

	public ArrayList<DataItem> getItemList() 
	{
		return document.getGroups();
	}

	/**
	 * Create the frame.
	 */
	public PlacementFrame(Document3 document, DataItem group) 
	{
		final String[] tableCopy = ItemTableFrame.getStringTable();

		setTitle(strings[4]);

		this.document = document;

		this.group = group;
		// With no group given, a new one is numbered one past the current group count; with 2
		// existing groups it gets number 3 and a name ending in 3.
		if(this.group == null) 
		{
			String name = strings[19] + ((getItemList() != null ? getItemList().size() : 0) + 1);
			this.group = new DataItem(document, (getItemList() != null ? getItemList().size() : 0) + 1, name);
		}

		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", strings[22], strings[7]));
		this.addWindowFocusListener(new TableFocusListener(this, document));

		JPanel sectionPanel = new JPanel();
		contentPanel.add(sectionPanel, strings[42]);
		sectionPanel.setLayout(new MigLayout("", strings[50], strings[34]));

		objects = null;
		// Objects stay null without a document, so the combo box is left empty.
		if (document != null) 
		{
			objects = document.getObjects();
		}

		sectionPanel.add(new JLabel(strings[47]), strings[17]);

		final JTextField groupField = new JTextField();
		groupField.setText(this.group.getName());
		groupField.setColumns(10);
		sectionPanel.add(groupField, strings[11]);

		String objectNames[] = null;

		// Fills the name array in list order and indexes every object and its config by name; on
		// duplicate names the later object replaces the earlier one in both maps.
		if (objects != null) 
		{
			objectNames = new String[objects.size()];
			int index = 0;
			boolean gotoSkip = tableCopy == null ? false : true;
			for(;;) 
			{
				if (gotoSkip || index < objects.size()) 
				{
					gotoSkip = false;
				}
				else 
				{
					break;
				}
				final DataSource object = objects.get(index);
				objectNames[index] = object.getName();
				objectsByName.put(object.getName(), object);
				matricesByName.put(object.getName(), object.getConfig());
				++index;
			}
		}

		JComboBox box;
		// The name-filled combo is kept only when names exist and the string table is null;
		// otherwise an empty combo replaces it.
		boxSetup:
		{
			if(objectNames != null && objectNames.length > 0) 
			{ 
				box = new JComboBox<String>(objectNames); 
				if (tableCopy == null) 
				{
					break boxSetup;
				}
			}
			box = new JComboBox<String>(); 
		}
		final JComboBox attachBox = box;

		// Selecting an object makes its current pose the reference. For an Archive, computeAngles
		// takes the angles from its camera; otherwise the object's own matrix supplies both the
		// translation column and the angles.
		box.addActionListener(event -> 
		{
			String[] stringTable1 = ItemTableFrame.getStringTable();
			final String name = (String) attachBox.getSelectedItem();
			final DataSource object = objectsByName.get(name);

			if (object instanceof Archive) 
			{
				lastAngles = computeAngles(object, origin);
				if (stringTable1 == null) 
				{
					return;
				}
			}

			Matrix4 s = object.getMatrix();
			origin.set(s.m03, s.m13, s.m23);

			Matrix4Store m = new Matrix4Store(s);
			lastAngles = ArrayUtils.anglesOf(m);
		});

		sectionPanel.add(new JLabel(strings[12]), strings[25]);
		sectionPanel.add(box, strings[21]);

		JButton editButton = new JButton(strings[20]);
		final JComboBox editBox = box;

		// A Node4 is removed from the editor and reattached under the editor's current selection;
		// if nothing is selected it stays removed. An Archive is attached to the selection only
		// when one exists.
		editButton.addActionListener(event -> 
		{
			String name = (String) editBox.getSelectedItem();
			DataSource object = objectsByName.get(name);

			String[] stringTable1 = ItemTableFrame.getStringTable();
			ConfigStore config = new ConfigStore();

			if (object instanceof Node4) 
			{
				this.document.getEditor().removeItem((SceneObject) object);
				if (this.document.getEditor().getSelected() == null) 
				{
					return;
				}
				this.document.getEditor().attachNode((Node4) object, this.document.getEditor().getSelected(), null);
				if (stringTable1 == null) 
				{
					return;
				}
			}

			if (object instanceof Archive) 
			{
				config.set(strings[53], object);
				if (this.document.getEditor().getSelected() != null) 
				{
					this.document.getEditor().attachArchive((Archive) object, this.document.getEditor().getSelected());
				}
			}
		});

		sectionPanel.add(editButton, strings[43]);
		JButton infoButton = new JButton(strings[0]);
		final JComboBox infoBox = box;
		infoButton.addActionListener(event ->  showObjectInfo(infoBox));
		sectionPanel.add(infoButton, strings[32]);
		sectionPanel.add(new JLabel(strings[55]), strings[30]);

		String axisList[] = { "", "", ""};
		JComboBox axisBox = new JComboBox<String>(axisList);
		sectionPanel.add(axisBox, strings[27]);
		sectionPanel.add(new JLabel(strings[57]), strings[56]);

		valueField = new JTextField();
		sectionPanel.add(valueField, strings[10]);
		valueField.setColumns(10);
		valueField.setText("");

		JComboBox unitBox = new JComboBox<Object>(TimeUnit2.values());
		sectionPanel.add(unitBox, strings[3]);
		sectionPanel.add(new JLabel(strings[26]), strings[59]);

		noteField = new JTextField();
		sectionPanel.add(noteField, strings[40]);
		noteField.setColumns(10);

		JButton addButton = new JButton(strings[16]);
		final JComboBox addBox = box;
		// Records one step. The position is the object's translation minus origin, so with origin
		// (1,2,3) and the object at (4,2,3) the item stores (3,0,0), after which origin becomes
		// (4,2,3).
		addButton.addActionListener(event ->
		{
			int rowCount = tableModel.getRowCount();
			String name = (String) addBox.getSelectedItem();
			DataSource object = objectsByName.get(name);

			String[] stringTable1 = ItemTableFrame.getStringTable();
			double angles[] = new double[3];
			Vec3f vector = new Vec3f();

			angleCheck:
			{
				if (object instanceof Archive) 
				{
					angles = computeAngles(object, vector);
					if (stringTable1 == null) 
					{
						break angleCheck;
					}
				}

				Matrix4 s = object.getMatrix();
				vector.set(s.m03, s.m13, s.m23);
				Matrix4Store m = new Matrix4Store(s);
				angles = ArrayUtils.anglesOf(m);
			}

			// Double.parseDouble throws NumberFormatException on an empty or non-numeric field, so
			// no row is added until a number is entered.
			double value = Double.parseDouble(valueField.getText());
			TimeUnit2 unit = (TimeUnit2) unitBox.getSelectedItem();
			// The entered value is converted through TimeUnit2.convert with the selected unit and
			// truncated to a long.
			long duration = (long) TimeUnit2.convert(Double.valueOf(value), unit);
			String note = noteField.getText();

			String axis = (String) axisBox.getSelectedItem();
			float degrees = 0;

			// The rotation is the change on one axis since the reference pose, in radians, and
			// stays 0 when no branch matches.
			axisCheck:
			{
				if (axis.equalsIgnoreCase(""))
				{
					degrees = (float) ((float) angles[0] - lastAngles[0]);
					if (stringTable1 == null) 
					{
						break axisCheck;
					}
				}

				if (axis.equalsIgnoreCase("")) 
				{
					degrees = (float) ((float) angles[1] - lastAngles[1]);
					if (stringTable1 == null) 
					{
						break axisCheck;
					}
				}

				if(axis.equalsIgnoreCase("")) 
				{
					degrees = (float) ((float) angles[2] - lastAngles[2]);
				}
			}

			Vec3f temp = new Vec3f();
			temp.set(vector.x - origin.x, vector.y - origin.y, vector.z - origin.z);
			// The row index is the table's row count before the add, so rows are numbered 0, 1, 2
			// in the order they are added.
			ItemProperty item = new ItemProperty(rowCount, this.group, temp.x, temp.y, temp.z, degrees, axis, duration, note);
			this.group.addItem(item);

			double x = item.getPosition().x;
			double y = item.getPosition().y;
			double z = item.getPosition().z;

			Object rowData[] = new Object[8];
			rowData[0] = rowCount;
			rowData[1] = x;
			rowData[2] = y;
			rowData[3] = z;
			// Converts the stored radians to degrees for display only; 1.5708 rad shows as about
			// 90.0 while the item keeps radians.
			rowData[4] = degrees * 180.0F / Math.PI;

			rowData[5] = axis;
			rowData[6] = FormUtils.formatDuration(duration);
			rowData[7] = note;

			tableModel.addRow(rowData);
			// Moving the reference pose forward makes the next step relative to this one rather
			// than to the first selection.
			origin.set(vector);
			lastAngles = angles;
		});

		sectionPanel.add(addButton, strings[18]);

		JScrollPane scrollPane = new JScrollPane();
		contentPanel.add(scrollPane, strings[6]);

		// These eight headers match the eight slots filled in rowData by both the Add handler and
		// the loader below.
		Object columns[] = { strings[23], strings[37], strings[35], strings[49], strings[2], strings[45], strings[28], strings[33] };
		tableModel = new ReadOnlyItemModel(this, null, columns);

		// Loads rows for an existing group's items; the angle is shown as returned by getAngle,
		// without the degree conversion used in the Add handler.
		if (this.group.getItems().size() > 0) 
		{
			boolean gotoSkip = tableCopy == null ? false : true;
			for (Iterator iterator = this.group.getItems().iterator();;) 
			{
				if (gotoSkip || iterator.hasNext()) 
				{
					gotoSkip = false;
				}
				else 
				{
					break;
				}
				ItemProperty tf = (ItemProperty) iterator.next();
				double x = tf.getPosition().x;
				double y = tf.getPosition().y;
				double z = tf.getPosition().z;
				double degrees = tf.getAngle();
				String axis = tf.getLabel();
				long duration = tf.getDuration();
				String note = tf.getNote();

				Object rowData[] = new Object [8];

				rowData[0] = tf.getRowName();
				rowData[1] = x;
				rowData[2] = y;
				rowData[3] = z;
				rowData[4] = degrees;
				rowData[5] = axis;
				rowData[6] = FormUtils.formatDuration(tf.getDuration());
				rowData[7] = tf.getNote();

				tableModel.addRow(rowData);
			}
		}

		table = new ItemTable(this, tableModel);
		scrollPane.setViewportView(table);
		table.addMouseListener(new TableMouseListener(this));

		JPanel buttonPanel = new JPanel();
		contentPanel.add(buttonPanel, strings[36]);

		JButton okButton = new JButton(strings[52]);

		// Inside this lambda, group is the constructor parameter, not the field. A null parameter
		// means the frame created a new group, which is added to the document when a group list
		// exists.
		okButton.addActionListener(event -> 
		{
			String[] stringTable1 = ItemTableFrame.getStringTable();
			this.group.setName(groupField.getText());
			this.group.refresh();
			if(group == null) 
			{
				if(getItemList() != null) 
				{
					document.addGroup(this.group);
					if (stringTable1 != null) 
					{
						this.document.removeGroup(this.group);
					}
				}
			}
			else 
			{
				this.document.removeGroup(this.group);
			}

			resetTransforms();
			setVisible(false);
		});

		buttonPanel.setLayout(new MigLayout("", strings[44], strings[51]));
		buttonPanel.add(okButton, strings[46]);

		JButton cancelButton = new JButton(strings[48]);
		cancelButton.addActionListener(event -> 
		{
			resetTransforms();
			setVisible(false);
		});

		buttonPanel.add(cancelButton, strings[38]);
		
		// When Counter reports a nonzero count, a fresh four-slot table is installed, changing
		// what ItemTableFrame.getStringTable returns to later callers.
		if (Counter.getCount() != 0) 
		{
			String[] newTable = new String[4];
			ItemTableFrame.setStringTable(newTable);
		}
	}

	/**
	 * Returns rotation angles taken from the Archive's camera transform, while writing the
	 * object's own translation column (m03, m13, m23) into vector. The cast requires an Archive.
	 */
	private double[] computeAngles(DataSource object, Vec3f vector) 
	{
		Matrix4 s = null;
		s = ((Archive) object).getCamera().getTransform();
		Matrix4 t = object.getMatrix();
		vector.set(t.m03, t.m13, t.m23);
		Matrix4Store m = new Matrix4Store(s);
		return ArrayUtils.anglesOf(m);
	}

	/**
	 * Opens a separate window that is disposed on close. It shows the selected object's position
	 * after TransformUtils.flipVector and its angles in degrees, each truncated to thousandths.
	 * For example, 0.7854 rad shows as 45.0.
	 */
	private void showObjectInfo(JComboBox box) 
	{
		String name = (String) box.getSelectedItem();
		final DataSource object = objectsByName.get(name);
		PointD3 origin = new PointD3();
		object.setPosition(origin);

		String[] stringTable = ItemTableFrame.getStringTable();
		double angles[] = new double[3];
		Vec3f vector = new Vec3f();
		angleCheck:
		{
			if (object instanceof Archive) 
			{
				angles = computeAngles(object, vector);
				if (stringTable == null) 
				{
					break angleCheck;
				}
			}

			Matrix4 s = object.getMatrix();
			vector.set(s.m03, s.m13, s.m23);
			Matrix4Store m = new Matrix4Store(s);
			angles = ArrayUtils.anglesOf(m);
		}

		// Only the displayed position is flipped; the angles come straight from computeAngles or
		// the object's matrix.
		Vec3d v = TransformUtils.flipVector(vector.x, vector.y, vector.z);

		JFrame theFrame = new JFrame(strings[5]);
		theFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		theFrame.getContentPane().setLayout(new MigLayout("", strings[41], strings[39]));

		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new MigLayout("", strings[41], strings[9]));
		infoPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[5], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		theFrame.getContentPane().add(infoPanel, strings[8]);

		infoPanel.add(new JLabel(strings[31]), strings[8]);

		JTextField textField = new JTextField();
		textField.setText(String.valueOf(FormUtils.truncateToThousandths(v.x)));
		textField.setColumns(10);
		infoPanel.add(textField, strings[24]);
		textField = new JTextField();
		textField.setText(String.valueOf(FormUtils.truncateToThousandths(v.y)));
		textField.setColumns(10);
		infoPanel.add(textField, strings[13]);
		textField = new JTextField();
		textField.setText(String.valueOf(FormUtils.truncateToThousandths(v.z)));
		textField.setColumns(10);
		infoPanel.add(textField, strings[14]);

		infoPanel.add(new JLabel(strings[54]), strings[29]);

		textField = new JTextField();
		textField.setText(String.valueOf(FormUtils.truncateToThousandths(angles[0] * 180 / Math.PI)));
		textField.setColumns(10);
		infoPanel.add(textField, strings[1]);
		textField = new JTextField();
		textField.setText(String.valueOf(FormUtils.truncateToThousandths(angles[1] * 180 / Math.PI)));
		textField.setColumns(10);
		infoPanel.add(textField, strings[58]);
		textField = new JTextField();
		textField.setText(String.valueOf(FormUtils.truncateToThousandths(angles[2] * 180 / Math.PI)));
		textField.setColumns(10);
		infoPanel.add(textField, strings[15]);

		theFrame.pack();
		theFrame.setVisible(true);
	}

	/**
	 * Runs before the window hides on both OK and Cancel. Each object gets an identity local
	 * matrix combined with the config captured at construction, and all four boolean flags are
	 * passed as true.
	 */
	private void resetTransforms() 
	{
		final String[] tableCopy = ItemTableFrame.getStringTable();
		int index = 0;

		boolean gotoSkip = tableCopy == null ? false : true;
		// Reads objects, so it needs the document that was passed at construction to be non-null.
		for(;;) 
		{
			if (gotoSkip || index < objects.size()) 
			{
				gotoSkip = false;
			}
			else 
			{
				break;
			}
			final DataSource object = objects.get(index);
			ConfigStore config = matricesByName.get(object.getName());
			Matrix4Store local = new Matrix4Store();
			local.setIdentity();
			object.applyTransform(local, config, true, true, true, true);
			++index;
		}
	}

	@Override
	public boolean handleKey(KeyEvent key) 
	{
		int keyCode = key.getKeyCode();
		switch(keyCode) 
		{
			case KeyEvent.VK_CONTROL:
				// has modifier
				return true;
			default:
				return true;
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) 
	{
	}

	@Override
	public void mouseEntered(MouseEvent event) 
	{
	}

	@Override
	public void mouseExited(MouseEvent event) 
	{
	}

	@Override
	public void mousePressed(MouseEvent event) 
	{
	}

	@Override
	public void mouseReleased(MouseEvent event) 
	{
	}

	/**
	 * Filled once by the static block; the constructor and helpers look up titles, labels and
	 * layout constraints by index.
	 */
	private static final String[] strings;

	static 
	{
		// decodes the string table in two passes
		String[] decoded = new String[60];
		int index = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 13;
		int position = -1;
		int salt = 60;
		boolean secondPass = false;
		// Each of the 60 slots starts as an empty string, and the decode loop runs only when data
		// is non-empty.
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		for (;;)
		{
			// Each chunk starts one character past position. After the chunk is read, the
			// character at the new position gives the next chunk's length.
			String chunk = data.substring(++position, position + chunkLength);
			char[] characters = chunk.toCharArray();
			int i = 0;
			do
			{
				int key;
				switch (i % 7)
				{
					case 0:
						key = 75;
						break;
					case 1:
						key = 113;
						break;
					case 2:
						key = 76;
						break;
					case 3:
						key = 77;
						break;
					case 4:
						key = 69;
						break;
					case 5:
						key = 21;
						break;
					default:
						key = 26;
						break;
				}
				// Each character is XORed with the salt combined with one of seven keys, chosen by
				// the character's index modulo 7.
				characters[i] = (char) (characters[i] ^ (salt ^ key));
			}
			while (++i < characters.length);
			decoded[index++] = new String(characters).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			// When the first data string runs out, the loop restarts once with new data, salt and
			// chunk length. Results continue at the same slot index, and the loop stops at the end
			// of the second pass.
			if (secondPass)
			{
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 14;
			position = -1;
			salt = 89;
			secondPass = true;
		}
		strings = decoded;
	}
}
