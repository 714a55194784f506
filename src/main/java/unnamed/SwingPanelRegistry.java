package unnamed;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The window of the diagnostic panels (performance overlay, histogram): one tab per panel. Closing
 * the window disposes it (its listeners hear windowClosed); showing it again brings back its panels.
 */
public final class SwingPanelRegistry {

	private static JFrame window;
	private static JTabbedPane tabs;

	private SwingPanelRegistry() {
	}

	/**
	 * The window and its tabs are made together, on first use.
	 */
	private static synchronized JFrame getWindow() {
		if (window == null) {
			tabs = new JTabbedPane();
			window = new JFrame();
			// Disposing releases the window but keeps the object, so showWindow shows the same
			// frame with its tabs.
			window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			window.setContentPane(tabs);
			window.setMinimumSize(new Dimension(320, 240));
		}
		return window;
	}

	/** Adds the panel as a tab of the window; a panel already there gets the new title. */
	public static synchronized void addComponent(String title, Component component) {
		getWindow();
		// The match is by component, not by title, so adding the same panel again only renames its
		// tab.
		int index = tabs.indexOfComponent(component);
		if (index >= 0)
			tabs.setTitleAt(index, title);
		else
			tabs.addTab(title, component);
	}

	/** Shows the window (made when there is none) and returns it. */
	public static synchronized JFrame showWindow() {
		JFrame frame = getWindow();
		// pack sizes the window to its tabs, but no smaller than 320 by 240.
		frame.pack();
		frame.setVisible(true);
		frame.toFront();
		return frame;
	}
}
