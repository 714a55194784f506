package unnamed;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * A modal dialog that asks for a whole number with a spinner. Closing the window cancels it: the value is
 * then -1 (see {@link CancelOnCloseListener2}).
 */
public class SpinnerDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    final SpinnerNumberModel spinnerModel;

    public SpinnerDialog(Window owner, String title, String label, int value, int min, int max) {
        // Application modality makes setVisible(true) in showDialog block until the dialog is
        // hidden.
        super(owner, title, ModalityType.APPLICATION_MODAL);
        // The initial value is clamped into min..max, since SpinnerNumberModel rejects an initial
        // value outside its bounds.
        spinnerModel = new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, 1);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> setVisible(false));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> {
            // -1 is the cancel marker that showDialog returns.
            spinnerModel.setValue(Integer.valueOf(-1));
            setVisible(false);
        });
        addWindowListener(new CancelOnCloseListener2(this));
        getContentPane().setLayout(new MigLayout("", "[][grow]", "[][]"));
        getContentPane().add(new JLabel(label));
        getContentPane().add(new JSpinner(spinnerModel), "growx, wrap");
        getContentPane().add(ok, "span 2, split 2, right");
        getContentPane().add(cancel);
        // Pressing Enter confirms, like OK.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the dialog and returns the number chosen, or -1 if it was cancelled. */
    public int showDialog() {
        // This returns only after OK, Cancel or closing the window hides the dialog.
        setVisible(true);
        return ((Number) spinnerModel.getValue()).intValue();
    }
}
