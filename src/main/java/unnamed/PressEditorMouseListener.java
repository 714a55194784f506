/*
 * Any mouse press on the listened component hides the AlertButtonManager's popup, but only when
 * its panel field is non-null; otherwise the press is ignored.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressEditorMouseListener extends MouseAdapter {
    final AlertButtonManager owner;

    PressEditorMouseListener(final AlertButtonManager object) {
        owner = object;
    }

    @Override
    public void mousePressed(final MouseEvent mouseEvent) {
        if (this.owner.panel != null) {
            this.owner.hidePopup();
        }
    }
}
