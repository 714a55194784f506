/*
 * Builds a Swing form of nested MigLayout panels holding text fields, icon toggle buttons, a
 * vector input with a preset point, a four-row table and a row of labels. Every label text and
 * layout constraint is looked up by index in a static string table that the static initializer
 * fills once per class load, and the constructor reads only indices 0 to 82 of it. The constructor
 * reads LayoutSpec.getMode() early and, if it was non-zero, increments Counter once at the very
 * end. The main method only queues MainFrameRunner on the event thread.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import app.math.Approximable;
import app.math.PointD3;

import net.miginfocom.swing.MigLayout;

public class SettingsPanel5 extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTextField nameField;
	private JTextField sizeField;
	private JTextField pathField;
	SettingsPanel5 self;
	private static int defaultSize;
	private JTextField widthField;
	private JTable table;
	/**
	 * Holds 83 UI strings that the constructor indexes directly. Only the static initializer fills
	 * it.
	 */
	private static final String strings[];

	// Decodes the UI string table: chunks are length-prefixed, each char XOR-ed with a per-part key
	static {
		String[] decoded = new String[83];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0010';
		int pos = -1;
		int key = 90;
		boolean firstPart = true;
		// Prefilling means any slot the loop never reaches reads as an empty string rather than
		// null.
		java.util.Arrays.fill(decoded, "");
		// The loop runs only when the first part has content. Otherwise every slot keeps its
		// prefilled value.
		if (encoded.length() > 0)
		while (true) {
			pos++;
			// pos starts at -1, so the first pos++ lands on 0 and the first chunk uses the preset
			// length of 16. For example, that chunk is substring(0, 16); pos then becomes 16, the
			// char at 16 gives the next length, and the next pos++ moves past it to 17.
			String chunk = encoded.substring(pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 31;
						break;
					case 1:
						mask = 67;
						break;
					case 2:
						mask = 59;
						break;
					case 3:
						mask = 105;
						break;
					case 4:
						mask = 2;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 78;
						break;
				}
				// Each char is XOR-ed with the current part's key combined with a mask that
				// repeats every 7 chars.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			// Each chunk fills one table entry in order. More than 83 chunks would push count past
			// the array and throw ArrayIndexOutOfBoundsException.
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			// When the first part runs out, the state is reset for the second part, with its own
			// key and a first chunk length of 8. The second time this point is reached, the loop
			// stops.
			if (!firstPart) {
				break;
			}
			firstPart = false;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\b';
			pos = -1;
			key = 98;
		}
		strings = decoded;
		defaultSize = 400;
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Swing components are meant to be built on the event dispatch thread, so the runnable is
		// queued there instead of running on the main thread.
		EventQueue.invokeLater(new MainFrameRunner());
	}

	/**
	 * Create the panel.
	 */
	public SettingsPanel5() {
		// Keeps a reference to this panel, which is passed to the table model below.
		self = this;
		// Layout, column and row constraints all come from the string table, so changing an index
		// changes the form's layout.
		setLayout(new MigLayout(strings[35], strings[72], strings[67]));
		
		JPanel panel_14 = new JPanel();
		add(panel_14, strings[29]);
		panel_14.setLayout(new MigLayout(strings[43], strings[26], strings[49]));
		
		JPanel panel_19 = new JPanel();
		panel_14.add(panel_19, strings[65]);
		panel_19.add(new JToggleButton(""));
		
		JPanel panel_12 = new JPanel();
		panel_14.add(panel_12, strings[55]);
		panel_12.setLayout(new MigLayout("", strings[5], strings[80]));
		
		JToggleButton tglbtnNewToggleButton = new JToggleButton("");
		panel_12.add(tglbtnNewToggleButton, strings[8]);
		
		JToggleButton toggleButton = new JToggleButton("");
		panel_12.add(toggleButton, strings[81]);
		// The mode is read here but acted on only after the whole panel has been built.
		int t=LayoutSpec.getMode();
		
		JToggleButton tglbtnIrtbn = new JToggleButton("");
		panel_12.add(tglbtnIrtbn, strings[47]);
		
		JButton button_2 = new JButton("");
		panel_12.add(button_2, strings[48]);
		
		JCheckBox checkBox = new JCheckBox(strings[32]);
		panel_14.add(checkBox, strings[57]);
		
		JPanel panel_15 = new JPanel();
		panel_15.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		add(panel_15, strings[17]);
		panel_15.setLayout(new MigLayout("", strings[51], strings[62]));
		
		JPanel panel_16 = new JPanel();
		panel_15.add(panel_16, strings[54]);
		panel_16.setLayout(new MigLayout(strings[43], strings[68], strings[0]));
		
		JLabel lblptnr = new JLabel(strings[10]);
		panel_16.add(lblptnr, strings[23]);
		
		nameField = new JTextField();
		nameField.setColumns(10);
		panel_16.add(nameField, strings[60]);
		
		JPanel vectorPanel = new JPanel();
		panel_15.add(vectorPanel, strings[16]);
		vectorPanel.setLayout(new MigLayout(strings[43], strings[24], strings[14]));
		
		JLabel lblCounter = new JLabel(strings[33]);
		vectorPanel.add(lblCounter, strings[21]);
		
		widthField = new JTextField();
		widthField.setColumns(10);
		vectorPanel.add(widthField, strings[9]);
		
		JPanel panel_17 = new JPanel();
		panel_15.add(panel_17, strings[69]);
		panel_17.setLayout(new MigLayout(strings[43], strings[24], strings[37]));
		
		JPanel panel_18 = new JPanel();
		panel_17.add(panel_18, strings[2]);
		panel_18.setLayout(new MigLayout(strings[43], strings[82], strings[77]));
		
		JLabel lblpath = new JLabel(strings[78]);
		panel_18.add(lblpath, strings[73]);
		
		JToggleButton checkBox_1 = new JToggleButton("");
		panel_18.add(checkBox_1, strings[44]);
		// Stripping the margin, border, focus ring and background leaves the toggle showing only
		// its icon. The icon swaps between the two 16-pixel images loaded below as the toggle is
		// selected.
		checkBox_1.setHorizontalTextPosition(SwingConstants.LEFT);
		checkBox_1.setHorizontalAlignment(SwingConstants.RIGHT);
		checkBox_1.setMargin(new Insets(0, 0, 0, 0));
		checkBox_1.setBorderPainted(false);
		checkBox_1.setFocusPainted(false);
		checkBox_1.setContentAreaFilled(false);
		checkBox_1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkBox_1.setIcon(IconLoader.loadIconFromDir(strings[58], strings[61], 16));
		checkBox_1.setSelectedIcon(IconLoader.loadIconFromDir(strings[46], strings[71], 16));
		
		pathField = new JTextField();
		panel_17.add(pathField, strings[41]);
		pathField.setColumns(10);
		
		JPanel panel_20 = new JPanel();
		panel_15.add(panel_20, strings[6]);
		panel_20.setLayout(new MigLayout(strings[43], strings[24], strings[7]));
		
		JPanel panel_21 = new JPanel();
		panel_20.add(panel_21, strings[2]);
		panel_21.setLayout(new MigLayout(strings[43], strings[27], strings[50]));
		
		JLabel label = new JLabel(strings[11]);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		panel_21.add(label, strings[13]);
		
		// Styled like the first icon toggle but given a different pair of unselected and selected
		// icons.
		JToggleButton checkBox_2 = new JToggleButton("");
		panel_21.add(checkBox_2, strings[19]);
		checkBox_2.setMargin(new Insets(0, 0, 0, 0));
		checkBox_2.setHorizontalTextPosition(SwingConstants.LEFT);
		checkBox_2.setHorizontalAlignment(SwingConstants.RIGHT);
		checkBox_2.setFocusPainted(false);
		checkBox_2.setContentAreaFilled(false);
		checkBox_2.setBorderPainted(false);
		checkBox_2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkBox_2.setIcon(IconLoader.loadIconFromDir(strings[46], strings[66], 16));
		checkBox_2.setSelectedIcon(IconLoader.loadIconFromDir(strings[46], strings[18], 16));
		
		JTextArea file_notes_new = new JTextArea();
		file_notes_new.setText(strings[56]);
		file_notes_new.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		panel_20.add(file_notes_new, strings[41]);
		
		JPanel vectorPanel3 = new JPanel();
		panel_15.add(vectorPanel3, strings[25]);
		vectorPanel3.setLayout(new MigLayout(strings[43], strings[24], strings[20]));
		
		JLabel lblStudyArea = new JLabel(strings[42]);
		vectorPanel3.add(lblStudyArea, strings[28]);
		
		sizeField = new JTextField();
		sizeField.setColumns(10);
		vectorPanel3.add(sizeField, strings[64]);
		
		JButton btnDefaults = new JButton(strings[34]);
		vectorPanel3.add(btnDefaults, strings[70]);
		
		JPanel panel_6 = new JPanel();
		add(panel_6, strings[30]);
		panel_6.setLayout(new MigLayout("", strings[24], strings[14]));
		
		JLabel lblOffset = new JLabel(strings[52]);
		panel_6.add(lblOffset, strings[76]);
		
		
		// The vector input starts with an empty label, the three-coordinate position model and
		// editing enabled.
		VectorInputPanel vectorInputPanel = new VectorInputPanel(LocalizedText.EMPTY, false, Model.POSITION3, AccessMode.ENABLED, null);
		panel_6.add(vectorInputPanel, strings[41]);
		
		// Preset three-coordinate point shown in the vector input when the panel opens.
		vectorInputPanel.setPoint((Approximable) new PointD3(500480.123, 600879.345, 7000.678));

		
		
		
		JPanel panel = new JPanel();
		add(panel, strings[22]);
		panel.setLayout(new MigLayout("", strings[51], strings[51]));
		
		JScrollPane scrollPane = new JScrollPane();
		panel.add(scrollPane, strings[2]);
		
		this.table = new JTable();
		// Single selection combined with cell selection lets the user pick one cell at a time
		// rather than whole rows.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setBackground(SystemColor.controlLtHighlight);
		table.setBorder(null);
		table.setCellSelectionEnabled(true);
		
		// The model has four rows and five columns. Only the first row's last cell starts as an
		// empty string, and every other cell starts as null. Column titles come from the string
		// table.
		table.setModel(new ColumnTypeTableModel(self,
				new Object[][] {
						{null, null, null, null, "",},
						{null, null, null, null, null},
						{null, null, null, null, null},
						{null, null, null, null, null},
				},
				new String[] {
						strings[79], strings[3], strings[74], strings[31], strings[4]
				}
				));
		// Column 0 is fixed at 25 pixels because its minimum, preferred and maximum widths are
		// equal. Column 2 prefers 150 but may shrink no further than 60.
		table.getColumnModel().getColumn(0).setPreferredWidth(25);
		table.getColumnModel().getColumn(0).setMinWidth(25);
		table.getColumnModel().getColumn(0).setMaxWidth(25);
		table.getColumnModel().getColumn(1).setPreferredWidth(60);
		table.getColumnModel().getColumn(2).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setMinWidth(60);
		// Column 4 stays between 25 and 40 pixels and cannot be resized by dragging. Column 3 has
		// no width settings and takes the space that remains.
		table.getColumnModel().getColumn(4).setResizable(false);
		table.getColumnModel().getColumn(4).setPreferredWidth(40);
		table.getColumnModel().getColumn(4).setMinWidth(25);
		table.getColumnModel().getColumn(4).setMaxWidth(40);
		scrollPane.setViewportView(table);

		
		JPanel panel_11 = new JPanel();
		add(panel_11, strings[38]);
		panel_11.setLayout(new MigLayout("", strings[53],strings[59]));
		
		JLabel lblNew = new JLabel(strings[12]);
		panel_11.add(lblNew, strings[76]);
		
		JLabel lblAutocontrast = new JLabel(strings[75]);
		panel_11.add(lblAutocontrast, strings[36]);
		
		JLabel lblCenter = new JLabel(strings[40]);
		panel_11.add(lblCenter, strings[1]);
		
		JLabel lblEdit = new JLabel(strings[45]);
		panel_11.add(lblEdit, strings[15]);
		
		JLabel lblDelete = new JLabel(strings[39]);
		panel_11.add(lblDelete, strings[63]);
		// Counter grows by one for each panel built, but only when the mode read at the start was
		// non-zero.
		if (t != 0) {
			Counter.setValue(Counter.getValue()+1);
		}
	}

}
