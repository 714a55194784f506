/*
 * Shows or hides the owning RecordPanel's extended panel when a check box is toggled, then
 * revalidates the owner and schedules a repaint within 50 ms. The event source must be a
 * JCheckBox, or the cast fails.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class CheckBoxToggleListener implements ActionListener {
	final RecordPanel owner;

	CheckBoxToggleListener(RecordPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		int[] ints = ReservationFrame.getKeys();
		JCheckBox source = (JCheckBox) actionEvent.getSource();
		// When the box is cleared the panel is removed, but it is added straight back if
		// ReservationFrame.getKeys() returned null, so with no keys the panel stays in place.
		if (!source.isSelected()) {
			owner.bookingPanel.remove(owner.extendedPanel);
			if (ints == null) {
				owner.bookingPanel.add(owner.extendedPanel, toggleItem);
			}
		} else {
			owner.bookingPanel.add(owner.extendedPanel, toggleItem);
		}
		owner.validate();
		owner.repaint(50L);
	}

	private static final String toggleItem;
	static {
		// xor-coded with key 125 and a seven-step mask
		int[] mask = { 93, 54, 114, 12, 81, 52, 31 };
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Each char is XORed with 125 combined with the mask entry at its position modulo 7.
			chars[i] = (char) (chars[i] ^ (125 ^ mask[i % 7]));
		}
		toggleItem = new String(chars).intern();
	}
}
