package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/** Takes the text typed in a {@link StringEditor} in when its field loses the focus. */
class EditorFocusListener implements FocusListener {

	final StringEditor editor;

	EditorFocusListener(StringEditor editor) {
		this.editor = editor;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// the text is taken in when the field is left
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Temporary losses, such as to another window or a popup, keep the text until the field is
		// really left.
		if (!e.isTemporary())
			editor.refresh();
	}
}
