package unnamed;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Checks the inputs of the image import dialog whenever a field is left: the dialog enables its start
 * button only while all inputs are set. Focus may always move on.
 */
class OwnerVerifier extends InputVerifier {

    final ImageImportDialog dialog;

    OwnerVerifier(ImageImportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean verify(JComponent input) {
        return true;
    }

    @Override
    public boolean shouldYieldFocus(JComponent source, JComponent target) {
        // The dialog checks its inputs on every attempt to leave a field; verify always agrees, so
        // focus is never held.
        dialog.validateInputs();
        return verify(source);
    }
}
