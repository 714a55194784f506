package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** Edits a text property (a string, a path...) in a text field; the text is stored on Enter or when the field loses focus. */
public class TextWidget extends ComponentBinding<String> {

    private JTextField field;

    public TextWidget(BaseWidget owner) {
        super(owner);
    }

    @Override
    protected JComponent createComponent() {
        field = new JTextField(readValue());
        // Editable only in ENABLED state.
        field.setEditable(getState() == AccessMode.ENABLED);
        // Enter and focus loss both commit, so the same text may be committed twice.
        field.addActionListener(e -> commitValue(field.getText()));
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commitValue(field.getText());
            }
        });
        installListeners(field);
        return field;
    }

    @Override
    protected void applyValue(String value) {
        // getComponent() is called for its effect only; field is dereferenced right after.
        getComponent();
        field.setText(value == null ? "" : value);
    }

    @Override
    protected String readValue() {
        Object raw = getRawValue();
        // A missing value shows as empty text.
        return raw == null ? "" : raw.toString();
    }

    @Override
    public String getDefaultValue() {
        getComponent();
        // The default is whatever the field holds now.
        return field.getText();
    }
}
