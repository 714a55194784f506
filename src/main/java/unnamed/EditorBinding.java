package unnamed;

import javax.swing.text.JTextComponent;

/** The text of a {@link StringEditor}'s text component, read and written as a {@link StringChannel}. */
class EditorBinding implements StringChannel {

	private final StringEditor editor;
	private final JTextComponent component;

	EditorBinding(StringEditor editor, JTextComponent component) {
		this.editor = editor;
		this.component = component;
	}

	@Override
	public String get() {
		return component.getText();
	}

	/** Shows the text, unless the user is typing in the field. */
	@Override
	public void accept(String text) {
		// A focused, editable field keeps what the user is typing.
		if (component.isFocusOwner() && component.isEditable())
			return;
		// String.valueOf turns null into "null" for the comparison. The text is set only when it
		// changes, so an unchanged value leaves the caret alone.
		if (!String.valueOf(text).equals(component.getText())) {
			// Null shows as an empty field; a null tooltip turns the tooltip off.
			component.setText(text == null ? "" : text);
			component.setToolTipText(text);
		}
	}

	public StringEditor getEditor() {
		return editor;
	}
}
