package unnamed;

import app.math.PointD3;

public class EdgeRecord {
	public SolverBase mesh;
	public Scene2 face;
	public BezierCurve edge;
	public PointD3 start;
	public PointD3 end;

	public EdgeRecord() {
	}
}
