/*
 * Walks the closed polygon given by `indices` into `points`, keeping a current edge (`index`) and
 * a walker angle in degrees. `segmentAngle` gives the current edge's direction. `advance` turns
 * the walker by a step and moves to the next edge when that step equals the edge's relative angle.
 * `intersect` crosses two walkers' lines, each through its current vertex at its walker angle.
 */
package unnamed;

import app.math.PointD2;

import java.awt.geom.Point2D;
import java.util.List;

public class EdgeWalker
{
	final List<Integer> indices;
	final List<PointD2> points;
	final static double TOLERANCE = 1e-11;

	int index;
	double angle;
	public EdgeWalker(List<Integer> indices, List<PointD2> vertexPoints, int index, double angle)
	{
		this.indices = indices;
		this.points = vertexPoints;
		this.index = index;
		this.angle = angle;
	}
	/**
	 * Direction from vertex `indices[index]` to the next vertex, wrapping to the first after the
	 * last, in degrees within [0, 360). Example: an edge from (0,0) to (0,-1) gives atan2 = -90,
	 * shifted to 270.
	 */
	double segmentAngle()
	{
		PointD2 point1 = points.get(indices.get(index));
		PointD2 point2 = points.get(indices.get((index + 1) % indices.size()));
		double dx = point2.x - point1.x;
		double dy = point2.y - point1.y;
		double angle = Math.atan2(dy, dx) * 180.0 / Math.PI;
		if (angle < 0.0)
		{
			angle += 360.0;
		}
		return angle;
	}
	double intercept()
	{
		boolean vertical = index == indices.size();
		PointD2 pivot = points.get(indices.get(index));
		double slope = slope();
		// y-intercept of the line through the current vertex whose slope comes from the walker
		// angle, not from the edge.
		return pivot.y - slope * pivot.x;
	}
	double relativeAngle()
	{
		double segmentAngle = this.segmentAngle();
		if (segmentAngle < 0.0)
		{
			segmentAngle += 360.0;
		}
		double relativeAngle = segmentAngle - this.angle;
		if (relativeAngle < 0.0)
		{
			relativeAngle = 360.0;
		}
		return relativeAngle;
	}

	Point2D.Double intersect(EdgeWalker edgeWalker)
	{
		double x;
		double y;
		if (this.isVertical())
		{
			PointD2 firstPoint = points.get(indices.get(index));
			x = firstPoint.x;
		}
		else if (this.isHorizontal())
		{
			PointD2 firstPoint = edgeWalker.points.get(edgeWalker.indices.get(edgeWalker.index));
			x = firstPoint.x;
		}
		else
		{
			// General case solves y = m·x + b for both lines. Example: slopes 1 and -1 with
			// intercepts 0 and 2 give x = 2/2 = 1 and y = 1. Vertical and horizontal walkers are
			// handled above because `tan` gives no usable slope there.
			x = (edgeWalker.intercept() - this.intercept()) / (this.slope() - edgeWalker.slope());
		}
		if (this.isVertical())
		{
			y = edgeWalker.intercept();
		}
		else if (this.isHorizontal())
		{
			y = this.intercept();
		}
		else
		{
			y = this.slope() * x + this.intercept();
		}
		return new Point2D.Double(x, y);
	}
	double slope()
	{
		double slope = Math.tan(Math.toRadians(angle));
		return slope;
	}
	boolean isHorizontal()
	{
		return Math.abs(angle) < TOLERANCE
			|| Math.abs(angle - 180.0) < TOLERANCE;
	}
	boolean isVertical()
	{
		return Math.abs(angle - 90.0) < TOLERANCE
			|| Math.abs(angle - 270.0) < TOLERANCE;
	}
	void advance(double angle)
	{
		// Exact equality of doubles, so the edge changes only when the step matches the relative
		// angle exactly; the index wraps to 0 after the last vertex.
		boolean vertex = this.relativeAngle() == angle;
		if (vertex)
		{
			index += 1;
			if (index == indices.size())
			{
				index = 0;
			}
		}
		this.angle += angle;
	}
}
