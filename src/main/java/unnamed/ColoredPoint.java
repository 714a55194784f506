/*
 * Holds one point's 3D position, an optional color and weight, and the grid column and row it came
 * from. PointIterator2 reuses a single instance and overwrites it for each point, so the copy
 * constructor is how a point is kept.
 */
package unnamed;

import java.awt.Color;

import app.math.PointD3;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class ColoredPoint {
	final PointD3 position = new PointD3();
	/**
	 * A null color means uncolored; hasColor and isColored both test for null.
	 */
	private Color color = Color.BLACK;
	private Double weight;
	/**
	 * PointIterator2 sets column and row to -1 when its source has no valid index.
	 */
	int column;
	int row;

	ColoredPoint(final double x, final double y, final double z) {
	}

	/**
	 * Copies the position values and builds a new Color from the packed RGB value. Color(int)
	 * yields an opaque color, so any alpha is dropped. A null color stays null.
	 */
	ColoredPoint(final ColoredPoint original) {
		this.position.set(original.position);
		this.setWeight(original.getWeight());
		this.setColor(
				original.hasColor() ?
		              new Color(original.getColor().getRGB()) : null);
	}

	public double getX() {
		return this.position.x;
	}

	public double getY() {
		return this.position.y;
	}

	public double getZ() {
		return this.position.z;
	}

	public int getRow() {
		return this.row;
	}

	public int getColumn() {
		return this.column;
	}

	public Color getColor() {
		return this.color;
	}

	public void setColor(final Color color) {
		this.color = color;
	}

	public Double getWeight() {
		return this.weight;
	}

	public void setWeight(final Double weight) {
		this.weight = weight;
	}

	public ColoredPoint() {
	}

	public void setPosition(final double x, final double y, final double z) {
		this.position.set(x, y, z);
	}

	void setPosition(final ColoredPoint point) {
		this.position.set(point.position);
	}

	void setPosition(final Tuple3d tuple) {
		this.position.set(tuple);
	}

	void setPosition(final Tuple3f tuple) {
		this.position.set(tuple);
	}

	boolean hasColor() {
		return this.getColor() != null;
	}

	boolean isColored() {
		return this.getColor() != null;
	}

	public boolean isOrigin() {
		return this.position.equals(new PointD3(0, 0, 0));
	}

	/**
	 * Returns the live position object, so changes made through it move this point; PointIterator2
	 * scales it in place.
	 */
	public PointD3 getPosition() {
		return this.position;
	}
}
