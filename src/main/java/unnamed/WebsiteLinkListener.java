package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the product web site when its label is clicked, passing the product version and the contact
 * address as query values, and shows a hand cursor over the label.
 */
class WebsiteLinkListener extends MouseAdapter {
    private final AboutDialog dialog;
    private final String contact;

    WebsiteLinkListener(final AboutDialog dialog, final String contact) {
        this.dialog = dialog;
        this.contact = contact;
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        Object source = e.getSource();
        // The address opened is the label's own text.
        String url = source instanceof javax.swing.JLabel label ? label.getText() : "";
        try {
            AboutDialog.browseUrl(url, BuildInfo.getVersionLabel(), contact);
        } catch (Exception ex) {
            Log.LOGGER.error(Log.traceOf(ex));
        }
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        // The cursor is set on the whole dialog and reset when the pointer leaves the label.
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        dialog.setCursor(Cursor.getDefaultCursor());
    }
}
