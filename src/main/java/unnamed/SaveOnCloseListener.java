/*
 * When the DocumentView2 window is closing, exports its document under the view's name unless it
 * was already exported or there is no document, then disposes the view.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SaveOnCloseListener extends WindowAdapter {
    final DocumentView2 owner;

    SaveOnCloseListener(DocumentView2 owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (!this.owner.exported && this.owner.document != null) {
            new DocumentExporter(this.owner.settings, this.owner.document).export(this.owner.document, this.owner.getName());
        }

        this.owner.dispose();
    }
}
