/*
 * Stands in for a property without an editor by showing its value as the text of a read-only
 * label, with null shown as empty text.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** Stands for a property that has no editor: it only shows the value as text. */
public class EmptyWidget extends ComponentBinding<Object> {

    private JLabel label;

    public EmptyWidget(BaseWidget owner) {
        super(owner);
    }

    @Override
    protected JComponent createComponent() {
        label = new JLabel(text(readValue()));
        installListeners(label);
        return label;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    @Override
    protected void applyValue(Object value) {
        // Called before label is used, since label is only assigned inside createComponent.
        getComponent();
        label.setText(text(value));
    }

    @Override
    protected Object readValue() {
        return getRawValue();
    }

    @Override
    public Object getDefaultValue() {
        // The default is the current raw value, so the shown value always counts as the default.
        return readValue();
    }
}
