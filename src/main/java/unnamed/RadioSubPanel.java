package unnamed;

import java.awt.Component;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * The sub-options of a radio button of a dock's option panel (e.g. the axes of a translation),
 * shown in a titled panel floating next to the button.
 */
public class RadioSubPanel extends BasePanel2 {
	private static final long serialVersionUID = 1L;

	public RadioSubPanel(DockView dockView, String title) {
		super(dockView, 0);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createTitledBorder(title));
	}

	/** Shows nothing more than the buttons added to it. */
	@Override
	public boolean build() {
		return true;
	}

	/** Places the panel in the window of the component, to the right of it. */
	public void anchorTo(Component component) {
		JRootPane root = SwingUtilities.getRootPane(component);
		// A component that is not in a window yet gets no panel.
		if (root == null)
			return;
		JLayeredPane layers = root.getLayeredPane();
		// The panel is added only once; later calls just move it.
		if (getParent() != layers)
			layers.add(this, JLayeredPane.POPUP_LAYER);
		// The component's location is relative to its parent, so it is converted from the parent
		// to the layered pane.
		Point at = SwingUtilities.convertPoint(component.getParent(), component.getLocation(), layers);
		// The layered pane does not lay out its children, so the size is set here.
		setSize(getPreferredSize());
		setLocation(at.x + component.getWidth(), at.y);
		revalidate();
	}
}
