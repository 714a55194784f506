package unnamed;

/**
 * A fitted shape of the scene (a tube or a band): a scene object whose geometry is worked out
 * from its parameters by {@link #initialize()}.
 */
public abstract class Element4 extends Node4 implements Marker4 {

	/**
	 * No-argument form; no context or settings are passed to the scene object.
	 */
	protected Element4() {
	}

	protected Element4(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	/** Works out the shape's geometry from its parameters. */
	public abstract void initialize();
}
