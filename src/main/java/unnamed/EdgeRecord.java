/*
 * Mutable holder grouping a curve with its fit, marker and start and end points.
 */
package unnamed;

import app.math.PointD3;

public class EdgeRecord {
	public SolverBase fit;
	public Marker marker;
	public BezierCurve curve;
	public PointD3 start;
	public PointD3 end;

	public EdgeRecord() {
	}
}
