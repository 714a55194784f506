/*
 * Scores octree nodes for visibility and refinement against a view track, and builds a Java 3D
 * BranchGroup from that track's geometry. A base Track (rightNode) is widened or narrowed by
 * setRendering into a derived Track (leftNode), together with the rotation matrix and cached
 * angular bounds. The constructor runs setRendering once, so every later scoring call has a
 * derived track. applyAsDouble uses one of several ErrorMetric formulas to turn a node's bounds
 * into a priority clamped to [0,1], while meetsThreshold and test use computeLabel's near and far
 * distances to decide whether a node passes. The static bias, enabled flag and blend limits are
 * shared by all instances.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;
import app.math.Label;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointD3;
import app.math.Vec3d;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.vecmath.Tuple3d;

public class SceneVisibilityGroup extends ThresholdFilter implements NodeFactory<BranchGroup>  {
	private ErrorMetric mode = ViewProjector.defaultMode();
	private Vec3d axis;
	protected final PointD3 anchor;
	private double cosHalf;
	private double tanHalf;
	/**
	 * Built by setRendering from the rotated position and the base track's axis; the scoring cases
	 * use it to move node centres into view space.
	 */
	private Matrix4Store transformMatrix;
	private double offset;
	protected PointD2 bounds;
	private final Predicate<OctreeNode2> filter;
	/**
	 * Derived track, rebuilt on each setRendering call; scoring, classification and projection all
	 * go through it.
	 */
	private Track leftNode;
	/**
	 * Base track that setRendering derives leftNode from; withSettings copies from it.
	 */
	private final Track rightNode;
	/**
	 * Widening factor: each half-extent is multiplied by (1 + scale) before the 80-degree cap.
	 */
	private double scale;
	private static double bias;
	private static boolean enabled2;
	private static final boolean DEBUG = false;
	private static final Vec3d viewDirection;
	private static final PointD3 upAxis;
	private static final PointD3 scratch;

	@Override
	public ErrorMetric mode() {
		return this.mode;
	}

	public static double getBias() {
		return bias;
	}

	public static void setBias(double bias2) {
		bias = bias2;
	}

	public static boolean isEnabled() {
		return enabled2;
	}

	public static void setEnabled(boolean enabled) {
		enabled2 = enabled;
	}

	@Override
	public PointD2 getCycle() {
		return this.bounds;
	}

	private static final double DEFAULT_RATIO = 0.85;

	private static double lowBlend;

	private static double highBlend;

	/**
	 * d is clamped to [0,1], and the band is centred on 0.5. For example d = 0.6 gives lowBlend
	 * 0.2 and highBlend 0.8, a range of 0.6; d = 0 makes both 0.5, so getBlendRange returns 0.
	 */
	public static void setBlend(double d) {
		SceneVisibilityGroup.lowBlend = 0.5 - MathUtil.clamp(d, 0.0, 1.0) / 2.0;
		SceneVisibilityGroup.highBlend = 1.0 - SceneVisibilityGroup.lowBlend;
	}

	public static double getBlendRange() {
		return SceneVisibilityGroup.highBlend - SceneVisibilityGroup.lowBlend;
	}

	@Override
	public Class<? extends Node> getNodeClass() {
		return BranchGroup.class;
	}

	@Override
	public BranchGroup createNode() {
		BranchGroup bg = new BranchGroup();
		bg.setCapability(17);
		bg.addChild(this.leftNode.buildNode());
		bg.addChild(this.rightNode.buildNode());
		return bg;
	}

	@Override
	public void updateNode(BranchGroup node) {
		if (node.numChildren() != 2 || !(node.getChild(0) instanceof BranchGroup)
				|| !(node.getChild(1) instanceof BranchGroup)) {
			node.removeAllChildren();
			node.addChild(this.leftNode.buildNode());
			node.addChild(this.rightNode.buildNode());
			return;
		}
		this.leftNode.updateNode((BranchGroup) node.getChild(0));
		this.rightNode.updateNode((BranchGroup) node.getChild(1));
	}

	@Override
	public synchronized void setRendering(boolean rendering) {
		super.setRendering(rendering);

		Track r = this.rightNode;
		PointD3 position = r.getCenter();
		// The base centre is turned about axis by +bias while rendering and by -bias otherwise, so
		// the two states sit on opposite sides of the base position.
		double offsetDistance = rendering ? getBias() : -getBias();
		position = Geometry2.rotatePoint(position, this.axis, offsetDistance);

		Vec3d startAxis = r.getAxis();
		PointD2 extent = r.getExtent();
		double halfX = extent.x / 2.0;
		double halfY = extent.y / 2.0;
		// 80 degrees in radians
		double maxHalfAngleX = 1.3962634015954636;
		double maxHalfAngleY = 1.3962634015954636;
		// The cap keeps the widened half-angle below 80 degrees; for example extent.x = 1.0 rad
		// with scale 0.2 gives 0.5 * 1.2 = 0.6.
		halfX = Math.min((1 + this.scale) * halfX, maxHalfAngleX);
		halfY = Math.min((1 + this.scale) * halfY, maxHalfAngleY);

		double tanX = Math.tan(extent.x * 0.5);
		double tanY = Math.tan(extent.y * 0.5);
		double tanDiag = Math.sqrt(extent.x * extent.x + extent.y * extent.y);

		// The enabled path adds a signed square root to the half-angle tangents. With tanX = tanY
		// = 0.5 and scale 0.2, x = 0.05 and y ≈ 0.224, so eyeX = atan(0.724) ≈ 0.627. When
		// rendering, x = -0.05, so eyeX = atan(0.276) ≈ 0.270.
		if (isEnabled()) {
			double x = tanX * tanY * this.scale;
			if (rendering)
				x = tanX * tanY * -0.2;
			double y = Math.signum(x) * Math.sqrt(Math.abs(x));
			double eyeX = MathUtil.clamp(Math.atan(Math.abs(tanX + y)), 0.01, maxHalfAngleX);
			double eyeY = MathUtil.clamp(Math.atan(Math.abs(tanY + y)), 0.01, maxHalfAngleX);

			this.leftNode = new Track(position, r.getOffset(), r.getAxis(), eyeX, eyeY, r.getStartAngle(),
					r.getEndAngle());
		} else
			this.leftNode = new Track(position, r.getOffset(), r.getAxis(), halfX, halfY, r.getStartAngle(),
					r.getEndAngle());

		// The derived track's extent feeds getCycle. Its diagonal gives the cached cosine and
		// tangent of the half-angle.
		this.bounds = this.leftNode.getExtent();
		double radius = Math.sqrt(this.bounds.x * this.bounds.x + this.bounds.y * this.bounds.y);
		this.cosHalf = Math.cos(radius / 2.0);
		this.tanHalf = Math.tan(radius / 2.0);
		this.transformMatrix = Geometry2.buildRotation(position, startAxis, this.axis);
	}

	public SceneVisibilityGroup(Track base, Project2 source, double threshold, Encoding mode, ErrorMetric metric,
			Predicate<OctreeNode2> filter) {
		// Scale comes from ViewProjector.getAccumulated() instead of a caller argument.
		this(base, source, threshold, ViewProjector.getAccumulated(), filter, metric);
	}

	public SceneVisibilityGroup(Track base, Project2 source, double threshold, double scale,
			Predicate<OctreeNode2> filter, ErrorMetric mode) {
		super(base.getCenter(), source, threshold);
		this.mode = mode;
		this.scale = scale;
		// A null filter becomes one that never matches, so the LEGACY bonus is then never added.
		this.filter = filter != null ? filter : (node) -> false;
		this.axis = new Vec3d(base.getOffset());
		this.rightNode = base;
		// setRendering is called here to build leftNode and transformMatrix, and it needs axis and
		// rightNode already set. anchor is then placed 5 units along axis from the inherited
		// transform point.
		setRendering(false);
		this.anchor = Geometry2.offsetPoint(this.transform, this.axis, 5.0);
	}

	@Override
	public ViewProjector withSettings(Encoding mode, ErrorMetric mode2) {
		// The copy is built from the base track, not the derived one, and takes its scale from the
		// accumulated value.
		return this.rightNode == null ? null : new SceneVisibilityGroup(this.rightNode, getModel(), this.threshold,
				mode, mode2, this.filter);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SceneVisibilityGroup other) {
			// Two instances are equal only if both tracks, the metric and the inherited state all
			// match.
			return this.leftNode.equals(other.leftNode) && this.rightNode.equals(other.rightNode) && this.mode == other.mode
					&& super.equals(obj);
		} else
			return super.equals(obj);
	}

	@Override
	public double applyAsDouble(Node5 node) {
		OctreeNode2 oct = (OctreeNode2) node;
		List<String> names = new ArrayList<>();
		if (!names.isEmpty() && !names.contains(oct.getLabel()))
			return 0f;
		// Nodes whose bounds fail BoundingBox2.isValid score 0 under every metric.
		BoundingBox2 bounds = oct.getBounds(true);
		if (!BoundingBox2.isValid(bounds))
			return 0f;

		double result = 0;
		double ratio, w, blend;
		blend = getBlendRange();
		switch (this.mode) {

		// Nodes that leftNode excludes, or whose centre lies at positive z farther away than their
		// radius, score 0. The distance is raised to EPSILON so the division below stays finite.
		case CLOSE_TO_PIXEL: {
			PointD3 centre_t = new PointD3(bounds.getCenter());
			BoundingBox2 raw = oct.getBounds(false);
			FilterResult filtered = this.leftNode.classify(bounds);
			if (filtered == FilterResult.EXCLUDED)
				return 0f;
			this.transformMatrix.transform(centre_t);
			Vec3d vec = new Vec3d(centre_t);
			double dist = vec.length();
			vec.normalize();
			double radius = bounds.getSpan() / 2;
			if (centre_t.z > 0 && dist > radius)
				return 0f;
			if (dist < Constants.EPSILON)
				dist = Constants.EPSILON;
			double npp = raw.getSpan() / oct.getCapacity() / dist;
			// For example, with threshold 0.01, npp = 0.005 gives 0.9 and npp = 0.02 gives 0.5.
			// Both branches reach 1.0 at npp = threshold.
			if (npp < this.threshold) {
				result = 0.8 + 0.2 * npp / this.threshold;
			} else {
				result = threshold / npp;
			}
			break;
		}

		case LEGACY: {
			PointD3 pos = new PointD3(bounds.getCenter());
			double c = bounds.getRadius();
			this.transformMatrix.transform(pos);
			Vec3d vec = new Vec3d(pos);
			double dist = vec.length();
			vec.normalize();
			if (pos.z > 0 && dist > c)
				return 0f;
			if (dist < Constants.EPSILON)
				dist = Constants.EPSILON;

			applyRotation(pos);
			c /= dist;
			double dot = Geometry2.dot(vec, viewDirection);
			// Nodes straight along viewDirection (0,0,-1) gain up to 0.1. A proximity bonus falls
			// from 0.05 at distance 0 to 0 at distance 25; distance 10 gives 0.03.
			double offsetZ = 0.1 * dot;

			double diff = dist / 25;
			double coverage = 0.05 * (1 - MathUtil.clamp(diff, 0, 1));

			BoundingBox3 region = new BoundingBox3();
			region.addPointXY(pos.x, pos.y);
			region.expand(c);
			double size = BoundingBox3.projectedWidth(region, this.leftNode.getProjection());

			// A node matching the filter gets 0.05 more before the final clamp.
			result = offsetZ + coverage + 0.7999999999999999 * size / (region.getDepth() + offset - size);
			if (this.filter.test(oct))
				result += 0.05;
			break;
		}

		case HYBRID: {
			PointD3 pos = new PointD3(bounds.getCenter());
			oct.getBounds(false);
			if (this.leftNode.classify(bounds) == FilterResult.EXCLUDED)
				return 0f;
			this.transformMatrix.transform(pos);
			Vec3d vec = new Vec3d(pos);
			double dist = vec.length();
			vec.normalize();
			double radius = bounds.getSpan() / 2;
			if (pos.z > 0 && dist > radius)
				return 0f;
			if (dist < Constants.EPSILON)
				dist = Constants.EPSILON;
			// the eye lies inside the node's sphere
			if (dist - radius < 0) {
				// An eye inside the sphere gives a ratio above 1, which the final clamp turns into
				// full priority.
				result = radius / dist;
				break;
			}

			PointD3 rotated = Geometry2.reorient(pos, upAxis, viewDirection, scratch);
			double c = radius / dist;

			BoundingBox3 region = new BoundingBox3();
			region.addPoint(rotated);
			region.expand(c);
			double size = BoundingBox3.projectedWidth(region, this.leftNode.getProjection());
			double depth = region.getDepth();

			// Mixes the plain and the offset-corrected projected size, weighted by the current
			// blend range (0.2 with the default limits).
			result = MathUtil.lerp(size / depth, size / (depth + offset - size), blend);
			break;
		}
		case BOUNDING_SPHERE_INTERSECTS_FRUSTUM: {
			double radius = bounds.getRadius();
			if (!this.leftNode.isInside(bounds.getCenter(), radius))
				break;
			result = this.leftNode.isInside(bounds.getCenter(), radius) ? 1 : 0.5;
			break;
		}

		case PROJECT_BB: {
			PointD3 centre = bounds.getCenter();
			FilterResult filtered = this.leftNode.classify(bounds);
			if (filtered == FilterResult.EXCLUDED || filtered == FilterResult.UNKNOWN)
				return 0f;

			// project bounds onto the frustum plane/screen
			PointD3 centre_t = bounds.getCenter();
			this.transformMatrix.transform(centre_t);
			double c = bounds.getDiagonal() / 2.0;

			// compute near-plane z for cone intersection
			double zNear = -1;
			// Nodes whose transformed centre lies above z = -1 - c are rejected against a near
			// plane at z = -1.
			double z = zNear - c;
			if (centre_t.z > z)
				return 0f;

			PointD3 rotatedCentre = new PointD3();
			BoundingBox3 rotatedBB = new BoundingBox3();
			// Each corner goes into view space and then the fixed rotation; only its x and y enter
			// the box that is projected.
			bounds.getCorners(rotatedCentre, false).forEach(corner -> {
				this.transformMatrix.transform(corner);
				applyRotation(corner);
				rotatedBB.addPointXY(corner.x, corner.y);
			});

			BoundingBox3 proj = BoundingBox3.transformBox(rotatedBB, this.leftNode.getProjection());
			// size of projected bounding box
			double sizeMain = proj.getDepth();

			double planeDepth = offset;
			// The projected depth term is weighted by blend, and a distance falloff by 1 - blend.
			// For example dist - c = 2.5 gives distTrail 0.5, which adds 0.5 * 0.8 = 0.4 with the
			// default blend.
			result = blend * (sizeMain / planeDepth / 0.1);

			// distance from the anchor to the untransformed node centre
			double dist = Geometry2.distance(this.anchor, centre);
			double distTrail = (dist - c) / 5;
			result += (1 - distTrail) * (1 - blend);
			break;
		}

		case PROJECT_BB_BERNARD: {
			FilterResult filtered = this.leftNode.classify(bounds);
			if (filtered == FilterResult.EXCLUDED || filtered == FilterResult.UNKNOWN)
				return 0f;
			// A box containing the inherited transform point scores full priority without
			// projecting.
			if (bounds.intersects(this.transform, null)) {
				result = 1.0;
				break;
			}
			BoundingBox3 proj = new BoundingBox3();
			// When projecting fails, point density is used instead: extent capped at 0.05. For
			// example 500 points in a capacity-10 node give 1000 * 500 * 0.0025 / 1000 = 1.25.
			// That is logged and clamped to 1.
			if (!this.leftNode.projectBounds(bounds, proj)) {
				// projection failed: estimate from the node's point density
				double extent = oct.getExtent();
				double count = oct.getCount();
				if (extent > 0.05f)
					extent = 0.05f;
				double size = count * extent * extent;
				int capacity = oct.getCapacity();
				ratio = 1000.0 * size / (capacity * capacity * capacity);
				if (ratio > 1.0)
					Log.LOGGER.debug((new StringBuilder(strings[0])).append(oct.getLabel())
							.append(strings[1]).append(ratio).toString());
				result = Math.min(ratio, 1.0);
				break;
			}
			if (!BoundingBox3.isValid(proj))
				return 0f;
			// Coverage is the projected depth over the track's view depth. For example coverage
			// 0.25 maps to about 0.1 + 0.8 * 0.5 = 0.5.
			double coverage = proj.getDepth() / this.leftNode.getViewDepth();
			// maps coverage in [1e-5, 0.5] linearly onto [0.1, 0.9]
			result = coverage > 0.5 ? 0.9
					: coverage < 1e-05 ? 0.1 : 0.1 + (0.9 - 0.1) * (coverage - 1e-05) / (0.5 - 1e-05);
			if (result > 1.0)
				result = 1.0;
			break;
		}
		case EINSTEIN: {
			bounds.getCenter();
			FilterResult included = this.leftNode.classify(bounds);
			if (included == FilterResult.EXCLUDED || included == FilterResult.UNKNOWN)
				return 0f;
			Label lb = computeLabel(this.transform, oct, this.axis);
			double nca = lb.z;
			double fca = lb.w;
			// A negative far distance means the whole sphere is behind the viewpoint, which scores
			// 0. A negative near distance means the viewpoint reaches into it, which scores 1.
			if (fca < 0.0)
				return 0.0;
			else if (nca < 0.0)
				return 1.0;
			double error = lb.x;
			double count = oct.getCount();
			if (error > 0.01)
				error = 0.01;
			// The error term is capped at 0.01 and scaled by point count over capacity cubed, like
			// the density fallback above.
			ratio = count * error * error;
			int capacity = oct.getCapacity();
			ratio /= capacity * capacity * capacity;
			if (ratio > 1.0)
				Log.LOGGER.debug((new StringBuilder(strings[3])).append(oct.getLabel())
						.append(strings[2]).append(ratio).toString());
			result = Math.min(ratio, 1.0);
			break;
		}
		case INTERSECTS_FRUSTUM_ADAPTIVE: {
			FilterResult included = this.leftNode.classify(bounds);
			if (included == FilterResult.EXCLUDED || included == FilterResult.UNKNOWN)
				return 0.0;
			// Bounds containing anchor score full priority.
			if (bounds.intersects(this.anchor, null)) {
				result = 1.0;
				break;
			}
			double r = bounds.getRadius();
			double dist1 = Geometry2.distanceSquared((Tuple3d) bounds.getCenter(), (Tuple3d) this.transform);
			dist1 = Math.sqrt(dist1);
			double dist2 = dist1 - r;
			// w maps r/(dist - r) from [0.05, 0.5] onto [0,1]. For example r = 1 and dist1 = 5
			// give 0.25, so w ≈ 0.444.
			ratio = r / dist2;
			w = ratio;
			w -= 0.05;
			w = Math.max(w, 0);
			w = w / (0.5 - 0.05);
			w = Math.min(w, 1);

			// Fully included nodes start at lowBlend and rise toward 1 (about 0.667 for w ≈ 0.444
			// with defaults). Partly included ones rise from 0 to highBlend (about 0.267).
			if (included == FilterResult.INCLUDED) {
				result = lowBlend + (w * (0.99999 - lowBlend));
				break;
			} else if (included == FilterResult.EXCLUDED || included == FilterResult.UNKNOWN) {
				return 0.0;
			} else {
				result = 0.0 + (w * (highBlend - 0.0));
				break;
			}
		}
		default: {
			// Metrics without a case of their own score 1 only if leftNode contains the whole box.
			result = this.leftNode.containsBounds(bounds) ? 1 : 0;
			break;
		}
		}

		// Every case ends in [0,1] here, including ratios such as radius/dist that exceed 1.
		result = MathUtil.clamp(result, 0.0, 1.0);
		return result;
	}

	static {
		// Fills strings, which the debug log lines in applyAsDouble use as message pieces, before
		// the static defaults are set.
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = 5;
		int charIndex = -1;
		int key = 64;
		boolean secondBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			charIndex++;
			char[] charArrays = packed.substring(charIndex, charIndex + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mix;
				switch (pos % 7) {
				case 0:
					mix = 98;
					break;
				case 1:
					mix = 88;
					break;
				case 2:
					mix = 2;
					break;
				case 3:
					mix = 21;
					break;
				case 4:
					mix = 113;
					break;
				case 5:
					mix = 88;
					break;
				default:
					mix = 26;
					break;
				}
				charArrays[pos] = (char) (charArrays[pos] ^ (key ^ mix));
				pos++;
			} while (pos < charArrays.length);
			decoded[count++] = new String(charArrays).intern();
			if ((charIndex += chunkLength) < packedLength) {
				chunkLength = packed.charAt(charIndex);
				continue;
			}
			if (secondBlock)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = 11;
			charIndex = -1;
			key = 57;
			secondBlock = true;
		}
		strings = decoded;
		// The defaults match setBlend(0.2): lowBlend 0.5 - 0.1 = 0.4 and highBlend 0.6.
		viewDirection = new Vec3d(0.0, 0.0, -1.0);
		upAxis = new PointD3(0.0, 0.0, 1.0);
		scratch = new PointD3();
		bias = 0.0;
		enabled2 = true;
		SceneVisibilityGroup.lowBlend = 0.4;
		SceneVisibilityGroup.highBlend = 0.6;
	}

	/**
	 * Calls Geometry2.rotateInto with the same fixed vectors viewDirection and upAxis hold, and
	 * writes the result back into pos in place.
	 */
	private void applyRotation(PointD3 pos) {
		Geometry2.rotateInto(pos.x, pos.y, pos.z, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, pos);
	}

	@Override
	public boolean test(Node5 node) {
		// Short-circuits, so the inherited test is consulted only for nodes that pass the distance
		// check.
		return meetsThreshold(node) && super.test(node);
	}

	private static final boolean TRACE = false;

	/**
	 * The centre offset from trail_length is projected onto the bias direction. Radius is
	 * subtracted and added to get near and far distances, and each is divided into the full
	 * extent. For example extent 2, projected length 10 and radius 1 give near 9, far 11, x = 2/9
	 * ≈ 0.222 and y = 2/11 ≈ 0.182.
	 */
	protected static Label computeLabel(PointD3 trail_length, Node5 node, Vec3d bias) {
		BoundingBox2 bounds = node.getBounds(true);
		double extent = 0.5 * node.getExtent();
		double radius = bounds.getRadius();
		PointD3 centre = bounds.getCenter();
		double length = Geometry2.projectLength(centre.x - trail_length.x, centre.y - trail_length.y,
				centre.z - trail_length.z, bias.x, bias.y, bias.z);

		// distances to near/far plane of bounding sphere, respectively
		double minNear = length - radius;
		// Distances within EPSILON of zero become +EPSILON, so the divisions below stay finite
		// even when the value was slightly negative.
		if (Math.abs(minNear) < Constants.EPSILON)
			minNear = Constants.EPSILON;
		double maxFar = length + radius;
		if (Math.abs(maxFar) < Constants.EPSILON)
			maxFar = Constants.EPSILON;
		double filterFarNear = 2.0 * (extent / minNear);
		double filterNearFar = 2.0 * (extent / maxFar);

		return new Label(filterFarNear, filterNearFar, minNear, maxFar);
	}

	@Override
	protected boolean meetsThreshold(Node5 node) {
		Label lb = computeLabel(this.transform, node, this.axis);
		double nca = lb.z;
		double fca = lb.w;

		// The third and fourth Label values are the near and far distances, as computeLabel
		// constructs them. Behind the viewpoint always fails, a straddling sphere always passes,
		// and otherwise the first value must reach threshold.
		if (fca < 0.0f)
			return false;
		else if (nca < 0.0f)
			return true;
		else if (lb.x >= this.threshold)
			return true;
		else
			return false;
	}

	private static final String[] strings;

	@Override
	public @Nullable PriorityResult intersect(Node5 node) {
		// Results with zero priority are reported as null, the same as no intersection.
		PriorityResult h = super.intersect(node);
		if (h != null && h.getPriority() != 0.0)
			return h;
		return null;
	}

	@Override
	public ViewProjector withTransform(Project2 transform, Matrix4Store trail_length) {
		Matrix4Store iTransform = Session2.getState().computeTransform(this.getModel(), transform);
		// The given matrix is combined with the session's model-to-transform matrix before being
		// applied to the derived track.
		trail_length = ArrayUtils.multiplyAll(new Matrix4Store[] { trail_length, iTransform });
		Track trail = new Track(this.leftNode, trail_length);
		// The derived track becomes the new instance's base, so its own setRendering widens the
		// already adjusted track again.
		return new SceneVisibilityGroup(trail, transform, this.threshold, this.scale, this.filter, this.mode);
	}
}
