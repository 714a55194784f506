package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JSplitPane;
import javax.swing.JToggleButton;

/**
 * The panel switch of the divider toolbar: shows or hides the side panel (the left part of the split
 * pane) as the switch is on or off, and shows the divider arrow that does the opposite.
 */
class DividerToolbarPanelToggleListener implements ItemListener {
    final DividerToolbar toolbar;
    private final JSplitPane split;
    private final JToggleButton toggle;
    private final LocalizedText tooltip;

    DividerToolbarPanelToggleListener(DividerToolbar toolbar, JSplitPane split, String command, JToggleButton toggle,
            LocalizedText title, LocalizedText tooltip) {
        this.toolbar = toolbar;
        this.split = split;
        this.toggle = toggle;
        this.tooltip = tooltip;
        toggle.setActionCommand(command);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // This fires on both selection and deselection. Any state other than SELECTED counts as
        // hiding.
        boolean visible = e.getStateChange() == ItemEvent.SELECTED;
        if (split != null && split.getLeftComponent() != null) {
            split.getLeftComponent().setVisible(visible);
            // Lays the divider out again from the preferred sizes, so the other part takes the
            // space of the hidden one.
            split.resetToPreferredSizes();
        }
        // The arrows mirror the switch: the left (show) arrow appears while the panel is hidden,
        // and the right (hide) arrow while it is shown.
        if (toolbar.leftArrowButton != null)
            toolbar.leftArrowButton.setVisible(!visible);
        if (toolbar.rightArrowButton != null)
            toolbar.rightArrowButton.setVisible(visible);
        // The tooltip is set again from its current text on every change.
        if (tooltip != null)
            toggle.setToolTipText(tooltip.toString());
    }
}
