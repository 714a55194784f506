package unnamed;

import annotations.Nullable2;

import app.math.Matrix4;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Point3Api;
import app.math.Vec3d;

import java.nio.ByteBuffer;
import java.util.stream.Stream;

public abstract class AbstractSceneObject extends Node4 {

	public static final double DEFAULT_SIZE = 2.0;
	private static final String[] strings;

	// Decodes the packed string table chunk by chunk.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int offset = -1;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 90;
						break;
					case 2:
						mask = 3;
						break;
					case 3:
						mask = 34;
						break;
					case 4:
						mask = 38;
						break;
					case 5:
						mask = 109;
						break;
					default:
						mask = 9;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (76 ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}
		strings = decoded;
	}

	public AbstractSceneObject() {
		super();
		singlePoint = true;
	}

	public AbstractSceneObject(AppContext3 context, Settings settings) {
		super(context, settings);
		singlePoint = true;
	}
	protected boolean active = false;
	/** Whether the object stands for one point; the layer of the item it was placed from. */
	protected boolean singlePoint;
	protected String layerName = "";

	@Override
	public int testHit(int xl, int yt, Picture ev, PointD3 hiPoint, double tolerance) {
		if (!active) {
			return -1;
		}
		PointD3 center = Project2.toGlobal(new PointD3(this.getBounds()), getFrame());
		double distance = SnapSupport.pointDistance(xl, yt, center, ev, tolerance);

		if (distance == Double.POSITIVE_INFINITY) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public PointF3 createBounds(int level, boolean forGroup) {
		if (forGroup) {
			return new PointF3();
		}

		return this.getBounds();
	}


	@Override
	public boolean isInsideFrustum(MapMarker marker) {
		if (!active) {
			return false;
		}

		PointD3 point = Project2.toGlobal(new PointD3(this.getBounds()), getFrame());
		return marker.moveTo(point);
	}

	@Override
	public boolean isPickable(ConstraintDrawer mode, Picture view) {
		if (!active) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void placeAt(ConstraintDrawer mode, Picture view, PointD3 hitPoint,
			int timeS, Item2 item, boolean update) {
		if (!active) {
			return;
		}

		PointD3 point2 = Project2.toLocal(hitPoint, getFrame());
		setAxisPoint(AxisKey.CENTER, point2, update);
	}


	@Override
	public int getSelectionState() {
		if (isSelected()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getFocusState() {
		if (isFocused()) {
			return 0;
		} else {
			return -1;
		}
	}


	@Override
	public void reset() {
		super.reset();
		setState(0, false);
	}


	@Override
	public BoundingBox2 getBuffer() {
		BoundingBox2 moreBounds = computeBounds();
		if (!BoundingBox2.isValid(moreBounds)) {
			return null;
		}

		moreBounds.expand(1.0);

		return moreBounds;
	}


	@Override
	public boolean isEditable() {
		return false;
	}


	@Override
	public boolean isActive() {
		return active;
	}


	@Override
	public void setHighlighted(boolean option) {

	}


	@Override
	public boolean contains(BoundingBox2 box) {
		return false;
	}

	@Override
	public double distanceTo(double x, double y, double z) {
		return computeDistance(x, y, z);
	}

	@Override
	public double computeDistance(double x, double y, double z) {
		if (!active) {
			return 10000000000.0;
		}

		Matrix4 point = getMatrix();
		return Geometry2.distance(x, y, z, point.m03, point.m13, point.m23);
	}


	@Override
	public  boolean setProperty(Key p, Object v, boolean updateUIState) {
		ExtraKey check = p.unwrap(ExtraKey.class);
		if (check == null) {
			invalidate();
			return super.setProperty(p, v, updateUIState);
		}
		Log.LOGGER.error(
			strings[1]
			+ getClass().getSimpleName()
			+ strings[0]
			+ p
			+ ""
		);
		return false;
	}

	@Override
	public Stream<Key> streamProperties() {
		Stream<Key> s = super.streamProperties();
		return Stream.concat(s, Stream.of(ExtraKey.values()));
	}

	@Override
	public  Object getProperty(Key p) {
		ExtraKey check = p.unwrap(ExtraKey.class);
		if (check == null) {
			return super.getProperty(p);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	@Deprecated
	public void setPlacement(PointD3 point, Item2 parentItem, boolean newProperties) {

		if (parentItem != null) {
			layerName = parentItem.getLayerName();
		} else {
			layerName = "";
		}
		if (point == null) {
			active = false;
			return;
		}

		active = true;
		setAxisPoint(AxisKey.CENTER, point, newProperties);
	}

	@Override
	public @Nullable2 PointF3 getBounds() {
		if (!active) {
			return null;
		} else {
			return super.getBounds();
		}
	}

	public PointF3 getTransformedBounds(boolean platform) {
		if (!isActive()) {
			return null;
		}
		if (platform) {
			return new PointF3();
		} else {
			return super.getBounds();
		}
	}

	@Override
	public boolean setFromSource(Point3Api point, boolean ignoreConstraint) {
		if (point == null) {
			active = false;
			return false;
		}

		return setPositionD(point.getXf(),
				point.getYf(),
				point.getZf(),
				ignoreConstraint);
	}

	@Override
	public boolean setPosition(float x, float y, float z, boolean ignoreConstraint) {
		active = true;
		return super.setPosition(x, y, z, ignoreConstraint);
	}

	@Override
	public boolean setPositionD(double x, double y, double z, boolean ignoreConstraint) {
		active = true;
		return super.setPositionD(x, y, z, ignoreConstraint);
	}


	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public int getDimension() {
		return 3;
	}

	@Override
	public boolean writeTo(ByteBuffer buffer) {
		PointF3 point = getBounds();
		buffer.putFloat(point.x)
			.putFloat(point.y)
			.putFloat(point.z);
		return true;
	}

	@Override
	public Bundle createCollider(boolean newProperties, boolean needsUpdatePosture,
			double baseX, int dimension, double max, boolean ignoreConstraint, boolean needsRotation) {
		return null;
	}

	@Override
	public boolean isFlat() {
		return false;
	}

	@Override
	public VertexSink pick(PointD3 base, Vec3d ray) {
		if (!isActive()) {
			return null;
		}

		VertexSink cv = SphereFit.intersectRay(base, ray, new PointD3(getBounds()), .1);
		if (cv == null) {
			return null;
		}

		cv.setColor((getColor() != null) ? getColor().getRGB() : 0);

		return cv;

	}

}
