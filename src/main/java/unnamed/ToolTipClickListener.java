/*
 * Handles clicks on a toolbar control that toggles audio muting when the session is ready and
 * otherwise, when the flag is set, queues a background task and disables the owner's stereo button
 * with a localized tooltip. Press and release are consumed so that only the click acts, and
 * hovering switches the cursor as on the other toolbar controls.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ToolTipClickListener extends MouseAdapter{
	final ViewToolbar owner;
	private final Session2 session;
	private final boolean flag;
	private final AudioDevice audio;
	ToolTipClickListener(ViewToolbar owner,Session2 sess,AudioDevice device,boolean vrpn){
		this.owner = owner;
		this.session = sess;
		this.audio = device;
		this.flag = vrpn;
	}
	@Override
		public void mouseClicked(final MouseEvent e) {
			int[] flags = AudioDevice.flags();
			boolean value=session.isReady(true);
			// With a ready session the mute state flips; the handler stops there only when the
			// flags are non-null, otherwise it goes on to the flag branch.
			if(value){audio.setMuted(!audio.isMuted());
			e.consume();
			if(flags!=null)return;
			}
			if(flag){
			BackgroundTask m=new BackgroundTask(
		);
			Session2.getDefault().enqueue(m
					);
			owner.stereoButton.setEnabled(false);
			String msg=LocalizedText.format(tooltipKey, new Object[0]
					);
			owner.stereoButton.setToolTipText(msg);
			}
		}
	@Override
		public void mousePressed(final MouseEvent e) {
			e.consume();
		}
	@Override
		public void mouseReleased(final MouseEvent e) {
			e.consume();
		}
	@Override
		public void mouseEntered(final MouseEvent evt) {
			owner.viewState.setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		@Override
		public void mouseExited(final MouseEvent evt) {
			owner.viewState.setCursorName(CursorRegistry.defaultName);
		}
		private static final String tooltipKey;
		static {
			char[] chars = "".toCharArray();
			int index = 0;
			// every char is masked by a fixed key and its position
			if (chars.length > 0)
			do {
				chars[index] ^= 44 ^ mask(index);
				index++;
			} while (index < chars.length);
			tooltipKey = new String(chars).intern();
		}

		private static int mask(int index) {
			switch (index % 7) {
			case 0:
				return 121;
			case 1:
				return 20;
			case 2:
				return 1;
			case 3:
				return 9;
			case 4:
				return 40;
			case 5:
				return 45;
			default:
				return 124;
			}
		}
}
