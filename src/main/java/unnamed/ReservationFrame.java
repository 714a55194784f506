/*
 * Builds a Swing window that shows one guest node's reservations and lets the user add new ones.
 * The constructor takes the session and store from the MainWindow, reads the booking from the
 * guest's user object, creates the two date pickers and lays out empty guest, booking and list
 * panels plus a button panel. buildUi must be called afterwards to fill those panels. Text and
 * layout constraints come from the static strings array, which the class initializer fills before
 * any instance exists.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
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

/**
 * Mouse events are handled by TableClickHandler, which buildTable attaches to the table; the
 * MouseListener methods of this class are all empty.
 */
public class ReservationFrame extends JFrame implements KeyHandler, MouseListener {
	/**
	 * Holds 73 entries and is read only by fixed index; it is assigned once, at the end of the
	 * static initializer.
	 */
	private static final String[] strings;
	private JPanel contentPanel;
	private JTextField titleField;
	protected JTable table;
	/**
	 * Replaced by the context's session in the constructor; getEvents dereferences it, so it must
	 * be non-null by then.
	 */
	protected Document3 session;
	protected AppContext3 store;
	protected DefaultTableModel tableModel;
	protected MainWindow context;
	protected Booking booking;
	/**
	 * Its user object is cast to Booking, and its reservation list backs the table; loadRows and
	 * the add handler dereference it, so buildUi needs a non-null guest.
	 */
	protected SceneNode2 guest;
	protected HashMap<String, SceneNode2> guestsByName;
	protected JComboBox comboBox;
	protected JTextField guestField;
	protected DateTimePickerDialog startPicker;
	protected DateTimePickerDialog endPicker;
	protected JTextField noteField;
	protected JPanel buttonPanel;
	protected JPanel guestPanel;
	protected JPanel bookingPanel;
	protected JPanel listPanel;
	protected JScrollPane tableScroll;
	protected JPanel groupPanel;
	private JScrollPane rootScroll;
	protected JCheckBox confirmedBox;
	/**
	 * Shared by all instances; the static initializer sets it to a one-element array, and the
	 * constructor reads it to choose how the pickers start.
	 */
	private static int[] keys;

	public static void main(String[] args) {
		EventQueue.invokeLater(new AppLauncher3());
	}

	public Document3 getSession() {
		return this.session;
	}

	public void setSession(Document3 session) {
		this.session = session;
	}

	public HashMap<String, SceneNode2> getGuestsByName() {
		return this.guestsByName;
	}

	public ArrayList<Booking> getEvents() {
		return this.session.getBookings();
	}

	/**
	 * Requires a non-null context whose session is non-null, because both are dereferenced before
	 * any panel is built.
	 */
	public ReservationFrame(String title, MainWindow context, SceneNode2 guest) {
		this.session = null;
		this.store = null;
		this.guestsByName = new HashMap<>();
		this.buttonPanel = new JPanel();
		this.context = context;
		int[] keysLocal = getKeys();
		this.session = this.context.getSession();
		this.store = this.session.getStore();
		this.guest = guest;
		// With a null guest, booking stays null and the pickers fall back to the no-date form
		// below.
		if (this.guest != null) {
			this.booking = (Booking) this.guest.getUserObject();
		}

		this.setTitle(title);
		this.setAlwaysOnTop(true);
		this.setBounds(100, 100, 450, 300);

		this.contentPanel = new JPanel();
		this.rootScroll = new JScrollPane(this.contentPanel);
		this.setContentPane(this.rootScroll);
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.contentPanel.setLayout(new MigLayout("", strings[58], strings[48]));

		// When a booking exists, both pickers open at its calendar time.
		if (this.booking != null) {
			this.startPicker = new DateTimePickerDialog(2, this.booking.getCalendar().getTime(), false);
			this.endPicker = new DateTimePickerDialog(2, this.booking.getCalendar().getTime(), false);
		}
		// This test runs even after the branch above, so a null keys array replaces the
		// booking-based pickers. For example, a booking present with keys null runs both branches,
		// and the second one wins.
		if ((this.booking == null) || (keysLocal == null)) {
			this.startPicker = new DateTimePickerDialog(2, false);
			this.endPicker = new DateTimePickerDialog(2, false);
		}

		this.groupPanel = new JPanel();
		this.contentPanel.add(this.groupPanel, strings[47]);
		this.groupPanel.setLayout(new MigLayout("", strings[61], strings[56]));

		this.guestPanel = new JPanel();
		this.guestPanel.setLayout(new MigLayout("", strings[61], strings[25]));
		this.guestPanel.setBorder(new TitledBorder(new EtchedBorder(1, Color.DARK_GRAY, null), strings[12], 2, 2, null, null));
		this.groupPanel.add(this.guestPanel, strings[36]);

		this.bookingPanel = new JPanel();
		this.bookingPanel.setLayout(new MigLayout("", strings[61], strings[25]));
		this.bookingPanel.setBorder(new TitledBorder(new EtchedBorder(1, Color.DARK_GRAY, null), strings[33], 2, 2, null, null));
		this.groupPanel.add(this.bookingPanel, strings[54]);

		this.listPanel = new JPanel();
		this.listPanel.setLayout(new MigLayout("", strings[61], strings[25]));
		this.listPanel.setBorder(new TitledBorder(new EtchedBorder(1, Color.DARK_GRAY, null), strings[68], 2, 2, null, null));
		this.tableScroll = new JScrollPane();
		this.listPanel.add(this.tableScroll, strings[36]);
		this.groupPanel.add(this.listPanel, strings[9]);

		this.buttonPanel.setLayout(new MigLayout("", strings[62], strings[30]));
		// addButtonBar adds buttonPanel to contentPanel again with another constraint; Swing
		// removes a component from its parent before re-adding it, so the later constraint
		// applies.
		this.contentPanel.add(this.buttonPanel, strings[72]);

		this.addWindowFocusListener(new FocusHandler3(this));
		this.validate();
		this.repaint(50L);
	}

	/**
	 * Sections are built before the button bar; buildTable relies on tableScroll, which the
	 * constructor created.
	 */
	public void buildUi() {
		this.buildSections();
		this.addButtonBar();
	}

	protected void buildSections() {
		this.buildGuestPanel();
		this.buildBookingPanel();
		this.buildTable();
	}

	protected void buildGuestPanel() {
		JLabel nameLabel = new JLabel(strings[50]);
		this.guestPanel.add(nameLabel, strings[7]);

		this.guestField = new JTextField();
		this.guestField.setText(this.guest != null ? this.guest.getName() : "");
		this.guestPanel.add(this.guestField, strings[64]);
		this.guestField.setColumns(10);
	}

	protected void buildBookingPanel() {
		JLabel noteLabel = new JLabel(strings[67]);
		this.bookingPanel.add(noteLabel, strings[10]);

		this.noteField = new JTextField();
		this.noteField.setText("");
		this.bookingPanel.add(this.noteField, strings[32]);
		this.noteField.setColumns(10);

		JPanel dateRow = new JPanel();
		dateRow.setLayout(new MigLayout("", strings[61], strings[25]));

		JLabel confirmLabel = new JLabel(strings[18]);
		this.bookingPanel.add(confirmLabel, strings[44]);

		this.confirmedBox = new JCheckBox(strings[63], true);
		this.bookingPanel.add(this.confirmedBox, strings[66]);
		// The toggle receives dateRow, the panel that holds the start and end buttons created just
		// below.
		this.confirmedBox.addActionListener(new VisibilityToggle(this, dateRow));

		JButton startButton = new JButton(strings[6]);
		// The pickers only gather dates; the add handler reads their selected dates later.
		startButton.addActionListener(event -> this.startPicker.setVisible(true));
		dateRow.add(startButton, strings[60]);

		JButton endButton = new JButton(strings[23]);
		endButton.addActionListener(event -> this.endPicker.setVisible(true));
		dateRow.add(endButton, strings[1]);

		JButton addButton = new JButton(strings[39]);
		// Builds a Reservation from the current field values and appends it to the guest's list
		// and to the table model. The id is the list size plus one, so a guest with two
		// reservations gets "3". The row uses the same five-column order as columnNames.
		addButton.addActionListener(event -> {
			String note = this.noteField.getText();
			boolean confirmed = this.confirmedBox.isSelected();
			Date start = this.startPicker.getSelectedDate();
			Date end = this.endPicker.getSelectedDate();
			long duration = end.getTime() - start.getTime();
			Reservation reservation = new Reservation(String.valueOf(this.guest.getReservations().size() + 1), note,
					this.guest.getCalendar().getTimeInMillis(), confirmed, start.getTime(), end.getTime());
			this.guest.getReservations().add(reservation);
			Object[] row = new Object[5];
			row[0] = reservation.getId();
			row[1] = reservation.getNote();
			// The duration column is formatted from the reservation's own getDuration value.
			row[2] = FormUtils.formatDuration(reservation.getDuration());
			row[3] = DateUtils.formatDateWith(new Date(reservation.getStart()), strings[34]);
			row[4] = DateUtils.formatDateWith(new Date(reservation.getEnd()), strings[34]);
			this.tableModel.addRow(row);
		});
		this.bookingPanel.add(addButton, strings[42]);

		JSeparator spacer1 = new JSeparator();
		this.bookingPanel.add(spacer1, strings[43]);

		JSeparator spacer2 = new JSeparator();
		this.bookingPanel.add(spacer2, strings[40]);
	}

	/**
	 * The model is created with no data and only the column names, then filled by loadRows before
	 * the table wraps it, so the table starts with every existing reservation.
	 */
	protected void buildTable() {
		Object[] columns = this.columnNames();
		this.tableModel = new ReadOnlyGridModel(this, null, columns);
		this.loadRows();
		this.table = new ReservationTable(this, this.tableModel);
		this.tableScroll.setViewportView(this.table);
		this.addTableListener();
	}

	protected void addTableListener() {
		this.table.addMouseListener(new TableClickHandler(this));
	}

	protected void loadRows() {
		// Each stored reservation becomes one row laid out like those added by the add handler.
		// The start column uses format entry 53, while the end column uses entry 34.
		if (this.guest.getReservations().size() > 0) {
			for (Iterator iter = this.guest.getReservations().iterator(); iter.hasNext();) {
				Reservation r = (Reservation) iter.next();
				Object[] row = new Object[5];
				row[0] = r.getId();
				row[1] = r.getNote();
				row[2] = FormUtils.formatDuration(r.getDuration());
				row[3] = DateUtils.formatDateWith(new Date(r.getStart()), strings[53]);
				row[4] = DateUtils.formatDateWith(new Date(r.getEnd()), strings[34]);
				this.tableModel.addRow(row);
			}
		}
	}

	/**
	 * The order here matches row indices 0 to 4: id, note, duration, start, end.
	 */
	protected Object[] columnNames() {
		Object[] cols = new Object[5];
		cols[0] = strings[41];
		cols[1] = strings[19];
		cols[2] = strings[37];
		cols[3] = strings[3];
		cols[4] = strings[38];
		return cols;
	}

	protected void addButtonBar() {
		this.contentPanel.add(this.buttonPanel, strings[16]);
		this.buildButtons();
		this.addToggleButton();
	}

	/**
	 * Both buttons only hide the frame; reservations are already in the guest's list as soon as
	 * the add button runs.
	 */
	protected void buildButtons() {
		JButton cancelButton = new JButton(strings[65]);
		cancelButton.addActionListener(event -> this.setVisible(false));
		this.buttonPanel.add(cancelButton, strings[27]);

		JButton saveButton = new JButton(strings[21]);
		saveButton.addActionListener(event -> this.setVisible(false));
		this.buttonPanel.add(saveButton, strings[57]);
	}

	/**
	 * The same label is passed for all four text arguments. The button size is 32, and its
	 * description text comes from buildInfoText.
	 */
	private void addToggleButton() {
		String lbl = strings[52];
		String tip = strings[4];
		int size = 32;
		LocalizedText desc = new LocalizedText(null, this.buildInfoText());
		NoOpFrameAction callback = new NoOpFrameAction(this, "");
		JButton btn = ButtonFactory.createButton(null, lbl, lbl, lbl, lbl, tip, null, callback, desc, size);
		btn.setSelected(false);
		this.buttonPanel.add(btn, strings[11]);
	}

	/**
	 * Joins fixed entries in a set order; entry 24 is inserted between several groups.
	 */
	public String buildInfoText() {
		String a1 = strings[69];
		String infoText = strings[0];
		infoText = infoText + strings[45];
		// Arrays.fill gives every slot a non-null value before it is used, so this test passes
		// whenever the class initialized normally.
		if (a1 != null) {
			infoText = infoText + strings[59] + a1 + strings[2];
		}
		infoText = infoText + strings[22];
		infoText = infoText + strings[70];
		infoText = infoText + strings[8];
		infoText = infoText + strings[29];
		infoText = infoText + strings[14];
		infoText = infoText + strings[5];
		infoText = infoText + strings[51];
		infoText = infoText + strings[24];
		infoText = infoText + strings[15];
		infoText = infoText + strings[13];
		infoText = infoText + strings[20];
		infoText = infoText + strings[24];
		infoText = infoText + strings[28];
		infoText = infoText + strings[71];
		infoText = infoText + strings[55];
		infoText = infoText + strings[24];
		infoText = infoText + strings[31];
		infoText = infoText + strings[26];
		infoText = infoText + strings[24];
		infoText = infoText + strings[49];
		infoText = infoText + strings[17];
		infoText = infoText + strings[24];
		infoText = infoText + strings[35];
		infoText = infoText + strings[46];
		return infoText;
	}

	@Override
	public boolean handleKey(KeyEvent event) {
		// Every key code, 17 included, returns true, so every key is reported as handled.
		switch (event.getKeyCode()) {
		case 17:
			return true;
		default:
			return true;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Replacing the shared array changes how pickers start for every frame constructed afterwards.
	 */
	public static void setKeys(int[] a) {
		keys = a;
	}

	public static int[] getKeys() {
		return keys;
	}

	static {
		// Registers a one-element keys array before any constructor can run. It then turns each
		// source string into entries of decodedStrings, one chunk at a time, before publishing the
		// array as strings.
		String[] decodedStrings = new String[73];
		int[] keyBuf = new int[1];
		int decodedIndex = 0;
		setKeys(keyBuf);
		String RS = "";
		int LEN = RS.length();
		char c = 6;
		int i = -1;
		// the first block is decoded with key 12, the second one with key 54
		int key = 12;
		boolean secondBlock = false;

		// Guarantees that no slot is null, even if the sources produce fewer than 73 entries.
		java.util.Arrays.fill(decodedStrings, "");
		while (true) {
			// An empty source assigns strings at once and ends the loop.
			if (RS.length() == 0) { strings = decodedStrings; break; }
			++i;
			// Each chunk is c characters long. The character just before it holds that length, and
			// the pre-increment above skips past it.
			char[] chars = RS.substring(i, i + c).toCharArray();
			int len = chars.length;
			int j = 0;

			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 3;
						break;
					case 1:
						mask = 90;
						break;
					case 2:
						mask = 68;
						break;
					case 3:
						mask = 100;
						break;
					case 4:
						mask = 4;
						break;
					case 5:
						mask = 32;
						break;
					default:
						mask = 31;
				}

				// Each character is XORed with the key combined with a mask chosen by its position
				// modulo 7. For example, position 8 gives mask 90, and with key 12 the combined
				// value is 86.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				++j;
			} while (j < len);

			String str = new String(chars).intern();
			decodedStrings[decodedIndex++] = str;
			// For example, with c = 6 and i starting at -1, the chunk spans 0 to 5, i becomes 6,
			// and charAt(6) gives the next chunk length.
			i += c;
			if (i < LEN) {
				c = RS.charAt(i);
				continue;
			}

			// The loop ends only after the second source is exhausted.
			if (secondBlock) {
				strings = decodedStrings;
				break;
			}

			// Resets the position and chunk length so that the second source is read from its
			// start, with key 54.
			RS = "";
			LEN = RS.length();
			c = 65;
			i = -1;
			key = 54;
			secondBlock = true;
		}
	}
}
