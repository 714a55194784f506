package unnamed;

/** Options of picking points in the views. */
public final class PickOptions {

	/** Points of a quality (intensity) at or below this are not picked. */
	public static volatile float minPickQuality = 0f;

	/** The filter used when no application gives one: the pickable quality classes (all but the special ones). */
	public static final PointFilter pickableFilterPointQuality = app.image.PointQuality.pickableFilterPointQuality::accepts;

	/**
	 * The class holds only static options. The volatile quality threshold lets a write made on one
	 * thread be read on another without locking.
	 */
	private PickOptions() {
	}
}
