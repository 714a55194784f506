package unnamed;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Keeps a window above the others or lets it go back, each time the action is used; a toggle button
 * that fires it shows the window's state. Without a window given, the owner's window is used.
 */
public class AlwaysOnTopAction extends AbstractAction {

	private final Object owner;
	private final Window window;

	public AlwaysOnTopAction(Object owner, String name) {
		this(owner, name, null);
	}

	public AlwaysOnTopAction(Object owner, String name, Window window) {
		super(name);
		this.owner = owner;
		this.window = window;
	}

	private Window target() {
		// A window given at construction wins over the owner.
		if (window != null)
			return window;
		if (owner instanceof Window)
			return (Window) owner;
		// Looked up at each use; a component not yet in a window gives null, and the action does
		// nothing.
		return owner instanceof Component ? SwingUtilities.getWindowAncestor((Component) owner) : null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Window w = target();
		if (w == null)
			return;
		// Toggles from the window's current state, so changes made elsewhere are taken into
		// account.
		boolean onTop = !w.isAlwaysOnTop();
		w.setAlwaysOnTop(onTop);
		// Only a button source is updated; any other source just toggles the window.
		if (e != null && e.getSource() instanceof AbstractButton)
			((AbstractButton) e.getSource()).setSelected(onTop);
	}
}
