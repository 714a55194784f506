package unnamed;

/** Sets of extra faces an item shows besides its body. */
public final class Faces {

	/** No extra faces: the item is drawn by its body and outline alone. */
	public static final Face[] DEFAULT = new Face[0];

	private Faces() {
	}
}
