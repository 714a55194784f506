package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog in which the user types a licence key by hand. It only collects the text; the caller
 * hands it to the licence manager, which decides whether the key is valid.
 */
public class KeyEntryDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /** Field the key is typed into; shows a hint while empty. */
    final JTextField keyField = new JTextField(32);
    private final String hint;
    /**
     * Stays cancel unless OK or Enter closed the dialog; the window's close box leaves it so.
     */
    private int result = JOptionPane.CANCEL_OPTION;

    public KeyEntryDialog(final Window owner) {
        super(owner, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        PlaceholderFocusListener placeholder = new PlaceholderFocusListener(this);
        keyField.addFocusListener(placeholder);
        // Called by hand, with no event, so the field starts as it would after losing focus.
        placeholder.focusLost(null);
        // The field's text at this point is taken as the hint, so getEnteredKey can tell it from a
        // typed key.
        hint = keyField.getText();

        JButton ok = new JButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> close(JOptionPane.OK_OPTION));
        JButton cancel = new JButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> close(JOptionPane.CANCEL_OPTION));
        // Enter in the field confirms, like OK.
        keyField.addActionListener(e -> close(JOptionPane.OK_OPTION));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(new JLabel(BundleMessages.lookup("license.key")), BorderLayout.NORTH);
        content.add(keyField, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    private void close(final int result) {
        this.result = result;
        setVisible(false);
        // Hiding ends the modal wait, so the caller's setVisible(true) returns and can read
        // getResult.
        dispose();
    }

    /** {@link JOptionPane#OK_OPTION} when confirmed, {@link JOptionPane#CANCEL_OPTION} otherwise. */
    public int getResult() {
        return result;
    }

    /** The key typed, trimmed; null when nothing (or only the hint) was entered. */
    public String getEnteredKey() {
        String text = keyField.getText().trim();
        // Text equal to the hint counts as nothing typed.
        return text.isEmpty() || text.equals(hint) ? null : text;
    }
}
