/*
 * Binds a choice option to a lazily built Swing combo box. getComponent creates the box once,
 * sends its own action events to onEditorChanged and registers it. refresh rebuilds the box model
 * from the option's choices, picks a renderer, reselects the current value and then runs the base
 * refresh. applyValue ignores its argument and only calls refresh, so the selection always comes
 * from get().
 */
package unnamed;

import java.io.Serializable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.StringValue;

public class ComboSelectField<T> extends BaseField<T> {
    public ComboSelectField(ChoiceOption<T> model) {
        super(model);
    }

    @Override
    protected void applyValue(T value) {
        refresh(null);
    }

    @Override
    protected T getValue() {
        // The raw stored value is cast unchecked to T, so a value of another type only fails where
        // it is used.
        return (T) super.getRawValue();
    }

    @Override
    protected ChoiceOption<T> getModel() {
        return (ChoiceOption<T>) super.getModel();
    }

    @Override
    protected void refresh(TypedValue2 model) {
        Object[] values = getModel().getChoices();
        JComboBox<T> comboBox = getComponent();

        comboBox.setModel(new DefaultComboBoxModel<>((T[])values));

        // Short lists of archives use the dedicated renderer, everything else is shown as text.
        if (values.length > 0 && values.length < 200 && values[0] instanceof Archive) {
            comboBox.setRenderer((ListCellRenderer) new ListItemRenderer(this, true));
        } else {
            // Each item is turned into text by the option's own format method, not by toString.
            comboBox.setRenderer(new DefaultListRenderer((StringValue & Serializable) val -> getModel().format((T) (val))));
        }

        // Reselect after swapping models, because a new DefaultComboBoxModel built from an array
        // selects its first item.
        comboBox.setSelectedItem(get());
        super.refresh(model);
    }

    private JComboBox<T> comboBox;

    @Override
    public JComboBox<T> getComponent() {
        if (comboBox == null) {
            comboBox = new JComboBox<>();
            comboBox.setToolTipText(getToolTip());
            // The source check makes only events from this box count as edits.
            comboBox.addActionListener(e -> { if (e.getSource() == comboBox) {
                onEditorChanged();
            }});

            // Any mode other than ENABLED leaves the box disabled.
            if (getAccessMode() != AccessMode.ENABLED) {
                comboBox.setEnabled(false);
            }

            registerComponent(comboBox);
        }

        return comboBox;
    }

    @Override
    public T getEditorValue() {
        return (T) getComponent().getSelectedItem();
    }
}
