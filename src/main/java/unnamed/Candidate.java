package unnamed;

import app.math.PointD3;

/**
 * A proposed fillet between two curves: the arc, where it starts and ends, the points where it
 * meets each curve (its tangent points), the corner it rounds, its chord length, and for each
 * curve the curve, its index in the chain, the end the fillet is on and the length trimmed.
 */
public class Candidate {

	/** The fillet arc. */
	public FilletArc fillet;
	/** The ends of the arc. */
	public PointD3 start, end;
	/** The points where the arc meets the first and the second curve. */
	public PointD3 tangentA, tangentB;
	/** The corner the arc rounds. */
	public PointD3 center;
	/** The distance between the arc's ends. */
	public double distance;
	/** The curves joined and their indices in the chain. */
	public BezierCurve curveA, curveB;
	/**
	 * Positions of the two curves in the chain they were taken from.
	 */
	public int indexA, indexB;
	/** The end of each curve the arc is on. */
	public String sideA, sideB;
	/** How far the arc reaches along each curve. */
	public double lengthA, lengthB;

	@Override
	public String toString() {
		// Names each curve by its index and side, then gives the chord length in brackets.
		return "fillet " + indexA + "/" + sideA + " - " + indexB + "/" + sideB + " (" + distance + ")";
	}
}
