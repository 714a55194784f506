package unnamed;

import javax.swing.JComponent;

/**
 * How an edited value may be used (its {@link AccessMode}) and its tooltip, handed to the
 * components that edit it. Also holds the state flags shared by the menus.
 */
public class Probe {

	/**
	 * Volatile makes a new array visible to every thread, but not changes to its elements. Null
	 * until setProbe is called.
	 */
	private static volatile int[] flags;
	/**
	 * Starts as two zeros.
	 */
	private static volatile int[] state = new int[2];

	public final AccessMode mode;
	public final String tooltip;
	/** The same as {@link #mode}, under the name the fields read it by. */
	public final AccessMode accessMode;

	public Probe(AccessMode mode, String tooltip) {
		// A null mode counts as ENABLED.
		this.mode = mode == null ? AccessMode.ENABLED : mode;
		this.accessMode = this.mode;
		this.tooltip = tooltip;
	}

	/** The same as {@link #attach}. */
	public void configure(JComponent component) {
		attach(component);
	}

	/** The flags shared by the menus (null until set). */
	public static int[] probe() {
		return flags;
	}

	public static void setProbe(int[] values) {
		flags = values;
	}

	/** The state shared by the pop-up menus: set, as MenuPopup reads it (null hides a menu as it shows). */
	public static int[] probeState() {
		return state;
	}

	public static void setProbeState(int[] values) {
		state = values;
	}

	/** Gives the component the tooltip and shows the access mode on it. */
	public void attach(JComponent component) {
		// A null or empty tooltip leaves the component's current tooltip.
		if (tooltip != null && !tooltip.isEmpty())
			component.setToolTipText(tooltip);
		// READ_ONLY keeps the component enabled. Every mode other than ENABLED and READ_ONLY
		// disables it.
		component.setEnabled(mode == AccessMode.ENABLED || mode == AccessMode.READ_ONLY);
		component.setVisible(mode != AccessMode.HIDDEN);
	}
}
