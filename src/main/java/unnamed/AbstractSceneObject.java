package unnamed;

import org.jetbrains.annotations.Nullable;

import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Point3Api;
import app.math.Vec3d;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
	public @Nullable PointF3 getBounds() {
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
		buffer.putFloat(point != null ? point.x : 0)
			.putFloat(point != null ? point.y : 0)
			.putFloat(point != null ? point.z : 0);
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

	// ---- what a single-point object tells about how it is edited, listed and drawn ----

	/** The name the object is known by when it has none of its own. */
	protected String baseName = "";
	/** The boxes of the object's origin and of its place, as {@link #resetBounds()} made them. */
	protected BoundingBox2 boundsOrigin, boundsPosition;
	private boolean resizable = true, movable = true, listed = true, positionLocked, editLocked;
	private boolean updateBoundsOnApply = true, updateGeometryOnApply = true, notifyOnApply = true;
	private CoordinateSpace coordinateSpace;
	private float extent;

	@Override
	public String getBaseName() {
		return baseName == null || baseName.isEmpty() ? super.getBaseName() : baseName;
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	/** Whether the object can be dragged: it is movable and its place is not locked. */
	@Override
	public boolean isDraggable() {
		return movable && !positionLocked && super.isDraggable();
	}

	@Override
	public boolean acceptsTool(TransformMode mode, int index) {
		return mode != TransformMode.TRANSLATE || isDraggable();
	}

	/** Whether the object shows in the lists of the scene's objects. */
	public boolean isListed() {
		return listed;
	}

	public void setListed(boolean listed) {
		this.listed = listed;
	}

	/** Locks the object's place (it can't be moved) and its properties (it is read only). */
	public void setLocks(boolean position, boolean edit) {
		positionLocked = position;
		editLocked = edit;
	}

	@Override
	public boolean isReadOnly() {
		return editLocked || super.isReadOnly();
	}

	/** The space the object's handles are drawn in; unset, as its own matrix tells. */
	public void setCoordinateSpace(CoordinateSpace space) {
		coordinateSpace = space;
	}

	@Override
	public boolean usesOwnTransform(Picture picture) {
		return coordinateSpace == null ? super.usesOwnTransform(picture) : coordinateSpace == CoordinateSpace.LOCAL;
	}

	/** What {@link #applyProperties} brings up to date afterwards: the bounds, the geometry, the listeners. */
	public void setUpdateMode(boolean bounds, boolean geometry, boolean notify) {
		updateBoundsOnApply = bounds;
		updateGeometryOnApply = geometry;
		notifyOnApply = notify;
	}

	/** Applies properties given as lines (as {@link #readLines}) or as a map of keys to values, then updates as set. */
	public void applyProperties(Object args, Context2 context) {
		if (args instanceof List) {
			List<String> lines = new ArrayList<>();
			for (Object line : (List<?>) args)
				lines.add(String.valueOf(line));
			readLines(lines, context);
		} else if (args instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) args).entrySet()) {
				if (e.getKey() instanceof Key)
					setProperty((Key) e.getKey(), e.getValue(), false);
				else
					putProperty(String.valueOf(e.getKey()), Objects.toString(e.getValue(), null), false);
			}
		}
		if (updateBoundsOnApply)
			resetBounds();
		if (updateGeometryOnApply)
			refreshGeometry();
		if (notifyOnApply)
			fireChange(ChangeKind.ITEM_MODIFIED, true);
	}

	/** Sets the label; restyle redraws the object, select selects it. False when the label was already that. */
	public boolean setLabel(String label, boolean restyle, boolean select) {
		if (Objects.equals(label, getLabel()))
			return false;
		setLabel(label, true);
		if (restyle)
			invalidate();
		if (select)
			setSelected(true);
		return true;
	}

	/** The size the object is drawn at. */
	public double getSize() {
		return DEFAULT_SIZE;
	}

	/** The node drawing the object in the picture, as {@link #createSceneNode(Picture, Object)} makes it. */
	@Override
	public org.jogamp.java3d.BranchGroup createSceneNode(Picture ctx) {
		return createSceneNode(ctx, null).payload;
	}

	/** The node drawing the object in the picture: an element carrying the value, holding the branch of its geometry. */
	public Attachment createSceneNode(Picture picture, Object value) {
		Attachment node = new Attachment();
		node.source = this;
		node.picture = picture;
		node.payload = new Element2();
		node.payload.setCapability(org.jogamp.java3d.BranchGroup.ALLOW_DETACH);
		node.payload.setValue(value);
		node.branch = super.createSceneNode(picture);
		if (node.branch != null)
			node.payload.addChild(node.branch);
		node.bounds = computeBounds();
		node.startTime = System.currentTimeMillis();
		return node;
	}

	/** Gives the shapes of the node the object's appearance in its picture; false when a live shape can't take it. */
	public boolean applyAppearance(Attachment node) {
		if (node == null || node.payload == null)
			return true;
		org.jogamp.java3d.Appearance appearance = Picture.createAppearance(getOpacity(), true, true, getMaterial(),
				getStyleFor(node.picture != null ? node.picture.getView() : null), null, getColor(), node.picture, false);
		return applyAppearance(node.payload, appearance);
	}

	private static boolean applyAppearance(org.jogamp.java3d.Group group, org.jogamp.java3d.Appearance appearance) {
		if (group.isLive() && !group.getCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_READ))
			return false;
		boolean all = true;
		for (int i = 0; i < group.numChildren(); i++) {
			org.jogamp.java3d.Node child = group.getChild(i);
			if (child instanceof org.jogamp.java3d.Shape3D) {
				org.jogamp.java3d.Shape3D shape = (org.jogamp.java3d.Shape3D) child;
				if (shape.isLive() && !shape.getCapability(org.jogamp.java3d.Shape3D.ALLOW_APPEARANCE_WRITE))
					all = false;
				else
					shape.setAppearance(appearance);
			} else if (child instanceof org.jogamp.java3d.Group) {
				all &= applyAppearance((org.jogamp.java3d.Group) child, appearance);
			}
		}
		return all;
	}

	/** Whether the object can be picked in the node (made by it) at the level of detail. */
	public boolean canPick(Attachment node, int lod) {
		return node != null && node.source == this && lod >= 0 && canPick();
	}

	/** Clears the object's place and state (no longer placed, selected or flagged), then {@link #onCleared()}. */
	public void clearState() {
		active = false;
		setState(0, false);
		invalidate();
		onCleared();
	}

	/** Called when the object was cleared: the views draw it again. */
	public void onCleared() {
		fireChange(ChangeKind.STRUCTURE_MODIFIED, true);
	}

	/** The object's points (project coordinates) within its tolerance of the hinted point: its anchor, when near. */
	public ArrayList<PointD3> findNeighbors(PointD3 hinted) {
		ArrayList<PointD3> neighbors = new ArrayList<>();
		PointF3 anchor = getBounds();
		if (hinted == null || anchor == null)
			return neighbors;
		PointD3 p = Project2.toGlobal(new PointD3(anchor), getFrame());
		if (p.distanceTo(hinted) <= getTolerance())
			neighbors.add(p);
		return neighbors;
	}

	@Override
	public void applyMatrix(ToolContext action, Matrix4Store base) {
		super.applyMatrix(action, base);
		onAttach(action, base);
	}

	/** Called after a tool's matrix was applied to the object: what was derived from its place is out of date. */
	public void onAttach(ToolContext action, Matrix4Store base) {
		invalidate();
	}

	/** The label of each of the object's properties. */
	public Map<Key, String> getLabels() {
		Map<Key, String> labels = new LinkedHashMap<>();
		super.streamProperties().forEach(k -> labels.put(k, k.getLabel().toString()));
		return labels;
	}

	/** The labels of the keys listed besides the properties; a subclass adds those it lists ({@link #addExtraLabels}). */
	public Map<Key, String> getExtraLabels() {
		return new LinkedHashMap<>();
	}

	/** Adds the label of each key a single-point object lists besides its properties. */
	protected void addExtraLabels(Map<Key, String> labels) {
		for (ExtraKey k : ExtraKey.values())
			labels.put(k, k.getLabel().toString());
	}

	/** The rank the object is sorted by among its kind when it has none of its own. */
	public abstract int getDefaultRank();

	/** The number of copies the object is made with by default. */
	public abstract int getDefaultCount();

	/** The weight the object counts with by default. */
	public abstract int getDefaultWeight();

	/** The offset the object is placed at by default. */
	public abstract int getDefaultOffset();

	/** Recomputes the object's extent and the boxes of its origin and of its place. */
	public void resetBounds() {
		setExtent(computeExtent());
		boundsOrigin = new BoundingBox2();
		boundsOrigin.include(0, 0, 0);
		boundsPosition = computeBounds();
	}

	public void setExtent(float extent) {
		this.extent = extent;
	}

	/** The extent of the object: twice its drawn size for a single point, else that of its box. */
	public float computeExtent() {
		return singlePoint ? (float) (2 * getSize()) : super.getExtent();
	}

	@Override
	public float getExtent() {
		return extent > 0 ? extent : super.getExtent();
	}

}
