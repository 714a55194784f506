package unnamed;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Editor of the instance combo box of the {@link ProjectSetupDialog}: an instance is shown as the full path
 * of its folder, and what the user typed is read back as a path text.
 */
class ItemComboBoxEditor extends BasicComboBoxEditor {

    @Override
    public void setItem(Object item) {
        // Values that are not an Instance are passed on unchanged.
        super.setItem(item instanceof Instance ? ((Instance) item).getInstanceDir().toString() : item);
    }

    @Override
    public Object getItem() {
        // Returns the typed text, never an Instance, so callers always get a path string.
        return editor.getText();
    }
}
