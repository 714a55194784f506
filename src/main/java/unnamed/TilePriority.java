/*
 * Scores octree nodes for loading against a camera view. The constructor derives a screen-space
 * box, a minimum distance and the world-space screen width and height from the viewport and model,
 * and builds an ExportProfile around the transform for corner projection. applyAsDouble moves a
 * node's bounds into the model frame and returns 0 for invalid, invisible or too-close boxes. For
 * the LEGACY metric it blends centrality, distance and overlap; other metrics score 1.
 * withSettings and withTransform return new instances instead of changing this one.
 */
package unnamed;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

/**
 * Tile priority computation for the current view.
 */
public class TilePriority implements ViewProjector
{
	/**
	 * Lazily built lookup from ErrorMetric ordinal to the fixed case number used by the switch in
	 * applyAsDouble; volatile so a table written by one thread is seen whole by others.
	 */
	private static volatile int[] ordinalMap;
	private Matrix4Store transform;// projection to screen space
	private double minDistance;
	private Picture viewport;
	private BoundingBox3 bounds;
	private double radius;
	private boolean enabled;
	private Project2 model;
	private ExportProfile projector;
	private double xExtent, yExtent; // w,h of screen in world space
	private ErrorMetric errorMetric = ViewProjector.defaultMode();

	public TilePriority(Project2 model, Picture viewport, ErrorMetric mode)
	{
		this(model, viewport.getViewTransform(model), viewport, mode);
	}

	private TilePriority(Project2 model, Matrix4Store transform, Picture viewport, ErrorMetric mode)
	{
		// A null transform falls back to the identity matrix.
		this.transform = new Matrix4Store(transform != null ? transform : ArrayUtils.identity());
		this.viewport = viewport;
		this.bounds = new BoundingBox3();
		bounds.setOrigin(0, 0);
		this.errorMetric = mode;
		final double halfWidth = 0.5 * viewport.getWidth();
		final double halfHeight = 0.5 * viewport.getHeight();
		final double depth = viewport.getDepth(new PointD3(), model);
		// Half extents shrink with depth, e.g. an 800x600 viewport at depth 2 gives 200 and 150;
		// radius holds the resulting area and minDistance is 1/depth.
		bounds.setHalfExtents(halfWidth / depth, halfHeight / depth);
		this.radius = bounds.getArea();
		this.minDistance = 1. / depth;

		this.model = model;

		// Midpoints of the left, right, top and bottom viewport edges are taken to world space,
		// and their distances give xExtent and yExtent.
		PointD3 left = this.viewport.toWorld(0, (int) (0.5 * viewport.getHeight()));
		PointD3 right = this.viewport.toWorld(viewport.getWidth(), (int) (0.5 * viewport.getHeight()));
		PointD3 top = this.viewport.toWorld((int) (0.5 * viewport.getWidth()), 0);
		PointD3 bottom = this.viewport.toWorld((int) (0.5 * viewport.getWidth()), viewport.getHeight());

		this.xExtent = Geometry2.distance(left, right);
		this.yExtent = Geometry2.distance(top, bottom);

		this.projector = new ExportProfile(this.transform);
	}

	@Override
	public ViewProjector withSettings(Encoding options, ErrorMetric mode)
	{
		// Keeps model, transform and viewport and changes only the error metric.
		return new TilePriority(model, transform, viewport, mode);
	}

	public boolean isVisible(BoundingBox2 bb)
	{
		return intersectsFrustum(bb, this.projector, this.xExtent, this.yExtent, this.viewport.getNear(), this.viewport.getFar());
	}

	/**
	 * Determine if bounding box intersects with camera view
	 *
	 * @param bb        the box to check
	 * @param projector the view transform
	 * @param xExtent   the maximum x coordinate of the frustum in world Space
	 * @param yExtent   the maximum y coordinate of the frustum in world Space
	 * @param near      the near plane of the frustum (min dist to camera for valid space)
	 * @param far       the far plane of the frustum (max dist to camera for valid space)
	 * @return <tt>true</tt> when the box intersects the frustum
	 */
	public static boolean intersectsFrustum(BoundingBox2 bb,
	                                        ExportProfile projector, double xExtent, double yExtent, double near, double far)
	{

		// An invalid box is never visible.
		if (!BoundingBox2.isValid(bb))
			return false;

		BoundingBox2 bs = new BoundingBox2();
		// All eight corners are projected, and bs grows around them to give the box's projected
		// bounds.
		for (int i = 0; i < 8; i++)
		{
			final PointD3 c = bb.getCorner(i, false);
			bs.extend(projector.projectX(c), projector.projectY(c), projector.projectDepth(c));
		}
		BoundingBox2 viewbb = new BoundingBox2();
		// The view box spans plus or minus xExtent and yExtent, with depth from -near to -far.
		viewbb.extend(-xExtent, -yExtent, -near);
		viewbb.extend(xExtent, yExtent, -far);
		return (viewbb.intersects(bs));
	}

	@Override
	public double applyAsDouble(Node5 node)
	{
		// Every node scored here must be an OctreeNode2, or the cast throws ClassCastException.
		OctreeNode2 tc = (OctreeNode2) node;

		final BoundingBox2 bb = tc.getBounds(true);
		if (!BoundingBox2.isValid(bb))
			return 0;

		final Matrix4Store mdlNode = node.getFrame().getModelTransform(false);
		final Matrix4Store mdlData = model != null ? model.getModelTransform(false) : null;
		// Node bounds are placed by combining the model transform, which is null when there is no
		// model, with the node's own frame transform.
		final BoundingBox2 bs = bb.transformed(
				ArrayUtils.multiply(mdlData,
						mdlNode));

		if (!isVisible(bs))
			return 0;

		final double sphereRadius = bs.getRadius();
		if (bs.getDistanceTo(viewport.getEye()) < minDistance)
		{
			return 0; // too close to camera
		}
		// Dispatch goes through getOrdinalMap; only LEGACY (case 9) computes a score, and every
		// other metric falls to default and scores 1.
		switch (getOrdinalMap()[errorMetric.ordinal()])
		{
			case 9: // LEGACY
				double prio = 1;
				final PointD3 center = bs.getCenter();
				{
					transform.transform(center);
					final BoundingBox3 bbs = new BoundingBox3();
					bbs.setCenter(center);
					bbs.setRadius(sphereRadius);

					final Vec3d viewDirection = new Vec3d(center);
					final double centerDist = viewDirection.length();
					viewDirection.normalize();

					if (center.z > sphereRadius)
					{
						return 0; // not in view frustum
					}

					final double minCenterDist = centerDist < Constants.MIN_DISTANCE ? Constants.MIN_DISTANCE : centerDist;
					final double centrality = Geometry2.dot(viewDirection, new Vec3d(0, 0, -1));

					final double overlap = BoundingBox3.overlap(this.bounds, bbs);

					// Adds the node's squared diameter (4r²) to the view area and subtracts their
					// overlap, so the last term of the score rises as the node covers more of the
					// view.
					final double maxOverlap = 4 * sphereRadius * sphereRadius + this.radius - overlap;

					final double dist = CollectionUtils.clamp(minCenterDist / 25., 0, 1);
					// Best case: centrality 1, dist 0 and overlap ratio 1 give
					// 0.1+0.1+0.05+0.85=1.1; a centre 25 or more units away gets no distance bonus
					// because dist clamps to 1.
					final double tmpPrio = 0.1 + 0.1 * centrality + 0.05 * (1 - dist) + 0.85 * overlap / maxOverlap;

					prio *= tmpPrio;
					if (viewport != null && tc.isAttachedTo(this.viewport))
					{
						// Nodes attached to this viewport get a 10% boost clamped into [0,1];
						// other nodes keep the raw score, which can exceed 1.
						prio = CollectionUtils.clamp(prio * 1.1, 0, 1);
					}
				}
				return prio;
			default:
				break;
		}
		return 1;
	}

	@Override
	public synchronized void setRendering(boolean enabled)
	{
		this.enabled = enabled;
	}

	@Override
	public PriorityResult intersect(Node5 node)
	{
		final double prio = applyAsDouble(node);
		// A score of 0 means the node was rejected, so no result is made.
		return prio == 0 ? null : new PriorityResult((OctreeNode2) node, prio);
	}

	@Override
	public Project2 getModel()
	{
		return model;
	}

	@Override
	public ViewProjector withTransform(Project2 model, Matrix4Store invTransform)
	{
		// New transform is invTransform times the relative transform between the current and
		// target models times the current transform; viewport and metric carry over.
		final Matrix4Store mv0 = Session2.invert().relativeTransform(getModel(), model);
		final Matrix4Store mv = ArrayUtils.multiply(invTransform, mv0);
		final Matrix4Store mvp = ArrayUtils.multiply(mv, transform);
		return new TilePriority(model, mvp, this.viewport, this.errorMetric);
	}

	@Override
	public ErrorMetric mode()
	{
		return errorMetric;
	}

	/**
	 * Each metric is set in its own try so a constant missing at run time leaves its slot at 0,
	 * which the switch treats as default; concurrent first calls each build an identical table.
	 */
	static int[] getOrdinalMap()
	{
		try
		{
			int[] cached = TilePriority.ordinalMap;
			if (cached != null)
			{
				return cached;
			}
		}
		catch (NoSuchFieldError e)
		{
			throw wrapError(e);
		}
		int[] table = new int[ErrorMetric.values().length];

		try
		{
			table[ErrorMetric.BOUNDING_BOX_INTERSECTS_FRUSTUM.ordinal()] = 6;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			table[ErrorMetric.BOUNDING_SPHERE_INTERSECTS_FRUSTUM.ordinal()] = 5;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			table[ErrorMetric.CLOSE_TO_PIXEL.ordinal()] = 8;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			table[ErrorMetric.DEFAULT.ordinal()] = 11;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			table[ErrorMetric.EINSTEIN.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			table[ErrorMetric.EYE_BASED.ordinal()] = 10;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			table[ErrorMetric.HYBRID.ordinal()] = 7;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			table[ErrorMetric.INTERSECTS_FRUSTUM_ADAPTIVE.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			table[ErrorMetric.LEGACY.ordinal()] = 9;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			table[ErrorMetric.PROJECT_BB.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			table[ErrorMetric.PROJECT_BB_BERNARD.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		ordinalMap = table;return table;
	}

	private static NoSuchFieldError wrapError(NoSuchFieldError ex)
	{
		return (ex);
	}
}
