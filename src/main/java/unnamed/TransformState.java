package unnamed;

/**
 * The sets of transform handles a scene object offers: by default it can be moved and rotated;
 * in the application's alternate mode only moved.
 */
public final class TransformState {

	public static final TransformMode[] DEFAULT = { TransformMode.DEFAULT, TransformMode.TRANSLATE, TransformMode.ROTATE };

	/**
	 * Leaves out ROTATE. Both arrays are shared, so writing into one changes the handle set
	 * everywhere.
	 */
	public static final TransformMode[] ALTERNATE = { TransformMode.DEFAULT, TransformMode.TRANSLATE };

	private TransformState() {
	}
}
