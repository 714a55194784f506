package unnamed;

import java.awt.event.KeyEvent;

/** Keys of a {@link StringEditor}'s field: Enter takes the typed text in, Escape brings the stored value back. */
class EditorChangeListener implements KeyHandler {

	final StringEditor editor;

	EditorChangeListener(StringEditor editor) {
		this.editor = editor;
	}

	@Override
	public boolean handleKey(KeyEvent e) {
		// Only key presses count; key releases and typed characters pass through unhandled.
		if (e.getID() != KeyEvent.KEY_PRESSED)
			return false;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			// Returning true marks the key as handled.
			editor.refresh();
			return true;
		case KeyEvent.VK_ESCAPE:
			// The stored value is pushed back into the field, discarding what was typed.
			editor.pushValue(editor.get());
			return true;
		default:
			return false;
		}
	}
}
