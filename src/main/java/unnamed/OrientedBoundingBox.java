/*
 * Fits two perpendicular axes to a point set from its centroid and second moments, then records
 * how far the points reach along each axis. `setPoints`, also called by the constructor, computes
 * every field in one pass sequence: centroid, moment sums, the two candidate angles, axis vectors,
 * projection extremes and corner points. The getters only read those results. `varianceAlong`
 * reads the moment sums and point count left by `setPoints`.
 */
package unnamed;

import app.math.PointD2;
import app.math.Vec2d;

import java.util.List;

public class OrientedBoundingBox
{
	private PointD2 centroid;
	/**
	 * Sums of squared and cross deviations from the centroid, left by `setPoints` for
	 * `varianceAlong`.
	 */
	private double sumSqX = 0;
	private double sumSqY = 0;
	private double sumCrossXY = 0;
	private double minAngle, maxAngle;
	private double minSpan, maxSpan;
	private Vec2d axis1;
	private Vec2d axis1Normal;
	private Vec2d axis2;
	private Vec2d axis2Normal;
	/**
	 * The extremes start at opposite infinities so the first projected point sets both the min and
	 * the max.
	 */
	private double minAxis1 = Double.POSITIVE_INFINITY;
	private double maxAxis1 = Double.NEGATIVE_INFINITY;
	private double minAxis1Normal = Double.POSITIVE_INFINITY;
	private double maxAxis1Normal = Double.NEGATIVE_INFINITY;
	private double minAxis2 = Double.POSITIVE_INFINITY;
	private double maxAxis2 = Double.NEGATIVE_INFINITY;
	private double minAxis2Normal = Double.POSITIVE_INFINITY;
	private double maxAxis2Normal = Double.NEGATIVE_INFINITY;
	/**
	 * Each corner is the centroid moved along one axis by an extreme projection, so the four
	 * corners lie on the two axis lines, not at box vertices.
	 */
	private PointD2 cornerMinAxis1;
	private PointD2 cornerMaxAxis1;
	private PointD2 cornerMinAxis2;
	private PointD2 cornerMaxAxis2;
	private List<PointD2> points;
	public PointD2 getCentroid()
	{
		return centroid;
	}
	public Vec2d getAxis1()
	{
		return axis1;
	}
	public Vec2d getAxis1Normal()
	{
		return axis1Normal;
	}
	public PointD2 getCornerMinAxis1()
	{
		return cornerMinAxis1;
	}
	public PointD2 getCornerMaxAxis1()
	{
		return cornerMaxAxis1;
	}
	public double getMinSpan()
	{
		return minSpan;
	}
	public Vec2d getAxis2()
	{
		return axis2;
	}
	public Vec2d getAxis2Normal()
	{
		return axis2Normal;
	}
	public PointD2 getCornerMinAxis2()
	{
		return cornerMinAxis2;
	}
	public PointD2 getCornerMaxAxis2()
	{
		return cornerMaxAxis2;
	}
	public double getMaxSpan()
	{
		return maxSpan;
	}
	public OrientedBoundingBox(List<PointD2> points)
	{
		setPoints(points);
	}
	public void setPoints(List<PointD2> points)
	{
		this.points = points;
		// An empty list returns before anything is recomputed, so the centroid, axes and corners
		// keep their earlier values or stay null.
		if (CollectionUtils.isEmpty(this.points))
		{
			return;
		}
		int numPoints = this.points.size();
		this.centroid = new PointD2();
		for (PointD2 point : this.points)
		{
			centroid.x += point.x;
			centroid.y += point.y;
		}
		centroid.x /= numPoints;
		centroid.y /= numPoints;
		sumSqX = 0.0;
		sumSqY = 0.0;
		sumCrossXY = 0.0;
		for (PointD2 point : points)
		{
			sumSqX += (point.x - centroid.x) * (point.x - centroid.x);
			sumSqY += (point.y - centroid.y) * (point.y - centroid.y);
			sumCrossXY += (point.x - centroid.x) * (point.y - centroid.y);
		}
		// Reset here so the two comparisons below choose between the two candidate angles only.
		minSpan = Double.POSITIVE_INFINITY;
		maxSpan = Double.NEGATIVE_INFINITY;
		// The angle atan2(2·Sxy, Sxx−Syy)/2 is one principal direction. Adding π before halving
		// gives the other, 90° away.
		double radians = Math.atan2(2.0 * sumCrossXY, sumSqX - sumSqY);
		double angle = radians / 2.0;
		// Example: points (-1,0) and (1,0) give Sxx 2, Syy 0 and Sxy 0, so the angle is 0 and
		// `varianceAlong(0)` is 0. The second candidate, π/2, gives 1. Angle 0 becomes `minAngle`,
		// so `axis1` (1,0) runs along the long direction.
		double spanAlongAngle = varianceAlong(angle);
		if (spanAlongAngle < minSpan)
		{
			minAngle = angle;
			minSpan = spanAlongAngle;
		}
		if (spanAlongAngle > maxSpan)
		{
			maxAngle = angle;
			maxSpan = spanAlongAngle;
		}
		radians += Math.PI;
		angle = radians / 2.0;
		spanAlongAngle = varianceAlong(angle);
		if (spanAlongAngle < minSpan)
		{
			minAngle = angle;
			minSpan = spanAlongAngle;
		}
		if (spanAlongAngle > maxSpan)
		{
			maxAngle = angle;
			maxSpan = spanAlongAngle;
		}
		// Each normal is its axis rotated 90° counterclockwise: (cos, sin) becomes (-sin, cos).
		double sinMinAngle = Math.sin(minAngle);
		double cosMinAngle = Math.cos(minAngle);
		this.axis1 = new Vec2d(cosMinAngle, sinMinAngle);
		this.axis1Normal = new Vec2d(-sinMinAngle, cosMinAngle);
		double sinMaxAngle = Math.sin(maxAngle);
		double cosMaxAngle = Math.cos(maxAngle);
		this.axis2 = new Vec2d(cosMaxAngle, sinMaxAngle);
		this.axis2Normal = new Vec2d(-sinMaxAngle, cosMaxAngle);
		minAxis1 = Double.POSITIVE_INFINITY;
		maxAxis1 = Double.NEGATIVE_INFINITY;
		minAxis1Normal = Double.POSITIVE_INFINITY;
		maxAxis1Normal = Double.NEGATIVE_INFINITY;
		minAxis2 = Double.POSITIVE_INFINITY;
		maxAxis2 = Double.NEGATIVE_INFINITY;
		minAxis2Normal = Double.POSITIVE_INFINITY;
		maxAxis2Normal = Double.NEGATIVE_INFINITY;
		for (PointD2 point : this.points)
		{
			// All four projections of the same centroid offset are taken before any extreme is
			// updated, one loop serving both axes.
			Vec2d offset = Geometry2.difference(centroid, point);
			double comp1 = Geometry2.dot(axis1, offset);
			double comp1Normal = Geometry2.dot(axis1Normal, offset);
			double comp2 = Geometry2.dot(axis2, offset);
			double comp2Normal = Geometry2.dot(axis2Normal, offset);
			if (comp1 < minAxis1)
			{
				minAxis1 = comp1;
			}
			if (comp1 > maxAxis1)
			{
				maxAxis1 = comp1;
			}
			if (comp1Normal < minAxis1Normal)
			{
				minAxis1Normal = comp1Normal;
			}
			if (comp1Normal > maxAxis1Normal)
			{
				maxAxis1Normal = comp1Normal;
			}
			if (comp2 < minAxis2)
			{
				minAxis2 = comp2;
			}
			if (comp2 > maxAxis2)
			{
				maxAxis2 = comp2;
			}
			if (comp2Normal < minAxis2Normal)
			{
				minAxis2Normal = comp2Normal;
			}
			if (comp2Normal > maxAxis2Normal)
			{
				maxAxis2Normal = comp2Normal;
			}
		}
		cornerMinAxis1 = Geometry2.offsetAlong(centroid, axis1, minAxis1);
		cornerMaxAxis1 = Geometry2.offsetAlong(centroid, axis1, maxAxis1);
		cornerMinAxis2 = Geometry2.offsetAlong(centroid, axis2, minAxis2);
		cornerMaxAxis2 = Geometry2.offsetAlong(centroid, axis2, maxAxis2);
	}
	/**
	 * Mean squared spread measured along (-sin, cos), the direction perpendicular to `angleRad`.
	 * For an empty list it returns positive infinity.
	 */
	public double varianceAlong(double angleRad)
	{
		if (CollectionUtils.isEmpty(points))
		{
			return Double.POSITIVE_INFINITY;
		}
		double sin = Math.sin(angleRad);
		double cos = Math.cos(angleRad);
		return (sumSqX * sin * sin + sumSqY * cos * cos - 2.0 * sumCrossXY * sin * cos) / points.size();
	}
}
