package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class TableMouseHandler implements MouseListener {
	final SubscriptionTable owner;

	TableMouseHandler(final SubscriptionTable projects) {
		owner = projects;
	}

	@Override
	public void mouseClicked(final MouseEvent event) {
		// Nothing to do here.
	}

	@Override
	public void mousePressed(final MouseEvent event) {
		event.getPoint().getLocation();
		final String	mode	= SubscriptionTable.getMode();

		final int	row		= owner.dataTable.getSelectedRow();
		final int	column	= owner.dataTable.getSelectedColumn();

		switch (event.getButton()) {
		case MouseEvent.BUTTON1:
			if (mode != null) {
				return;
			}
			break;

		case MouseEvent.BUTTON3:
			break;

		default:
			return;
		}

		// Log action.
		Log.LOGGER.debug(strings[1] + row + strings[0] + column);
	}

	@Override
	public void mouseReleased(final MouseEvent event) {
		// Nothing to do here.
	}

	@Override
	public void mouseEntered(final MouseEvent event) {
		// Nothing to do here.
	}

	@Override
	public void mouseExited(final MouseEvent event) {
		// Nothing to do here.
	}

	private static final String[] strings;
	static {
		String[] temp = new String[2];
		int n = 0;
		String string = "";
		int stringLen = "".length();
		char j = '\u000b';
		int k = -1;
		java.util.Arrays.fill(temp, "");
		if (string.length() > 0)
		while (true) {
			k += 1;
			char[] temp2 = string.substring(k, k + j).toCharArray();
			int i = 0;
			// Each character is masked with the key and a rotating value.
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 36;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 16;
						break;
					case 4:
						mask = 93;
						break;
					case 5:
						mask = 73;
						break;
					default:
						mask = 95;
						break;
				}
				temp2[i] = (char) (temp2[i] ^ (40 ^ mask));
				i += 1;
			} while (i < temp2.length);
			temp[n++] = new String(temp2).intern();
			k += j;
			if (k < stringLen) {
				j = string.charAt(k);
				continue;
			}
			break;
		}
		strings = temp;
	}
}
