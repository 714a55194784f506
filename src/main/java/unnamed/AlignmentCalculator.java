package unnamed;

import app.math.PointD3;
import app.math.Vec3d;
import app.math.Vec3f;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class AlignmentCalculator {
	public int primaryAxis;
	public int secondaryAxis;
	public int tertiaryAxis;

	public ModelEditorPanel settings;
	public Picture source;

	public boolean hasSettings() {
		return settings != null;
	}

	public ExportProfile computeTransform(Item gm) {
		String movementKey = null;
		if (settings != null) {
			movementKey = settings.getModeKey();
		}
		if (movementKey == null) {
			return null;
		}
		boolean selectionActive;
		if (settings != null) {
			selectionActive = settings.isPickingActive();
		} else {
			selectionActive = false;
		}
		return settings != null ? resolveTransform(gm, movementKey, selectionActive)
				: resolveTransform(gm, movementKey, selectionActive);
	}

	public AlignmentCalculator(Picture source2) {
		primaryAxis = 1;
		secondaryAxis = 2;
		tertiaryAxis = -1;
		source = source2;
		if (source.getPanel() instanceof ModelEditorPanel) {
			settings = (ModelEditorPanel) source.getPanel();
			primaryAxis = settings.getToolMode();
			secondaryAxis = settings.getSelectMode();
			tertiaryAxis = settings.getViewMode();
		}
	}

	private static ExportProfile buildAdjustedTransform(Item gm, int mode) {
		if (gm == null) {
			return null;
		}
		Vec3f axisVector = Geometry2.defaultAxis();
		ExportProfile transform = gm.getTransform();
		if (transform == null) {
			return null;
		}
		PointD3 location = transform.getLocation();
		Vec3d basisX = transform.getXAxis();
		Vec3d basisY = transform.getYAxis();
		Vec3d basisZ = transform.getZAxis();
		boolean useAxis = false;
		if (Math.abs(basisZ.y) > 0.999) {
			useAxis = true;
		}
		ExportProfile profile = new ExportProfile();
		profile.setOrigin((Tuple3d) location);
		Vec3f primaryVec = null;
		Vec3f secondaryVec = null;
		switch (mode) {
			case 1 : {
				if (useAxis) {
					primaryVec = new Vec3f(basisX);
					if (Math.abs(primaryVec.x) > 0.999 && primaryVec.x > 0.999) {
						primaryVec.negate();
					}
					secondaryVec = axisVector;
				} else {
					primaryVec = new Vec3f(basisZ);
					int sign = 1;
					if (Math.abs(primaryVec.x) > 0.999 && primaryVec.x > 0.999) {
						primaryVec.negate();
						sign = -1;
					}
					secondaryVec = new Vec3f((float) (-sign * basisX.x), (float) (-sign * basisX.y),
							(float) (-sign * basisX.z));
				}
				break;
			}
			default : {
				if (useAxis) {
					primaryVec = new Vec3f(basisY);
					if (Math.abs(primaryVec.x) > 0.999 && primaryVec.x > 0.999) {
						primaryVec.negate();
					}
					secondaryVec = axisVector;
				} else {
					primaryVec = new Vec3f(basisZ);
					int sign = 1;
					if (Math.abs(primaryVec.x) > 0.999 && primaryVec.x > 0.999) {
						primaryVec.negate();
						sign = -1;
					}
					secondaryVec = new Vec3f((float) (sign * basisY.x), (float) (sign * basisY.y),
							(float) (sign * basisY.z));
				}
				break;
			}
		}
		profile.setAxes(primaryVec, secondaryVec, true, true);
		return profile;
	}
	
	public static ExportProfile resolveTransform(Item gm, String movementKey, boolean usePicking) {
		int[] checkFlags = getFlags();
		if (gm == null) {
			return null;
		}
		ExportProfile transform = null;
		String string = movementKey;
		axisBased : {
			switch (movementKey.hashCode()) {
				case 2030823 :
					if (!string.equals(strings[1])) {
						return transform;
					}
					break axisBased;
				case 67167753 :
					if (!string.equals(strings[2])) {
						return transform;
					}
					break axisBased;
				case 1771589183 :
					if (!string.equals(strings[3])) {
						return transform;
					}
					break;
				case 1771589184 :
					if (!string.equals(strings[0])) {
						return transform;
					}
					break;
				default :
					return transform;
			}
			int orientation = movementKey.equals(strings[5]) ? 1 : 2;
			if (usePicking) {
				transform = buildAdjustedTransform(gm, orientation);
			}
			if (transform == null) {
				transform = buildTransform(gm, orientation);
			}
			return transform;
		}
		int orientation = movementKey.equals(strings[4]) ? 1 : 2;
		ExportProfile base = gm.getAxisTransform(orientation);
		if (base == null) {
			return null;
		}
		transform = new ExportProfile();
		copy : {
			if (orientation == 1) {
				transform.copyFrom(base);
				if (checkFlags != null) {
					break copy;
				}
			}
			transform.setOrigin((Tuple3f) base.getPosition());
			Vec3f upAxis = base.getDirection();
			Vec3f negated = new Vec3f(upAxis);
			negated.negate();
			transform.setAxes(negated, gm.getAxisTransform(orientation).getUpVector(), false, false);
		}
		double threshold = 0.99;
		if (Math.abs(transform.getNormal().y) < threshold) {
			Vec3d primaryVec = new Vec3d(transform.getDirection());
			Vec3d secondaryVec = new Vec3d(transform.getUpVector());
			int axis = 0;
			int direction = 0;
			detect : {
				if (Math.abs(primaryVec.y) > threshold) {
					axis = 1;
					direction = primaryVec.y > 0.0 ? 1 : -1;
					if (checkFlags != null) {
						break detect;
					}
				}
				if (Math.abs(secondaryVec.y) > threshold && secondaryVec.y < 0.0) {
					axis = 2;
				}
			}
			switch (axis) {
				case 1 : {
					Vec3d primaryVec2;
					Vec3d secondaryVec2;
					swap : {
						if (direction == 1) {
							primaryVec2 = new Vec3d(-secondaryVec.x, -secondaryVec.y, -secondaryVec.z);
							secondaryVec2 = new Vec3d(primaryVec);
							if (checkFlags != null) {
								break swap;
							}
						}
						primaryVec2 = new Vec3d(secondaryVec);
						secondaryVec2 = new Vec3d(-primaryVec.x, -primaryVec.y, -primaryVec.z);
					}
					transform.setAxes(primaryVec2, secondaryVec2, false, false);
					if (checkFlags == null) {
						primaryVec.negate();
						secondaryVec.negate();
						transform.setAxes(primaryVec, secondaryVec, false, false);
						break;
					}
					return transform;
				}
				case 2 : {
					primaryVec.negate();
					secondaryVec.negate();
					transform.setAxes(primaryVec, secondaryVec, false, false);
					break;
				}
				default : {
					break;
				}
			}
			if (checkFlags != null) {
				return transform;
			}
		}
		Vec3d primaryVec = new Vec3d(transform.getDirection());
		Vec3d secondaryVec = new Vec3d(transform.getUpVector());
		if (secondaryVec.z < 0.0) {
			primaryVec.negate();
			secondaryVec.negate();
			transform.setAxes(primaryVec, secondaryVec, false, false);
		}
		return transform;
	}

	private static ExportProfile buildTransform(Item gm, int mode) {
		if (gm == null) {
			return null;
		}
		Vec3f axisVector = Geometry2.defaultAxis();
		PointD3 location = gm.getLocation();
		Vec3d basisX = gm.getBasisX();
		Vec3d basisY = gm.getBasisY();
		Vec3d basisZ = gm.getBasisZ();
		boolean isDepthPlane = false;
		if (Math.abs(basisZ.y) == 1.0) {
			isDepthPlane = true;
		}
		ExportProfile profile = new ExportProfile();
		profile.setOrigin((Tuple3d) location);
		Vec3f primaryVec = null;
		Vec3f secondaryVec = null;
		switch (mode) {
			case 1 : {
				if (isDepthPlane) {
					primaryVec = new Vec3f(basisX);
					if (Math.abs(primaryVec.x) == 1.0f && primaryVec.x == 1.0f) {
						primaryVec.set(-primaryVec.x, -primaryVec.y, -primaryVec.z);
					}
					secondaryVec = axisVector;
				} else {
					primaryVec = new Vec3f(basisZ);
					int sign = 1;
					if (Math.abs(primaryVec.x) == 1.0f && primaryVec.x == 1.0f) {
						primaryVec.set(-primaryVec.x, -primaryVec.y, -primaryVec.z);
						sign = -1;
					}
					secondaryVec = new Vec3f((float) (-sign * basisX.x), (float) (-sign * basisX.y),
							(float) (-sign * basisX.z));
				}
				break;
			}
			default : {
				if (isDepthPlane) {
					primaryVec = new Vec3f(basisY);
					if (Math.abs(primaryVec.x) == 1.0f && primaryVec.x == 1.0f) {
						primaryVec.set(-primaryVec.x, -primaryVec.y, -primaryVec.z);
					}
					secondaryVec = axisVector;
				} else {
					primaryVec = new Vec3f(basisZ);
					int sign = 1;
					if (Math.abs(primaryVec.x) == 1.0f && primaryVec.x == 1.0f) {
						primaryVec.set(-primaryVec.x, -primaryVec.y, -primaryVec.z);
						sign = -1;
					}
					secondaryVec = new Vec3f((float) (sign * basisY.x), (float) (sign * basisY.y),
							(float) (sign * basisY.z));
				}
				break;
			}
		}
		profile.setAxes(primaryVec, secondaryVec, false, false);
		return profile;
	}

	public static void setFlags(int[] checkFlags) {
		flags = checkFlags;
	}

	public static int[] getFlags() {
		return flags;
	}

	private static int[] flags;
	private static final String[] strings;

	static {
		String[] table = new String[6];
		int[] flagTable = new int[5];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		setFlags(flagTable);
		char partLength = '\u0011';
		int position = -1;
		// Each part is XOR-masked with a key and a seven-entry cycle; the char after a part gives the next length
		java.util.Arrays.fill(table, "");
		outer : while (true) {
			if (packed.length() == 0) { strings = table; break outer; }
			int key = 38;
			position++;
			String part = packed.substring(position, position + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int charIndex = 0;
				do {
					int mask;
					switch (charIndex % 7) {
						case 0 :
							mask = 97;
							break;
						case 1 :
							mask = 25;
							break;
						case 2 :
							mask = 47;
							break;
						case 3 :
							mask = 68;
							break;
						case 4 :
							mask = 54;
							break;
						case 5 :
							mask = 114;
							break;
						default :
							mask = 97;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				} while (charIndex < chars.length);
				String value = new String(chars).intern();
				switch (mode) {
					case 0 :
						table[index++] = value;
						if ((position += partLength) < packedLength) {
							partLength = packed.charAt(position);
							break;
						}
						strings = table;
						break outer;
					default :
						table[index++] = value;
						if ((position += partLength) < packedLength) {
							partLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						partLength = '\u0005';
						position = -1;
						break;
				}
				key = 17;
				position++;
				part = packed.substring(position, position + partLength);
				mode = 0;
			}
		}
	}
}
