/*
 * Maps between pixels of a view and points in a project space, using either a perspective track or
 * an orthographic export frame; mode picks which one each conversion uses. The configure methods
 * set size, clipping, the space and the world extent of the image plane, from which the pixel size
 * follows. Pixel to world goes through pixelToLocal, then the track or frame, then into world
 * space; projectToScreen runs the reverse. Picking, small derived views and on-screen size
 * estimates are built on these conversions.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jogamp.vecmath.Tuple3d;

import app.math.Direction3;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointD2;
import app.math.Vec3d;

public class Viewport {
	/**
	 * Distance along the frame's negative local z at which pixelToWorld places orthographic
	 * points.
	 */
	public static final double DEFAULT_DEPTH = 10.0;
	/**
	 * Used in mode 1; getPosition and getNormal prefer it whenever it is set, whatever the mode.
	 */
	private Track track;
	/**
	 * Used in mode 0 for orthographic conversions.
	 */
	private ExportProfile frame;
	/**
	 * Extent of the image plane in world units; divided by width it gives the pixel size.
	 */
	private double worldWidth;
	private double worldHeight;
	private int width;
	private int height;
	/**
	 * Set only by configureFromImage.
	 */
	private String label;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getLabel() {
		return label != null ? label : "";
	}

	/** Pixels of the viewport per world unit; 1 before its width is known. */
	public float getZoomFactor() {
		return worldWidth > 0 && width > 0 ? (float) (width / worldWidth) : 1f;
	}

	/**
	 * World units per pixel: 2.0 wide over 400 pixels gives 0.005.
	 */
	private double getPixelSize() {
		return worldWidth / width;
	}

	// 1 = track projection, 0 = frame projection
	private int mode = 1;
	/**
	 * In frame mode projectToScreen rejects points whose local z lies outside the range from
	 * -farClip to -nearClip.
	 */
	private double nearClip;
	private double farClip;
	/**
	 * Space the track or frame is expressed in; every world conversion passes through it.
	 */
	private Project2 space;

	public boolean isTrackMode() {
		if (mode == 1)
			return true;
		return false;
	}

	public boolean isFrameMode() {
		if (mode == 0)
			return true;
		return false;
	}

	public Viewport(@NotNull Picture displayable, Project2 space) {
		this.configureFromImage(displayable, space);
	}

	public Viewport(Project2 space, double nearClip, double farClip, int width, int height, ExportProfile frame,
			double a) {
		this.configure(space, nearClip, farClip, width, height, frame, a);
	}

	public Viewport(Project2 space, double nearClip, double farClip, int width, int height,
			Matrix4Store normalTransform, double a) {
		this.configure(space, nearClip, farClip, width, height, normalTransform, a);
	}

	public Viewport(Project2 space, double nearClip, double farClip, int width, Track track) {
		this.configure(space, nearClip, farClip, width, track);
	}

	/** The same view (projection, size and clipping) with its points taken in the given space. */
	public Viewport createView(Project2 space) {
		// Frame mode passes the pixel size so the world extent is rebuilt from width and height;
		// track mode derives height again from the track's aspect ratio.
		return mode == 0 ? new Viewport(space, nearClip, farClip, width, height, frame, getPixelSize())
				: new Viewport(space, nearClip, farClip, width, track);
	}

	public boolean hasProjection() {
		if (track == null && frame == null) {
			return false;
		}
		return true;
	}

	/**
	 * World extent is pixelSize times pixels: 0.01 with 640 by 480 gives 6.4 by 4.8. The track
	 * field is left as it was.
	 */
	public void configure(Project2 space, double nearClip, double farClip, int width, int height, ExportProfile frame,
			double pixelSize) {
		this.nearClip = nearClip;
		this.farClip = farClip;
		this.space = space;
		this.width = width;
		this.height = height;
		mode = 0;
		this.frame = new ExportProfile(frame);
		worldWidth = pixelSize * this.width;
		worldHeight = pixelSize * this.height;
	}

	/**
	 * Same as the frame variant, but the frame is built from a transform.
	 */
	public void configure(Project2 space, double nearClip, double farClip, int width, int height,
			Matrix4Store normalTransform, double pixelSize) {
		this.nearClip = nearClip;
		this.farClip = farClip;
		this.space = space;
		this.width = width;
		this.height = height;
		mode = 0;
		this.frame = new ExportProfile(normalTransform);
		worldWidth = pixelSize * this.width;
		worldHeight = pixelSize * this.height;
	}

	/**
	 * Height follows the aspect ratio and is truncated: width 800 at aspect 1.6 gives 500. A null
	 * track gives height 0, and world extent is 0 whenever the image plane fails
	 * BoundingBox3.isValid.
	 */
	public void configure(Project2 space, double nearClip, double farClip, int width, Track t) {
		this.track = t;
		this.nearClip = nearClip;
		this.farClip = farClip;
		this.space = space;
		this.width = width;
		this.height = this.track != null ? (int) (width / this.track.getAspectRatio()) : 0;
		mode = 1;
		BoundingBox3 bounds = this.track != null ? this.track.getImagePlane() : null;
		worldWidth = BoundingBox3.isValid(bounds) ? bounds.getWidth() : 0.0;
		worldHeight = BoundingBox3.isValid(bounds) ? bounds.getHeight() : 0.0;
	}

	public void configureFromImage(@NotNull Picture displayable, Project2 space) {
		label = displayable.getLabel();
		// Orthographic pictures get their pixel size by measuring the world distance across the
		// middle row and dividing by the width, so 10 units over 500 pixels gives 0.02. Every
		// other projection type uses the picture's track.
		switch (displayable.getProjectionType()) {
		case ORTHOGRAPHIC: {
			int h = (int) (0.5 * displayable.getHeight());
			double a = Geometry2.distance(displayable.pointAt(0, h), displayable.pointAt(displayable.getWidth(), h))
					/ displayable.getWidth();
			this.configure(space, displayable.getNearClip(), displayable.getFarClip(), displayable.getWidth(),
					displayable.getHeight(), displayable.getFrame(space), a);
		}
			break;
		default: {
			this.configure(space, displayable.getNearClip(), displayable.getFarClip(), displayable.getWidth(),
					displayable.getTrack(space));
		}
			break;
		}
	}

	/**
	 * Track eye point when a track is set, else frame origin, else null; all in this view's own
	 * space.
	 */
	public PointD3 getPosition() {
		if (track != null) {
			return track.getEyePoint();
		} else if (frame == null) {
			return null;
		} else {
			return frame.getOrigin();
		}
	}

	/**
	 * With a null target the point goes into world coordinates; otherwise it is transformed from
	 * this view's space into the given one.
	 */
	public PointD3 getWorldPosition(Project2 space) {
		PointD3 p = getPosition();
		if (p == null) {
			return null;
		}
		if (space != null) {
			return Session2.transform(p, this.space, space);
		} else {
			return Project2.pointToWorld(p, this.space);
		}
	}

	public Vec3d getNormal() {
		if (track != null) {
			return track.getViewNormal();
		} else if (frame != null) {
			// The negated frame axis points toward the negative local z side, where pixelToWorld
			// places points and projectToScreen accepts them.
			Vec3d n = new Vec3d(frame.getAxis());
			n.negate();
			return n;
		} else {
			return null;
		}
	}

	/**
	 * Perspective gives the direction from the eye toward world point p, so it differs per point.
	 * Orthographic gives the same world-space normal for every point.
	 */
	public Vec3d getViewDirection(PointD3 p) {
		Vec3d d = null;
		switch (mode) {
		case 1: {
			d = Geometry2.directionTo(this.getWorldPosition(null), p);
		}
			break;
		case 0:
		default: {
			d = Project2.vectorToWorld(this.getNormal(), space);
		}
			break;
		}
		// The negated comparison also catches a NaN length; any such case falls back to (0, 0,
		// -1), and other results are scaled to unit length.
		if (d == null || !(d.lengthSquared() > 0)) {
			if (d == null) {
				d = new Vec3d();
			}
			d.set(0, 0, -1);
		} else {
			d.normalize();
		}
		return d;
	}

	/**
	 * Direction is found in world space and then turned into the given space.
	 */
	public Vec3d getRayDirection(int x, int y, Project2 space) {
		PointD3 ptW = pixelToWorld(x, y);
		return Project2.vectorFromWorld(getViewDirection(ptW), space);
	}

	public PointD3 getWorldPoint(int x, int y, Project2 space) {
		PointD3 ptW = pixelToWorld(x, y);
		return Project2.pointFromWorld(ptW, space);
	}

	/**
	 * Maps a pixel to the centre of its cell in image-plane coordinates, with the origin at the
	 * centre, x to the right and y up. One step size, taken from the width, serves both axes. With
	 * w=4, worldX=4 and worldY=2 the step is 1, and pixel (0,0) maps to (-1.5, 0.5).
	 */
	public static PointD2 pixelToLocal(int x, int y, int w, double worldX, double worldY) {
		double ppd = worldX / w;
		return new PointD2(-0.5 * worldX + 0.5 * ppd + x * ppd, 0.5 * worldY - 0.5 * ppd - y * ppd);
	}

	public PointD3 pixelToWorld(int x, int y) {
		PointD3 ptO = null;
		PointD2 pt = Viewport.pixelToLocal(x, y, width, worldWidth, worldHeight);
		switch (mode) {
		case 1: {
			ptO = track.unproject(new PointD2(pt.x, pt.y));
		}
			break;
		case 0:
		default: {
			// Orthographic pixels are placed at a fixed depth in front of the frame.
			ptO = frame.localToParent(pt.x, pt.y, -Viewport.DEFAULT_DEPTH);
		}
			break;
		}
		return Project2.pointToWorld(ptO, space);
	}

	public PointD2 worldToScreen(@NotNull PointD3 w) {
		return projectToScreen(w.x, w.y, w.z);
	}

	/**
	 * Returns null when the track cannot project the point or, in frame mode, when it is outside
	 * the clip range. Local coordinates are divided by the world extent and then scaled to pixels
	 * with y flipped. The result is continuous, so a pixel's centre maps back to its index plus
	 * 0.5: xImg 1.0 over worldWidth 4 at width 400 gives x 300.
	 */
	public PointD2 projectToScreen(double worldX, double worldY, double worldZ) {

		PointD2 ptScreen = null;

		PointD3 ptLocal = Project2.pointFromWorld(new PointD3(worldX, worldY, worldZ), space);
		double xImg = 0;
		double yImg = 0;
		switch (mode) {
		case 1: {
			PointD2 pt = track.project(ptLocal);
			if (pt == null) {
				return ptScreen;
			}
			xImg = pt.x;
			yImg = pt.y;
		}
			break;
		case 0:
		default: {
			PointD3 ptFrame = frame.parentToLocal(ptLocal);
			// Visible points have negative local z, so z above -nearClip is too close and z below
			// -farClip too far.
			if (ptFrame.z > -nearClip || ptFrame.z < -farClip)
				return ptScreen;
			xImg = ptFrame.x;
			yImg = ptFrame.y;
		}
		}

		double dX = xImg / worldWidth;
		double dY = yImg / worldHeight;

		double pixelX = (.5 + dX) * width;
		double pixelY = (.5 - dY) * height;

		ptScreen = new PointD2(pixelX, pixelY);

		return ptScreen;
	}

	/**
	 * Fills ptA and ptB with the points of two pixels in the given space. In perspective nA and nB
	 * get Geometry2.offsetBetween from the eye to each point; in orthographic they get the ray
	 * direction turned into that space. An output is left untouched when its vector comes back
	 * null.
	 */
	public void computeEdgeRays(int fromX, int fromY, int toX, int toY, Project2 space, @NotNull PointD3 ptA, @NotNull PointD3 ptB,
			@NotNull Vec3d nA, @NotNull Vec3d nB) {
		Vec3d n1 = getRayDirection(fromX, fromY, null);
		Vec3d n2 = getRayDirection(toX, toY, null);

		ptA.set(getWorldPoint(fromX, fromY, space));
		ptB.set(getWorldPoint(toX, toY, space));
		PointD3 ptOrigin = getWorldPosition(space);
		switch (mode) {
		case 1: {
			Vec3d n1W = Geometry2.offsetBetween(ptOrigin, ptA);
			if (n1W != null) {
				nA.set(n1W);
			}
			Vec3d n2W = Geometry2.offsetBetween(ptOrigin, ptB);
			if (n2W != null) {
				nB.set(n2W);
			}
		}
			break;
		case 0:
		default: {
			Vec3d n1W = Project2.vectorFromWorld(n1, space);
			if (n1W != null) {
				nA.set(n1W);
			}
			Vec3d n2W = Project2.vectorFromWorld(n2, space);
			if (n2W != null) {
				nB.set(n2W);
			}
		}
			break;
		}
	}

	/**
	 * Collects the drawables of the cameras of active projects in the session and skips projects
	 * with no camera or drawable.
	 */
	public List<PickNode> collectObjects(int x, int y, AudioDevice ad, Predicate<Pickable> filter, double tolerance,
			boolean forGuides) {
		List<Drawable> drawable = new ArrayList<>();
		for (Project2 space : Session2.getInstance().getProjects()) {
			if (!space.isActive()) {
				continue;
			}

			Camera camera = space.getCamera();
			Drawable d = camera != null ? camera.getDrawable() : null;
			if (d == null) {
				continue;
			}

			drawable.add(d);

		}

		return collectFrom(x, y, ad, tolerance, filter, drawable, forGuides);
	}

	/**
	 * Results are concatenated in drawable order. The returned list is always new and non-null,
	 * and empty when there are no drawables.
	 */
	private List<PickNode> collectFrom(int x, int y, AudioDevice ad, double tolerance, Predicate<Pickable> filter,
			List<Drawable> da, boolean forGuides) {
		List<PickNode> collector = new ArrayList<>();
		if (CollectionUtils.isEmpty(da)) {
			return collector;
		}
		for (Drawable d : da) {
			if (d == null) {
				continue;
			}
			Settings settings = d.getSettings();
			// Each drawable picks using this viewport, its own limit option and, when it has
			// settings, their filter for false.
			List<PickNode> result = d.pick(x, y, ad, this, filter, tolerance, d.getOption(Drawable.limit),
					settings != null ? settings.getFilter(false) : null, forGuides);
			if (CollectionUtils.isEmpty(result)) {
				continue;
			}
			collector.addAll(result);
		}
		return collector;
	}

	/**
	 * Builds a square view of max(map, 1) pixels, truncated, around pixel (x, y) with the same
	 * clipping: map 0.4 gives 1 and 10.7 gives 10. Frame mode keeps the pixel size and moves a
	 * frame copy to the origin that Geometry2.intersect finds from the pixel's point, the view
	 * position and its ray. Perspective mode aims a track from the view position along the pixel's
	 * ray.
	 */
	public Viewport deriveView(int x, int y, Project2 space, double map) {
		PointD3 ptWorld = this.getWorldPosition(space);
		Vec3d nRay = this.getRayDirection(x, y, space);

		int sz = (int) Math.max(map, 1);
		double szn = 0.5 * map;

		Viewport ret = null;

		if (this.mode == 0) {
			PointD3 n1 = new PointD3();
			PointD3 n2 = new PointD3();
			Vec3d n1n = new Vec3d();
			this.computeEdgeRays(x, y, 0, 0, space, n1, n2, n1n, new Vec3d());
			PointD3 ptBlack = Geometry2.intersect(n1, ptWorld, n1n, false);
			ExportProfile profile = new ExportProfile(frame);
			profile.setOrigin((Tuple3d) ptBlack);
			ret = new Viewport(this.space, nearClip, farClip, sz, sz, profile, this.getPixelSize());
		} else {
			Vec3d animDir = new Vec3d(nRay);
			animDir.negate();
			ExportProfile cFrame = new ExportProfile();
			cFrame.setOrigin((Tuple3d) ptWorld);
			// The axis is the negated ray, matching getNormal, which negates the frame axis back
			// into the view direction.
			cFrame.setAxis((Direction3) animDir, true);
			// Both angles are atan2(map/2, width): map 10 at width 500 gives about 0.01 radians.
			double radius = Math.atan2(szn, width);

			Track animTrack = new Track(ptWorld, nRay, cFrame.getUpVector(), radius, radius, nearClip, farClip);
			ret = new Viewport(this.space, nearClip, farClip, sz, animTrack);
		}
		return ret;
	}

	/**
	 * Estimates how many pixels a box spans in this view. Gives 0 for an invalid box, no
	 * projection or a box outside the view, and Integer.MAX_VALUE when it reaches the near limit
	 * or sits in front of the viewer's plane only partly. A positive projectedSize replaces the
	 * box radius.
	 */
	public int estimateSteps(BoundingBox2 box, double projectedSize) {
		int steps = 0;
		if (!BoundingBox2.isValid(box)) {
			return steps;
		}

		if (!hasProjection()) {
			return steps;
		}

		double boundRadius = projectedSize > 0 ? projectedSize : box.getRadius();

		if (this.track != null) {
			PointD3 ptBBCenter = box.getCenter();
			if (!track.intersectsSphere(ptBBCenter.x, ptBBCenter.y, ptBBCenter.z, boundRadius)) {
				return steps;
			}

			// The bounding box, taken as a sphere, is visible here; it is
			// only clipped when it lies inside the near clipping sphere
			// around the viewer.
			PointD3 ptVP = track.getEyePoint();
			double distEye = Geometry2.distanceBetween(ptBBCenter.x, ptBBCenter.y, ptBBCenter.z, ptVP.x, ptVP.y, ptVP.z);

			if (distEye - boundRadius < Constants.NEAR_LIMIT) {
				// box is inside near clipping sphere =>
				// it will always be clipped
				return Integer.MAX_VALUE;
			}

			Vec3d nView = track.getViewNormal();
			double distBBCenterToPlane = Geometry2.dot(ptBBCenter.x - ptVP.x, ptBBCenter.y - ptVP.y,
					ptBBCenter.z - ptVP.z, nView.x, nView.y, nView.z);

			double distToFront = distBBCenterToPlane - boundRadius;
			if (Math.abs(distToFront) < Constants.MIN_FEATURE_SIZE) {
				// boxes touching the clip plane are treated
				// like being visible at the minimum feature size
				distToFront = Constants.MIN_FEATURE_SIZE;
			}

			double distToRear = distBBCenterToPlane + boundRadius;
			if (Math.abs(distToRear) < Constants.MIN_FEATURE_SIZE) {
				// See above
				distToRear = Constants.MIN_FEATURE_SIZE;
			}

			double smallRad = 0.5 * box.getMinSize();

			// Half the smallest box size over the front distance: min size 2 at distance 10 gives
			// 0.1, a span of 0.2, and with pixel size 0.005 the result is 40 steps.
			double percentFront = smallRad / distToFront;
			double percentRear = smallRad / distToRear;
			double spanWidth = 2 * percentFront;

			// The rear distance is never below the front one for a non-negative radius, so a box
			// wholly behind the viewer stops here with 0, and only one straddling the plane
			// reaches the next case.
			if (distToRear < 0) {
				// far end is off screen
				return steps;
			}

			if (distToFront < 0) {
				// front end is behind the viewer
				return Integer.MAX_VALUE;
			}

			// The cast truncates, so a span under one pixel gives 0.
			steps = (int) (spanWidth / getPixelSize());

			return steps;
		}

		if (!TilePriority.intersectsFrustum(box, this.frame, worldWidth, this.worldHeight, this.nearClip, this.farClip)) {
			return steps;
		}
		// The box diameter in pixels: radius 1.5 at pixel size 0.01 gives 300.
		steps = (int) (2 * boundRadius * (1 / getPixelSize()));
		return steps;
	}

	/**
	 * True only when the estimate is strictly greater than maxSize, so an Integer.MAX_VALUE
	 * estimate exceeds any smaller limit.
	 */
	public boolean exceedsLimit(BoundingBox2 box, double projectedSize, double maxSize) {
		boolean result = false;
		if (this.estimateSteps(box, projectedSize) > maxSize) {
			result = true;
		}
		return result;
	}

}
