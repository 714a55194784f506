package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Updates the preview count of the patch settings as the size slider moves. */
class SliderChangeListener implements ChangeListener {
    /**
     * The dialog whose preview count is refreshed; fixed for the listener's lifetime.
     */
    final PatchSettingsDialog dialog;

    SliderChangeListener(PatchSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        dialog.updatePreviewCount();
    }
}
