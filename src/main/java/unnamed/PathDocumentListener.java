package unnamed;

import java.nio.file.Paths;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Opens the image whose path was put into the path field of the image import dialog (chosen or dropped). */
class PathDocumentListener implements DocumentListener {

    final ImageImportDialog dialog;

    PathDocumentListener(ImageImportDialog dialog) {
        this.dialog = dialog;
    }

    private void pathChanged() {
        // This runs on every edit of the field, so each typed prefix of a path is tried as a file.
        // Blank text is not opened.
        String text = dialog.pathField.getText().trim();
        if (!text.isEmpty()) {
            dialog.openImageFile(Paths.get(text));
        }
        // The inputs are checked even for blank text, so clearing the field updates the dialog.
        dialog.validateInputs();
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        pathChanged();
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        pathChanged();
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        pathChanged();
    }
}
