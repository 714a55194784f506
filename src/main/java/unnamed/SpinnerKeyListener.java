/*
 * Sends every key event of a ValueEditor through one handler. Up and down arrows step the input
 * value, and releasing Escape or Ctrl+Z restores the initial value. Releasing Enter or Tab moves
 * focus, and Escape also hands focus to the editor's parent. Typed, pressed and released events
 * all reach the same logic, so each branch checks the event ID itself.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class SpinnerKeyListener implements KeyListener {

    SpinnerKeyListener( ValueEditor editor ) {
        this.editor = editor;
    }

    @Override
    public void keyTyped( KeyEvent event ) {
        handleKey( event );
    }

    @Override
    public void keyPressed( KeyEvent event ) {
        handleKey( event );
    }

    @Override
    public void keyReleased( KeyEvent event ) {
        handleKey( event );
    }

    private void handleKey( KeyEvent event ) {
        final int dbgLevel = LayoutBase.checkDebug();
        int keyCode = event.getKeyCode();
        boolean isUpArrow = keyCode == KeyEvent.VK_UP;
        boolean isDownArrow = keyCode == KeyEvent.VK_DOWN;
        boolean isArrow = isDownArrow || isUpArrow;
        // Up steps +1 and down steps -1; Ctrl divides by 10 and Shift multiplies by 10, so
        // Ctrl+Shift+Down gives -1 / 10 * 10 = -1.
        double steps = isDownArrow ? -1 : 1;
        if( event.isControlDown() ) {
            steps = steps / 10;
        }
        if( event.isShiftDown() ) {
            steps = steps * 10;
        }
        int eventId = event.getID();
        boolean keyDown = eventId == KeyEvent.KEY_PRESSED;
        boolean cancel = keyCode == KeyEvent.VK_ESCAPE;
        boolean cancel2 = keyCode == KeyEvent.VK_Z && event.isControlDown();
        // Cancelling acts only on key release, so it happens once per keystroke.
        boolean endEditing = ( cancel || cancel2 ) && eventId == KeyEvent.KEY_RELEASED;
        boolean keyReleased = eventId == KeyEvent.KEY_RELEASED
                && ( keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_TAB );
        final boolean tabWithShift = keyCode == KeyEvent.VK_TAB && event.isShiftDown();
        boolean isEscapeDown = eventId == KeyEvent.KEY_RELEASED && cancel;
        if( isArrow ) {
            // Arrow events are consumed whatever their ID, but only the KEY_PRESSED event performs
            // a step.
            event.consume();
            if( keyDown ) {
                ValueEditor.getInput( editor ).step( steps );
            }
        }
        if( endEditing ) {
            ValueEditor.getInput( editor ).setValue(
                    ValueEditor.getInput( editor ).getEditState().getInitialValue() );
        }
        if( keyReleased ) {
            if( tabWithShift ) {
                editor.transferFocusBackward();
                if( dbgLevel != 0 ) {
                    editor.transferFocus();
                }
            } else {
                editor.transferFocus();
            }
        }
        if( isEscapeDown ) {
            editor.getParent().requestFocusInWindow();
        }
    }

    final ValueEditor editor;
}
