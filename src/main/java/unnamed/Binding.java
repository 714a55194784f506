package unnamed;

/** Ties a control of a settings panel to a setting: how the control is filled from it, and how it is stored back. */
public class Binding {

	private final Runnable loader;
	private final Runnable storer;

	/**
	 * Both actions run on every load and store; neither is checked for null.
	 */
	public Binding(Runnable loader, Runnable storer) {
		this.loader = loader;
		this.storer = storer;
	}

	/** Fills the control from the setting. */
	public void load() {
		loader.run();
	}

	/** Stores the control's value in the setting. */
	public void store() {
		storer.run();
	}
}
