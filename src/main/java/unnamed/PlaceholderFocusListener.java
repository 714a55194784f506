/*
 * Manages placeholder text in a KeyEntryDialog's key field. On focus gain, text equal to the first
 * table entry is cleared and a select-all task is queued on the event thread. On focus loss, an
 * empty field gets the second entry. Both entries come from a string table built once by the
 * static initializer. getHost exposes the dialog through a listener reference such as the one
 * passed to EditorSelectAllTask.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;

class PlaceholderFocusListener extends FocusAdapter {
    final KeyEntryDialog host;
    /**
     * Index 0 is the text cleared on focus gain and index 1 the text put back on focus loss; the
     * two entries may differ.
     */
    private static final String[] placeholders;

    PlaceholderFocusListener(final KeyEntryDialog hostDialog) {
        host = hostDialog;
    }

    @Override
    public void focusGained(final FocusEvent focusEvent) {
        if (host.keyField.getText().equals(placeholders[0])) {
            host.keyField.setText("");
        }
        // Queued with invokeLater, so it runs after the current focus event has been handled; it
        // is queued even when the field was not cleared.
        SwingUtilities.invokeLater(new EditorSelectAllTask(this));
    }

    @Override
    public void focusLost(final FocusEvent focusEvent) {
        // Only an exactly empty field gets the placeholder; text made only of spaces is kept as
        // typed.
        if (host.keyField.getText().equals("")) {
            host.keyField.setText(placeholders[1]);
        }
    }

    /**
     * Static accessor that takes the listener explicitly and returns its host dialog.
     */
    static KeyEntryDialog getHost(final PlaceholderFocusListener listener) {
        return listener.host;
    }

    static {
        // decodes the obfuscated string table
        String[] values = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001d';
        int offset = -1;
        java.util.Arrays.fill(values, "");
        if (packed.length() > 0)
        outer:
        while (true) {
            // offset starts at -1, so the first increment moves it to 0; on later passes it steps
            // past the length char read at the end of the previous chunk.
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            int seed = 74;
            // decodeNext alternates between XORing one char with seed and a mask picked by its
            // index modulo 7, and testing for the chunk's end.
            boolean decodeNext = length <= 1;
            while (true) {
                if (decodeNext) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 63;
                            break;
                        case 1:
                            mask = 67;
                            break;
                        case 2:
                            mask = 118;
                            break;
                        case 3:
                            mask = 42;
                            break;
                        case 4:
                            mask = 23;
                            break;
                        case 5:
                            mask = 70;
                            break;
                        default:
                            mask = 116;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                    decodeNext = false;
                    continue;
                }
                if (length <= index) {
                    values[count++] = new String(chars).intern();
                    // The char after each chunk gives the next chunk's length; reaching the end of
                    // packed stops the outer loop.
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    break outer;
                }
                decodeNext = true;
            }
        }
        placeholders = values;
    }
}
