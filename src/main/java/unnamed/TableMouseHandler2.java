/*
 * Reacts to presses on a RecordPanel's record table and acts on the selected cell according to its
 * column. Column 0 deletes a record after confirmation, column 2 opens a frame for choosing a
 * scene node, column 3 shows the record's event track and column 4 opens a reservation frame.
 * Columns 7 and 8 edit the start and end times through the panel's date pickers. Each change goes
 * to the record in the store and is copied into the table model.
 */
package unnamed;

import app.math.PointF2;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

class TableMouseHandler2 implements MouseListener {
	private static final String[] strings;

	TableMouseHandler2(RecordPanel window){
		this.window = window;
	}
	
	final RecordPanel window;

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// When this array is non-null, left presses are ignored and each column branch returns as
		// soon as its work is done.
		int[] keys = ReservationFrame.getKeys();
		PointF2 mouse = new PointF2(e.getX(), e.getY());

		// Only left and right presses get past this switch; the middle button and any other button
		// end the handler.
		switch(e.getButton()){
		case MouseEvent.BUTTON1:
			if (keys != null)
				return;
			break;
		case MouseEvent.BUTTON2:
			return;
		case MouseEvent.BUTTON3:
			break;
		default:
			return;
		}
		// Row and column come from the table's current selection, and the record is found by the
		// id in column 0 of that row.
		int r = window.table.getSelectedRow();
		int c = window.table.getSelectedColumn();
		String id = (String) window.tableModel.getValueAt(r, 0);
		Item4 rec = window.store.findRecord(id);
		if (c == 0) {
			if (rec == null) {
				return;
			}
			String message = strings[5];
			// Any answer other than yes (0) leaves both the row and the record in place.
			if (JOptionPane.showConfirmDialog(window, message, strings[8], JOptionPane.YES_NO_OPTION) != 0)
				return;
			// The row leaves the view and the record leaves the store's list, so the two stay in
			// step.
			window.tableModel.removeRow(r);
			window.store.getRecords().remove(rec);
			if (keys != null)
				return;
		}

		if (c == 2) {
			// The panel's shared listCombo goes into the new frame, preselected with the record's
			// current node name when it has one.
			window.listCombo.addActionListener(new IdleActionListener(this));
			if (rec.node != null)
				window.listCombo.setSelectedItem(rec.node.getName());

			JFrame dialog = new JFrame(strings[13]);
			dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			dialog.getContentPane().setLayout(new MigLayout("", strings[7], strings[6]));
			dialog.getContentPane().add(window.listCombo, strings[2]);
			// The OK listener receives this record and row index so it can write the chosen node
			// back into column 2.
			final SelectionConfirmListener actionListener = new SelectionConfirmListener(this, rec, r, dialog);
			dialog.setVisible(true);
			JButton okButton = new JButton(strings[9]);
			okButton.addActionListener(actionListener);
			dialog.getContentPane().add(okButton, strings[0]);
			JButton cancelButton = new JButton(strings[1]);
			cancelButton.addActionListener(new CloseDialogListener(this, dialog));
			dialog.getContentPane().add(cancelButton, strings[12]);
			dialog.pack();
			if (keys != null)
				return;
		}

		if (c == 3) {
			EventTrack track = rec.getTrack();
			window.showTrack(track.first.value, track.second.value, track.third.value, track.fourth.value,
					track.fifth.value, track.sixth.value);
			if (keys != null)
				return;
		}
		if (c == 4) {
			// The reservation frame is built over the panel's context and store, and its list
			// panel is removed before buildUi lays out the rest.
			ReservationFrame frame = new RecordReservationFrame(this, strings[10], window.context, window.store);
			frame.bookingPanel.setBorder(
					new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[4],
							TitledBorder.CENTER, TitledBorder.TOP, null, null));
			frame.groupPanel.remove(frame.listPanel);
			frame.buildUi();
			frame.setVisible(true);
			if (keys != null)
				return;
		}
		if (c == 7) {
			// The picker starts from the record's current start time, and the date it holds
			// afterwards is written back as the new start.
			window.startPicker.getDate().setTime(rec.getStart());
			window.startPicker.setVisible(true);
			rec.setStart(window.startPicker.getDate().getTime());
			// A new start changes the duration, so columns 6, 7 and 8 are all refreshed from the
			// record.
			window.tableModel.setValueAt(FormUtils.formatDuration(
					rec.getDuration()), r, 6);
			window.tableModel.setValueAt(DateUtils.formatDateWith(new Date( rec.getStart()
					), strings[11]), r, 7);
			window.tableModel.setValueAt(DateUtils.formatDateWith(new Date(rec.getEnd()
					), strings[3]), r, 8);
			if (keys != null)
				return;
		}
		if (c == 8) {

			// Follows the same flow as column 7 but for the end time, again rewriting the duration
			// column and both date columns.
			window.endPicker.getDate().setTime(rec.getEnd());
			window.endPicker.setVisible(true);
			rec.setEnd(window.endPicker.getDate().getTime());
			window.tableModel.setValueAt(FormUtils.formatDuration(
					rec.getDuration()), r, 6);
			window.tableModel.setValueAt(DateUtils.formatDateWith(new Date( rec.getStart()
					), strings[3]), r, 7);
			window.tableModel.setValueAt(DateUtils.formatDateWith(new Date( rec.getEnd()
					), strings[3]), r, 8);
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

	/**
	 * Static accessor that listeners such as SelectionConfirmListener use to reach the handler's
	 * panel.
	 */
	static RecordPanel getWindow(TableMouseHandler2 tableMouseHandler2) {
		return tableMouseHandler2.window;
	}
	static {
		// The table holds fourteen entries, which mousePressed uses for dialog titles, messages,
		// layout constraints, button labels and date patterns.
		String[] table = new String[14];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0019';
		int position = -1;
		// Each part is XOR-masked with a key and a seven-entry cycle; the char after a part gives the next length
		java.util.Arrays.fill(table, "");
		outer : while (true) {
			if (packed.length() == 0) { strings = table; break outer; }
			int key = 54;
			position++;
			String part = packed.substring(position, position + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int charIndex = 0;
				do {
					int mask;
					switch (charIndex % 7) {
						case 0 :
							mask = 119;
							break;
						case 1 :
							mask = 26;
							break;
						case 2 :
							mask = 66;
							break;
						case 3 :
							mask = 19;
							break;
						case 4 :
							mask = 73;
							break;
						case 5 :
							mask = 63;
							break;
						default :
							mask = 51;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				} while (charIndex < chars.length);
				String value = new String(chars).intern();
				switch (mode) {
					case 0 :
						table[index++] = value;
						if ((position += partLength) < packedLength) {
							partLength = packed.charAt(position);
							break;
						}
						strings = table;
						break outer;
					default :
						table[index++] = value;
						if ((position += partLength) < packedLength) {
							partLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						partLength = '\u001f';
						position = -1;
						break;
				}
				key = 1;
				position++;
				part = packed.substring(position, position + partLength);
				mode = 0;
			}
		}
	}
}
