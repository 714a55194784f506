/*
 * Binds a yes/no property to a check box: createComponent fills the box from readValue, enables it
 * only in the ENABLED access mode, and hands each click to commitValue. applyValue and
 * getDefaultValue call getComponent before touching box, which only createComponent assigns.
 */
package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** Edits a yes/no property with a check box; each click is stored at once. */
public class NumberWidget extends ComponentBinding<Boolean> {

    private JCheckBox box;

    public NumberWidget(BaseWidget owner) {
        super(owner);
    }

    @Override
    protected JComponent createComponent() {
        box = new JCheckBox();
        box.setSelected(readValue());
        box.setEnabled(getState() == AccessMode.ENABLED);
        box.addActionListener(e -> commitValue(box.isSelected()));
        installListeners(box);
        return box;
    }

    @Override
    protected void applyValue(Boolean value) {
        getComponent();
        box.setSelected(Boolean.TRUE.equals(value));
    }

    @Override
    protected Boolean readValue() {
        // A raw value that is not a Boolean is read as text, so null becomes "null" and reads as
        // false, while "true" in any letter case reads as true.
        Object raw = getRawValue();
        return raw instanceof Boolean ? (Boolean) raw : Boolean.valueOf(String.valueOf(raw));
    }

    @Override
    public Boolean getDefaultValue() {
        getComponent();
        return box.isSelected();
    }
}
