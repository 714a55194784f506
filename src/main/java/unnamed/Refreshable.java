package unnamed;

import javax.swing.JPanel;

/** A panel that shows an object (its {@link #current} one) and can show it again when asked. */
public abstract class Refreshable extends JPanel {
	private static final long serialVersionUID = 1L;

	/** The object shown, or null. */
	protected Object current;

	/** Shows the current object again. */
	public abstract void refresh();
}
