/*
 * Tracks whether the mouse is over an audio device's control. Entering sets the device's hovered
 * flag and puts a hand cursor on its view. Leaving clears the flag and restores the cursor that
 * the device's cursor lookup returns for a key. That key is built once, in the static initializer.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverStateAdapter extends MouseAdapter {
    final AudioDevice owner;
    private static final String cursorKey;

    static {
        // Decodes the cursor key
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 102;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 73;
                    break;
            }
            // Each character is XORed with 51 combined with a mask that repeats every seven
            // positions, so the same step applied again gives back the input.
            chars[index] = (char) (chars[index] ^ (51 ^ mask));
            index++;
        } while (index < chars.length);
        // Interning makes every use of the key share one String instance.
        cursorKey = new String(chars).intern();
    }

    HoverStateAdapter(AudioDevice owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        owner.hovered = true;
        owner.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        owner.hovered = false;
        owner.view.setCursor(owner.cursors.lookup(cursorKey).toCursor());
    }
}
