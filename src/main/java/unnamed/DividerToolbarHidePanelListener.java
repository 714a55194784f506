package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The one-touch arrow of the split pane divider that hides the side panel: brings the panel
 * switch of the toolbar in line and puts the opposite arrow in place of this one.
 */
class DividerToolbarHidePanelListener implements ActionListener {
    final DividerToolbar toolbar;
    /** The context of the application the panel belongs to. */
    final Object context;
    private final JButton button;

    DividerToolbarHidePanelListener(DividerToolbar toolbar, Object context, String command, JButton button) {
        this.toolbar = toolbar;
        this.context = context;
        this.button = button;
        button.setActionCommand(command);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The switch is flipped only while it is on, so its own listener does the hiding. Without
        // a switch, the panel is left as it is.
        if (toolbar.panelToggle != null && toolbar.panelToggle.isSelected()) {
            toolbar.togglePanel();
        }
        // This arrow always gives way to the show arrow, whether or not the panel changed.
        button.setVisible(false);
        if (toolbar.leftArrowButton != null) {
            toolbar.leftArrowButton.setVisible(true);
        }
    }
}
