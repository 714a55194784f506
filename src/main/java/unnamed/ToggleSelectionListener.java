package unnamed;

import java.util.Set;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

/** Follows the check action of a viewer panel: shows or hides the viewer's border and updates the action's text. */
class ToggleSelectionListener implements SelectableDockActionListener {

	private final ViewerPanel panel;

	ToggleSelectionListener(ViewerPanel panel) {
		this.panel = panel;
	}

	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
		// The panel's own state wins when it is among the dockables; otherwise the first one's is
		// used, and none gives false.
		boolean selected = dockables.contains(panel) ? action.isSelected(panel) : !dockables.isEmpty() && action.isSelected(dockables.iterator().next());
		FilterView viewer = panel.getViewer();
		if (viewer != null)
			viewer.setShowBorder(selected);
		panel.updateToggleText();
	}
}
