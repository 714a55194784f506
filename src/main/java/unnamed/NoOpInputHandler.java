/*
 * Input handler that does nothing: showing and hiding have no effect, and canDismiss and every
 * key, drag and drop callback simply return false.
 */
package unnamed;

import java.awt.event.KeyEvent;

/**
 * Ne fait rien
 *
 */
class NoOpInputHandler extends InputController {

    /**
     * Constructeur
     */
    NoOpInputHandler(AudioDevice inputPanel) {
        super(inputPanel);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    @Override
    protected boolean onKeyPressed(KeyEvent ke) {
        return false;
    }

    @Override
    protected boolean onDragStart(ItemSelection fd) {
        return false;
    }

    @Override
    protected boolean onDragOver(ItemSelection fd) {
        return false;
    }

    @Override
    protected boolean onDrop(ItemSelection fd) {
        return false;
    }

}
