package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Starts picking the value of an editor, or ends the pick under way. */
public class EditorAction extends AbstractAction {

	private final VectorInputPanel editor;

	public EditorAction(VectorInputPanel editor, String name) {
		super(name);
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The same action toggles. A locked editor, with a pick under way, ends the pick;
		// otherwise a new pick starts.
		if (editor.isLocked())
			editor.deactivate();
		else
			editor.onActivate();
	}
}
