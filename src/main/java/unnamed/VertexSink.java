/*
 * Receives points together with their colour, smoothing, quality and line style, and as a Point2
 * can also report its own position, normal and colour. Implementations supply addPoint and the
 * setters, and the default methods build on them. Each richer add calls the next simpler one, then
 * sets one more attribute. The transform methods read the sink's own position and normal, pass
 * them through a matrix and feed the results back in, while wrap picks an adapter class from the
 * runtime type of a point.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import app.image.PointQuality;
import app.math.Matrix4;
import app.math.Matrix4Store;
import app.math.PointF3;
import app.math.Vec3f;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public interface VertexSink extends Point2 {

	void addPoint(float x, float y, float z);

	default void addTupleF(Tuple3f t) {
		addPoint(t.x, t.y, t.z);
	}
	
	/**
	 * The coordinates are narrowed to float, so digits beyond float precision are lost.
	 */
	default void addTupleD(Tuple3d t) {
		addPoint((float) t.x, (float) t.y, (float) t.z);
	}

	void setPrimitiveType(int type);

	void setDashArray(long[] dashArray);

	void setDashOffset(long offset, int unit);

	void setColor(int color);

	void setColorRgba(int x, int y, int z, int w);

	/**
	 * Only the alpha channel of getBaseColor changes, and the other channels are kept.
	 */
	default void setAlpha(int alpha) {
		int c = getBaseColor();
		setColor(ColorUtil.withChannel(c, ColorChannel.ALPHA, alpha));
	}

	void setLineWidth(float lineWidth);

	void setPointSize(float pointSize);

	default void setOpacity(int opacity) {
		float lineWidth = opacity / 255f;
		setLineWidth(lineWidth);
	}

	void setSmoothing(int alpha1);

	void setQuality(PointQuality tex);

	/**
	 * addPoint runs before setColor. Each larger variant below keeps that order and adds one more
	 * setter, first smoothing and then quality.
	 */
	default void addPointColored(float x, float y, float z, int c) {
		addPoint(x, y, z);
		setColor(c);
	}

	default void addPointStyled(float x, float y, float z, int c, int alpha) {
		addPointColored(x, y, z, c);
		setSmoothing(alpha);
	}

	/**
	 * Narrows the doubles to float before delegating.
	 */
	default void addPointStyled(double x, double y, double z, int c, int alpha) {
		addPointStyled((float) x, (float) y, (float) z, c, alpha);
	}

	default void addPointTextured(float x, float y, float z, int c, int alpha, PointQuality tex) {
		addPointStyled(x, y, z, c, alpha);
		setQuality(tex);
	}

	/**
	 * Copies only position, colour and smoothing, so the normal and quality of p are not passed
	 * on.
	 */
	default void addRecord(Point2 p) {
		addPointStyled(p.getX(), p.getY(), p.getZ(), p.getColor(), p.getSmoothing());
	}

	/**
	 * A null matrix adds nothing. When a normal is present, it is added as a second point built by
	 * PointFactory.create rather than passed through setNormal.
	 */
	default void addTransformed(Matrix4 mat) {
		if (mat == null)
			return;

		PointF3 p3 = getPosition();

		Vec3f n = getNormal();

		mat.transform(p3);

		addTupleF(p3);

		if (n != null) {
			mat.transform(n);

			addTupleF(PointFactory.create(n.x, n.y, n.z, 10));
		}
	}

	/**
	 * Takes the same steps as addTransformed, with a Matrix4Store in place of a Matrix4.
	 */
	default void addRotated(Matrix4Store mat) {
		if (mat == null)
			return;

		PointF3 p3 = getPosition();

		Vec3f n = getNormal();

		mat.transform(p3);

		addTupleF(p3);

		if (n != null) {
			mat.transform(n);

			addTupleF(PointFactory.create(n.x, n.y, n.z, 10));
		}
	}

	/**
	 * Adds p first; addRotated then transforms this sink's own position and normal, not those of
	 * p.
	 */
	default void addRecordRotated(Point2 p, Matrix4Store mat) {
		addPointStyled(p.getX(), p.getY(), p.getZ(), p.getColor(), p.getSmoothing());
		addRotated(mat);
	}

	/** Moves the point to the given position. */
	default void setPoint(app.math.PointD3 p) {
		addTupleD(p);
	}

	/** Sets the normal that goes with the point; a plain sink keeps none (see {@link Point2#getNormal()}). */
	default void setNormal(PointF3 normal) {
	}

	/** Takes the point, with its normal, through the matrix (from the frame it was found in to the model's). */
	default void setMatrix(Matrix4 mat) {
		// Unlike addTransformed, this sends the normal to setNormal instead of adding it as a
		// point.
		if (mat == null)
			return;
		PointF3 p = getPosition();
		Vec3f n = getNormal();
		mat.transform(p);
		addTupleF(p);
		if (n != null) {
			mat.transform(n);
			// A zero-length normal is passed on as it is, and only a nonzero length is normalized.
			if (n.length() > 0)
				n.normalize();
			setNormal(new PointF3(n.x, n.y, n.z));
		}
	}

	/** The point a pick snaps to: the hit itself. */
	default Tuple3d getSnapPoint() {
		return getPoint();
	}

	public static VertexSink wrap(@NotNull Point2 p) {
		// The first matching type wins, so order matters for a point that is several of these
		// types. LineRecordImpl and any unmatched point both get a LineCursor.
		if (p instanceof LineWrapper) {

			return new LineWrapper(p);

		} else if (p instanceof LineRecordImpl) {
			
			return new LineCursor(p);

		} else if (p instanceof QuadPoints) {
			
			return new QuadWrapper(p);
			
		} else if (p instanceof Node2) {
			
			return new StripWrapper(p);
			
		} else if (p instanceof FanPoints) {
			
			return new FanWrapper(p);
			
		} else if (p instanceof PolyPoints) {
			
			return new PolyWrapper(p);
		}

		return new LineCursor(p);
	}

}
