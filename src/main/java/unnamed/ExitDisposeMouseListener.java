/*
 * Closes an InfoDialog when the mouse leaves it, unless the dialog is being kept open. On exit it
 * reads ColorPickerPanel.getState and asks InfoDialog.isKeptOpen about the dialog's anchor. It
 * returns early only when the keep-open test holds and the state is non-null. Otherwise it logs,
 * hides the window and disposes it. Both log messages come from a string table that the static
 * initializer fills.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ExitDisposeMouseListener extends MouseAdapter {
    final InfoDialog window;
    /**
     * Index 0 is logged just before closing; index 1 is logged whenever the keep-open test holds,
     * even if the dialog then closes.
     */
    private static final String[] messages;

    ExitDisposeMouseListener(final InfoDialog dialog) {
        window = dialog;
    }

    @Override
    public void mouseExited(final MouseEvent mouseEvent) {
        // Read before the check so that its null test can veto the close; a kept-open dialog with
        // a null state still closes.
        final int[] state = ColorPickerPanel.getState();
        if (InfoDialog.isKeptOpen(window.anchor)) {
            Log.LOGGER.debug(messages[1]);
            if (state != null) {
                return;
            }
        }
        Log.LOGGER.debug(messages[0]);
        // Hiding first takes the window off screen at once; dispose then releases its native
        // resources.
        window.setVisible(false);
        window.dispose();
    }

    static {
        // decodes the obfuscated string table
        String[] values = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0012';
        int offset = -1;
        // Slots default to empty strings; the packed chunks are then transformed char by char with
        // seed and a mask picked by index modulo 7, and each chunk is followed by a char giving
        // the next chunk's length.
        java.util.Arrays.fill(values, "");
        if (packed.length() > 0)
        outer:
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            int seed = 74;
            boolean decodeNext = length <= 1;
            while (true) {
                if (decodeNext) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 63;
                            break;
                        case 1:
                            mask = 37;
                            break;
                        case 2:
                            mask = 23;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 26;
                            break;
                        case 5:
                            mask = 124;
                            break;
                        default:
                            mask = 55;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                    decodeNext = false;
                    continue;
                }
                if (length <= index) {
                    values[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    break outer;
                }
                decodeNext = true;
            }
        }
        messages = values;
    }
}
