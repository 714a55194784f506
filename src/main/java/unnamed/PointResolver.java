package unnamed;

import java.util.List;

import app.math.PointD3;

/** Finds the calibrated node of the site a world point lies in. */
public final class PointResolver {

	private PointResolver() {
	}

	/** The calibration (the deepest one first) whose space holds the world point; null when none does. */
	public static BaseCalibration findCalibration(PointD3 point) {
		AppContext4 context = AppContext4.getInstance();
		// Without a context there is nothing to search, so the result is null.
		return point == null || context == null ? null : find(context.getCalibrations(), point);
	}

	private static BaseCalibration find(List<BaseCalibration> calibrations, PointD3 point) {
		for (BaseCalibration c : calibrations) {
			// Sub-nodes are searched before their parent, so the deepest calibration holding the
			// point wins; siblings are tried in list order.
			BaseCalibration sub = find(c.getSubNodes(), point);
			if (sub != null)
				return sub;
			if (c.contains(point, null))
				return c;
		}
		return null;
	}
}
