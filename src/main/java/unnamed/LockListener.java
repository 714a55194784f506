package unnamed;

import java.util.Set;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

/** Turns the lock of a {@link PovDockable2} on or off as its check action is ticked. */
class LockListener implements SelectableDockActionListener {

	final PovDockable2 owner;

	LockListener(PovDockable2 owner) {
		this.owner = owner;
	}

	@Override
	public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
		// Every dockable in the event sets the same lock, so the last dockable's selection wins.
		for (Dockable dockable : dockables)
			owner.setLocked(action.isSelected(dockable));
	}
}
