/*
 * Key handler that declines every key event, never claims exclusivity, and accepts a selection
 * only when it is non-empty and contains the owner's active item.
 */
package unnamed;

import java.awt.event.KeyEvent;

class DefaultFilter implements KeyHandler {

    DefaultFilter( EdgeWrapDragListener editor ) {
        this.owner = editor;
    }

    @Override
    public boolean handleKey( KeyEvent event ) {
        return false;
    }

    @Override
    public boolean acceptEvent( ItemSelection event ) {
        if( event.isEmpty() ) {
            return false;
        }
        return event.contains( owner.active );
    }

    @Override
    public boolean isExclusive( ) {
        return false;
    }

    final EdgeWrapDragListener owner;
}
