package unnamed;

import java.util.EventListener;

/** A view of a time range that others can set: the selected span and the zoom of the layout. */
public interface RangeListener extends EventListener {

	/** Selects the span from start to end (milliseconds); tells whether the listener consumed the change. */
	boolean setRange(long start, long end);

	/** Shrinks the span to its start; tells whether the listener consumed the change. */
	boolean resetEnd();

	/** The layout of the time axis changed (zoom, scroll). */
	void onLayoutChanged(ZoomEvent zoomEvent);
}
