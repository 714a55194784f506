package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A side panel of a view that can be folded away: the left arrow shows the content, the right
 * arrow hides it again, and the view is refreshed after each change.
 */
public class CollapsiblePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The view the panel belongs to. */
    final AppContext4 view;
    /** Selected while the content is shown. */
    final JToggleButton panelToggle = new JToggleButton();
    final JButton leftArrowButton = new JButton("\u25C0");
    final JButton rightArrowButton = new JButton("\u25B6");

    public CollapsiblePanel(AppContext4 view, Component content, boolean shown) {
        super(new BorderLayout());
        this.view = view;
        // Keeps the content's visibility in step with the toggle whenever its selection changes,
        // including through setShown.
        panelToggle.addItemListener(event -> content.setVisible(panelToggle.isSelected()));
        // Swing notifies a button's action listeners last-added first, so the "show" listener
        // below runs before this "refresh" one.
        leftArrowButton.addActionListener(new CollapsiblePanelActionListener(this, content, "refresh", leftArrowButton));
        leftArrowButton.addActionListener(new ShowPanelListener(this, content, "show", leftArrowButton));
        rightArrowButton.addActionListener(new CollapsiblePanelActionListener(this, content, "refresh", rightArrowButton));
        rightArrowButton.addActionListener(new HidePanelListener(this, content, "hide", rightArrowButton));
        JPanel arrows = new JPanel(new BorderLayout());
        arrows.add(leftArrowButton, BorderLayout.NORTH);
        arrows.add(rightArrowButton, BorderLayout.SOUTH);
        add(arrows, BorderLayout.WEST);
        add(content, BorderLayout.CENTER);
        // Must come after the content is added, because setShown finds the content through the
        // layout's CENTER slot.
        setShown(shown);
    }

    /** Shows or hides the content without refreshing the view. */
    public void setShown(boolean shown) {
        panelToggle.setSelected(shown);
        // Needed even though the toggle's listener does the same: setSelected fires no item event
        // when the state is unchanged, e.g. setShown(false) on a new panel.
        content().setVisible(shown);
        // Exactly one arrow is visible: the one that flips the current state.
        leftArrowButton.setVisible(!shown);
        rightArrowButton.setVisible(shown);
    }

    public boolean isShown() {
        return panelToggle.isSelected();
    }

    private Component content() {
        // Relies on the BorderLayout set in the constructor; null until the content has been
        // added.
        return ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER);
    }
}
