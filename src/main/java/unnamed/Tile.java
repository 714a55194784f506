package unnamed;

/**
 * A part of an item's depth image that is sampled into points on its own. The flags tell how its
 * pixels are read.
 */
public class Tile {

	/** The samples are brought through the item's transform into the project's space. */
	public static final int FLAG_SAMPLER = 1;
	/** The pixels are read row after row (column after column without it). */
	public static final int FLAG_SCAN_BY_ROW = 2;
	/** A pixel without a sample still gives a point, marked as no point, instead of ending the scan. */
	public static final int FLAG_SKIP_MISSING = 4;
}
