package unnamed;

import bench.CollisionType;

/** The clearance checks of the viewer: active while any of its collision checks is switched on. */
public final class Clearance {

	private static final Clearance INSTANCE = new Clearance();

	private Clearance() {
	}

	public static Clearance getInstance() {
		return INSTANCE;
	}

	public boolean isActive() {
		// Asked on every call, not cached; true at the first active type.
		for (CollisionType type : CollisionType.values())
			if (type.isActive())
				return true;
		return false;
	}
}
