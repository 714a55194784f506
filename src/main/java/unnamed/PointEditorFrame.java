/*
 * Builds a Swing window for editing one track of 3D points, each with an angle, a unit, a duration
 * and a label. The constructor lays out a form and a table, filling the table from the track's
 * existing items. Each press of the add button parses the form, stores a new ItemProperty on the
 * track and appends the matching row to tableModel. OK writes the name field back, saves the track
 * and passes it to the project. Every label, layout constraint and column name is read from TEXTS,
 * which the static block fills when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import app.math.Vec3d;

public class PointEditorFrame extends JFrame implements KeyHandler, MouseListener {
	private JPanel contentPanel;
	private JTextField trackNameField;
	JTable table;

	private Document3 project = null;
	/**
	 * Built after the columns are mapped; the add button reads its row count, so rows and track
	 * items must stay in step.
	 */
	DefaultTableModel tableModel;

	/**
	 * Never null once the constructor has run, because a null argument is replaced by a fresh
	 * DataItem.
	 */
	DataItem track = null;
	/**
	 * Maps each column header text to its column position; filled by map() before tableModel is
	 * created.
	 */
	HashMap<String, Integer> indexByName = new HashMap<String, Integer>();

	/**
	 * Every entry is unpacked in the static block, so any index up to 90 is valid.
	 */
	private static final String[] TEXTS;

	static {
		// Unpacks the string table: chunks of the packed text, each XOR-ed with a seed and a 7-step key
		String[] decoded = new String[91];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 11;
		int pos = -1;
		int seed = 125;
		boolean secondPart = false;
		java.util.Arrays.fill(decoded, "");
		// Each chunk's length comes from the char right after the previous chunk, so only the
		// first length is fixed. A second pass repeats the walk with its own seed (48) and first
		// length (13), and stops at the end of that text.
		if (packed.length() > 0)
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 7) {
					case 0:
						key = 108;
						break;
					case 1:
						key = 112;
						break;
					case 2:
						key = 93;
						break;
					case 3:
						key = 21;
						break;
					case 4:
						key = 50;
						break;
					case 5:
						key = 116;
						break;
					default:
						key = 78;
						break;
				}
				// Chars are XOR-ed with seed ^ key, and the key repeats every 7 positions.
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 13;
			pos = -1;
			seed = 48;
		}
		TEXTS = decoded;
	}

	public static void main(String[] args) {
		// Queues a NoOpTask on the event dispatch thread and builds no frame itself.
		EventQueue.invokeLater(new NoOpTask());
	}

	public Document3 getProject() {
		return project;
	}

	public void setProject(Document3 project) {
		this.project = project;
	}

	/**
	 * Dereferences project, so it needs a non-null project.
	 */
	public ArrayList<DataItem> getTracks() {
		return this.project.getTrackList();
	}

	/**
	 * Create the frame.
	 */
	public PointEditorFrame(Document3 project, DataItem track) {
		this.project = project;
		this.track = track;
		setAlwaysOnTop(true);

		if (this.track == null) {
			//1 is for add first new Track, next lines is others.
			String mTrackName = TEXTS[61] + (getTracks() != null ? getTracks().size() : 0) + 1;
		    this.track = new DataItem(this.project, (getTracks() != null ? getTracks().size() : 0) + 1, mTrackName);
		}

		// Tests the constructor argument, not the field, so the title reflects whether a track was
		// passed in.
		this.setTitle((track == null ? TEXTS[57] : TEXTS[83]) + TEXTS[2]);
		setBounds(100, 100, 450, 300);
		this.setPreferredSize(new Dimension(500, 700));

		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", TEXTS[33], TEXTS[30]));

		ChartFocusListener mChartFocusListener = new ChartFocusListener(this, this.project);
		addWindowFocusListener(mChartFocusListener);

		// Refreshes the project before any panel is built, and is skipped when no project was
		// given.
		if (this.project != null)
			this.project.refresh();

		JPanel top1Panel = new JPanel();
		top1Panel.setLayout(new MigLayout("", TEXTS[18], TEXTS[7]));
		top1Panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), TEXTS[32], TitledBorder.CENTER, TitledBorder.TOP, null, null));

		JPanel top2Panel = new JPanel();
		top2Panel.setLayout(new MigLayout("", TEXTS[18], TEXTS[64]));
		top2Panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), TEXTS[74], TitledBorder.CENTER, TitledBorder.TOP, null, null));

		contentPanel.add(top1Panel, TEXTS[45]);
		contentPanel.add(top2Panel, TEXTS[85]);

		JLabel trackNameLabel = new JLabel(TEXTS[72]);
		top1Panel.add(trackNameLabel, TEXTS[69]);

		final JTextField nameField = new JTextField();
		nameField.setText(this.track.getName());
		nameField.setColumns(10);
		top1Panel.add(nameField, TEXTS[48]);

		JLabel lx = new JLabel(TEXTS[80]);
		top2Panel.add(lx, TEXTS[69]);

		final JTextField xTextField = new JTextField();
		xTextField.setText("");
		xTextField.setColumns(10);
		top2Panel.add(xTextField, TEXTS[9]);

		final JTextField yTextField = new JTextField();
		yTextField.setText("");
		yTextField.setColumns(10);
		top2Panel.add(yTextField, TEXTS[34]);

		final JTextField zTextField = new JTextField();
		zTextField.setText("");
		zTextField.setColumns(10);
		top2Panel.add(zTextField, TEXTS[77]);

		JLabel lbAngle = new JLabel(TEXTS[89]);
		top2Panel.add(lbAngle, TEXTS[4]);

		final JTextField angleTextField = new JTextField();
		angleTextField.setText("");
		angleTextField.setColumns(10);
		top2Panel.add(angleTextField, TEXTS[63]);

		String[] unitItems = {"","",""};
		final JComboBox ddlUnit = new JComboBox(unitItems);
		top2Panel.add(ddlUnit, TEXTS[87]);

		JLabel lbDuration = new JLabel(TEXTS[8]);
		top2Panel.add(lbDuration, TEXTS[51]);

		final JTextField durationTextField = new JTextField();
		durationTextField.setText("");
		durationTextField.setColumns(10);
		top2Panel.add(durationTextField, TEXTS[67]);

		final JComboBox ddlDurationUnit = new JComboBox(TimeUnit2.values());
		ddlDurationUnit.setSelectedItem(TimeUnit2.SECONDS);
		top2Panel.add(ddlDurationUnit, TEXTS[82]);

		JLabel lbLabel = new JLabel(TEXTS[58]);
		top2Panel.add(lbLabel, TEXTS[52]);

		final JTextField txtLabelField = new JTextField();
		txtLabelField.setText("");
		txtLabelField.setColumns(10);
		top2Panel.add(txtLabelField, TEXTS[38]);

		JButton add2Point = new JButton(TEXTS[46]);

		add2Point.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// the row count stands in for the item id
				int id = tableModel.getRowCount() + 1;

				// Each field must hold a number. Double.parseDouble throws on blank or malformed
				// text, and the method then stops before any item or row is added.
				double g_x = Double.parseDouble(xTextField.getText());
				double g_y = Double.parseDouble(yTextField.getText());
				double g_z = Double.parseDouble(zTextField.getText());

				// position to draw
				Vec3d v =  TransformUtils.flipVectorReverse(g_x, g_y, g_z);

				double g_a = Double.parseDouble(angleTextField.getText());
				//Convert to radian before add to dataitem
            	float angle = (float) (g_a * Math.PI / 180);
				String unit = (String) ddlUnit.getSelectedItem();

				double durVal = Double.parseDouble(durationTextField.getText());
				TimeUnit2 durUnit = (TimeUnit2) ddlDurationUnit.getSelectedItem();
				// The converted value is cast to long, so any fraction is dropped.
				long duration = (long) TimeUnit2.convert(Double.valueOf(durVal), durUnit);

				String label = txtLabelField.getText();
				// the item gets the constructor argument as its owner, but is added to the edited track
				ItemProperty item = new ItemProperty(id, track, (float) v.x, (float) v.y, (float) v.z, angle, unit, duration, label);
				PointEditorFrame.this.track.addItem(item);

				// The row shows the coordinates and angle as typed, not the transformed position
				// stored in the item.
				Object[] row = {id, g_x, g_y, g_z, g_a, unit, FormUtils.formatDuration(duration), label};
				tableModel.addRow(row);

				// Clearing every input and resetting the duration unit to SECONDS readies the form
				// for the next point.
				xTextField.setText("");
				yTextField.setText("");
				zTextField.setText("");
				angleTextField.setText("");
				ddlUnit.setSelectedItem("");
				durationTextField.setText("");
				ddlDurationUnit.setSelectedItem(TimeUnit2.SECONDS);
				txtLabelField.setText("");
			}
		});
		top2Panel.add(add2Point, TEXTS[62]);

		JSeparator separator = new JSeparator();
		top2Panel.add(separator, TEXTS[47]);

		JSeparator separator2 = new JSeparator();
		top2Panel.add(separator2, TEXTS[3]);

		JPanel bottomPanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane();
		bottomPanel.setLayout(new MigLayout("", TEXTS[18], TEXTS[64]));
		bottomPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), TEXTS[35], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		bottomPanel.add(scrollPane, TEXTS[81]);
		contentPanel.add(bottomPanel, TEXTS[78]);

		Object[] columnNames = {TEXTS[10], TEXTS[54], TEXTS[15], TEXTS[43], TEXTS[11], TEXTS[16], TEXTS[19], TEXTS[0]};
		// Must run before the model is built so indexByName matches the column order.
		map(columnNames);
		tableModel = new PropertyTableModel(this, null, columnNames);

		if (this.track.getItems().size() > 0) {
			for (ItemProperty item : this.track.getItems()) {
				// flipVector is the counterpart of the flipVectorReverse used when adding, and the
				// angle goes from radians back to degrees. A loaded row is thus in the same form
				// as a row entered through the form.
				Vec3d v = TransformUtils.flipVector(item.getPosition().x, item.getPosition().y, item.getPosition().z);
				String unit = item.getUnit();
				double angle = item.getAngle();
				angle = angle * 180 / Math.PI;
				Object[] row = {item.getId(), v.x, v.y, v.z, angle, unit, FormUtils.formatDuration(item.getDuration()), item.getLabel()};
				tableModel.addRow(row);
			}
		}

		table = new EditableTable(this, tableModel);
		scrollPane.setViewportView(table);
		// Editing clicks on the table go to AmountEditListener, which is handed this frame.
		table.addMouseListener(new AmountEditListener(this));

		JPanel buttonPane = new JPanel();
		contentPanel.add(buttonPane, TEXTS[12]);

		JButton okButton = new JButton(track == null ? TEXTS[66] : TEXTS[71]);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// track and project are the constructor arguments; track is null while a new one is created
				if (PointEditorFrame.this.track.getItems().size() == 0) {
					if (JOptionPane
							.showConfirmDialog(PointEditorFrame.this, TEXTS[40] + (track == null ? TEXTS[76] : TEXTS[21]) + TEXTS[20], (track == null ? TEXTS[29] : TEXTS[14]) + TEXTS[27],
							JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
						return;
					}
				}

				// The track's name and save() come before any project call, so the project
				// receives the already-saved track.
				PointEditorFrame.this.track.setName(nameField.getText());
				PointEditorFrame.this.track.save();

				// The track is added to the project only when the constructor got no track and the
				// project has a track list. An existing track is just saved again.
				if (track == null) {
					if (getTracks() != null) {
						project.addTrack(PointEditorFrame.this.track);
						PointEditorFrame.this.project.saveTrack(PointEditorFrame.this.track);
					}
				} else {
					PointEditorFrame.this.project.saveTrack(PointEditorFrame.this.track);
				}
				// Hides the frame without disposing it, as Cancel does.
				setVisible(false);
			}
		});

		buttonPane.setLayout(new MigLayout("", TEXTS[65], TEXTS[44]));
		buttonPane.add(okButton, TEXTS[86]);

		JButton cancelButton = new JButton(TEXTS[13]);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		buttonPane.add(cancelButton, TEXTS[42]);

		// The help text built by describe() is attached to a button created through
		// ButtonFactory.keep with a NoOpFrameAction.
		LocalizedText helpText = new LocalizedText(null, describe());
		JButton button_1 = ButtonFactory.keep(null, TEXTS[90], TEXTS[90], TEXTS[90], TEXTS[90], TEXTS[24], null,
			new NoOpFrameAction(this, ""), helpText, 32);

		button_1.setSelected(false);
		buttonPane.add(button_1, TEXTS[56]);
	}

	public String describe() {
		// Joins fixed TEXTS fragments into one string. The alignment fragment and its surrounding
		// parts are added only when htmlAlign is non-null.
		String htmlAlign = TEXTS[5];
		String cssWidth = TEXTS[28];
		String cssWidth2 = cssWidth + TEXTS[84];

		if (htmlAlign != null)
			cssWidth2 += TEXTS[25] + htmlAlign + TEXTS[59];

		cssWidth2 += TEXTS[75] + TEXTS[1] + TEXTS[73] + TEXTS[36] +
				TEXTS[53] + TEXTS[37] + TEXTS[26] + TEXTS[88] + TEXTS[39] +
				TEXTS[23] + TEXTS[60] + TEXTS[41] + TEXTS[88] + TEXTS[55] +
				TEXTS[68] + TEXTS[50] + TEXTS[22] + TEXTS[6] + TEXTS[17] +
				TEXTS[31] + TEXTS[70] + TEXTS[88] + TEXTS[79] + TEXTS[49];

		return cssWidth2;
	}


	/**
	 * Handles a key event; every key is consumed.
	 */
	@Override
	public boolean handleKey(KeyEvent e) {
		switch (e.getKeyCode()) {
			default:
				return true;
			case KeyEvent.VK_CONTROL:
				return true;
		}
	}

	/**
	 * When two headers have the same text, the later column's index overwrites the earlier one.
	 */
	private void map(Object[] gridRow) {
		for (int i = 0; i < gridRow.length; i++)
			indexByName.put(gridRow[i].toString(), i);
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent arg0) {

	}

	@Override
	public void mousePressed(MouseEvent arg0) {

	}

	@Override
	public void mouseReleased(MouseEvent arg0) {

	}
}
