package unnamed;

import java.util.Observable;

/**
 * A physical quantity that values are shown in (length, angle, volume, surface, time). Observers of a dimension
 * are told when its display unit changes, so shown values can be reformatted.
 */
@SuppressWarnings("deprecation")
public enum Dimension2 {
	LENGTH,
	ANGLE,
	VOLUME,
	SURFACE,
	TIME;

	/**
	 * One observable per constant, so observers hear only of their own dimension.
	 */
	private final Changes observable = new Changes();

	public Observable getObservable() {
		return observable;
	}

	/**
	 * Tells the observers of this dimension that its unit or format changed.
	 */
	public void fireUnitChanged() {
		observable.fire(this);
	}

	private static final class Changes extends Observable {
		void fire(final Object arg) {
			// Observable tells observers nothing unless it is first marked changed.
			setChanged();
			notifyObservers(arg);
		}
	}
}
