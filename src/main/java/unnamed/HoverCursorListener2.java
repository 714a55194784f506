/*
 * Makes a LinkView behave like a link. Mouse entry sets the hover flag and shows a hand cursor.
 * Mouse exit clears the flag and restores the cursor that the view's strategy holds under a fixed
 * key. A click checks the UHD feature: if it is enabled and the owner allows switching, the second
 * view's selection is cleared, and the feature's message is shown in red unless the label is null.
 * If the feature is off, the message is shown at once.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverCursorListener2 extends MouseAdapter {
    /**
     * Separate from owner: a click clears this view's selection, while hover flags and cursors act
     * on owner.
     */
    private final LinkView view;
    final LinkView owner;
    private final AppContext3 listener;
    /**
     * Set once by the static block; mouseExited uses it to pick the strategy entry whose cursor is
     * restored.
     */
    private static final String key;

    static {
        // decodes the obfuscated string constant
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int seed = 60;
        boolean decodeNext = length <= 1;
        String decoded;
        while (true) {
            // Stops before any indexing when there are no chars; otherwise each char is XORed in
            // place with seed and a mask chosen by its index modulo 7.
            if (chars.length == 0) { decoded = ""; break; }
            if (decodeNext) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
                decodeNext = false;
                continue;
            }
            if (length <= index) {
                decoded = new String(chars).intern();
                break;
            }
            decodeNext = true;
        }
        key = decoded;
    }

    HoverCursorListener2(final LinkView ownerView, final LinkView targetView, final AppContext3 appContext) {
        owner = ownerView;
        view = targetView;
        listener = appContext;
    }

    @Override
    public void mouseEntered(final MouseEvent mouseEvent) {
        owner.setHovered(true);
        owner.getCursorTarget().setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(final MouseEvent mouseEvent) {
        owner.setHovered(false);
        // The exit cursor is looked up afresh from the owner's strategy, not saved on entry, so it
        // reflects the strategy in force at exit time.
        owner.getCursorTarget().setCursor(LinkView.getStrategy(owner).get(key).getCursor());
    }

    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {
        // Read before the feature check, but it matters only on the UHD path, where a null label
        // suppresses the message.
        final String label = LocatorBinding.getLabel();
        if (Feature2.UHDMode.isEnabled()) {
            if (!owner.canSwitchUhd()) {
                return;
            }
            view.select(null);
            if (label == null) {
                return;
            }
        }
        final String message = Feature2.UHDMode.getMessage();
        // Without an AppContext3 a click can still clear the selection but shows nothing;
        // otherwise 5 is passed as the second argument and red as the colour.
        if (listener != null) {
            listener.showMessage(new LocalizedText(message), 5, null, Color.RED, null);
        }
    }
}
