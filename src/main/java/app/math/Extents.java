package app.math;

import org.jogamp.vecmath.Tuple4i;

/**
 * An integer box in an image or grid: x and y are its first corner, z and w its far corner
 * (or its width and height, as the caller's convention says).
 */
public class Extents extends Tuple4i {
	private static final long serialVersionUID = 1L;

	public Extents() {
	}

	/**
	 * Whether z and w are a corner or a size is up to the caller; nothing here checks it.
	 */
	public Extents(final int x, final int y, final int z, final int w) {
		super(x, y, z, w);
	}

	public Extents(final Tuple4i other) {
		super(other);
	}
}
