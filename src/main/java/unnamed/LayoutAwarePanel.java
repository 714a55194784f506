package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

/** The content panel of the image import dialog: when sections are added or taken away, the dialog fits its height to them. */
class LayoutAwarePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    final ImageImportDialog dialog;

    LayoutAwarePanel(ImageImportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void addImpl(Component component, Object constraints, int index) {
        // Added first, so the resize measures the new content.
        super.addImpl(component, constraints, index);
        contentChanged();
    }

    @Override
    public void remove(int index) {
        super.remove(index);
        contentChanged();
    }

    private void contentChanged() {
        // Before the dialog is displayable, changes of content do not resize it.
        if (dialog != null && dialog.isDisplayable()) {
            dialog.resizeToContent();
        }
    }
}
