/*
 * Repaints the RangeSlider on both focus gain and focus loss, so its drawing is redone whenever
 * focus moves in or out.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class RepaintFocusListener extends FocusAdapter {
    final RangeSlider panel;

    RepaintFocusListener(final RangeSlider panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(final FocusEvent focusEvent) {
        panel.repaint();
    }

    @Override
    public void focusLost(final FocusEvent focusEvent) {
        panel.repaint();
    }
}
