package unnamed;

public class BezierCurve {
}
