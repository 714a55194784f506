/*
 * Opens a mail message to the stored address when the label is clicked, if the platform supports
 * mail, and logs any failure instead of throwing it. Entering and leaving the label switch the
 * dialog's cursor between the hand and the default cursor.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

/** Opens the mail program on an address when its label is clicked, and shows a hand cursor over it. */
class EmailLinkListener extends MouseAdapter {
    private final AboutDialog dialog;
    private final String address;

    EmailLinkListener(final AboutDialog dialog, final String address) {
        this.dialog = dialog;
        this.address = address;
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        try {
            // Both checks come first because the desktop calls throw where desktop or mail support
            // is missing; in that case the click does nothing.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL))
                Desktop.getDesktop().mail(new URI("mailto", address, null));
        } catch (Exception ex) {
            Log.LOGGER.error(Log.traceOf(ex));
        }
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        // The cursor is set on the whole dialog rather than the label, so mouseExited must put it
        // back.
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        dialog.setCursor(Cursor.getDefaultCursor());
    }
}
