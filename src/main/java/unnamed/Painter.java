package unnamed;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.BasicStroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import app.math.PointD2;
import app.math.PointF2;
import app.math.PointD3;

/** Painting helpers of the chart and drawing views: rectangles, lines and text, and view to model points. */
public final class Painter {

	private Painter() {
	}

	/**
	 * Paints a rectangle (when draw is set) from its top left corner: filled with the fill colour when
	 * the style fills, then outlined with the line colour; tells whether the mouse is in it.
	 */
	public static boolean drawRect(boolean draw, PointF2 mouse, Graphics2D g, PointD2 topLeft, double width, double height,
			ShapeStyle style, Color fill, Color line, Stroke fillStroke, Stroke lineStroke, Composite fillComposite,
			Composite lineComposite) {
		// The rectangle is built even when nothing is drawn, so the mouse test also works without
		// painting.
		Rectangle2D rect = new Rectangle2D.Double(topLeft.x, topLeft.y, width, height);
		if (draw && g != null) {
			Composite oldComposite = g.getComposite();
			Stroke oldStroke = g.getStroke();
			if (style == ShapeStyle.FILLED && fill != null) {
				if (fillComposite != null)
					g.setComposite(fillComposite);
				if (fillStroke != null)
					g.setStroke(fillStroke);
				g.setColor(fill);
				g.fill(rect);
			}
			if (line != null) {
				// The line uses the stroke and composite from before the fill unless its own are
				// given, never the fill's.
				g.setComposite(lineComposite != null ? lineComposite : oldComposite);
				g.setStroke(lineStroke != null ? lineStroke : oldStroke);
				g.setColor(line);
				g.draw(rect);
			}
			// The stroke and composite are restored, but the colour stays the last one set.
			g.setComposite(oldComposite);
			g.setStroke(oldStroke);
		}
		// A null mouse is never inside.
		return mouse != null && rect.contains(mouse.x, mouse.y);
	}

	/** Paints a line in the colour, with the stroke and composite when given. */
	public static void drawLine(Graphics2D g, PointD2 from, PointD2 to, Color color, Stroke stroke, Composite composite) {
		Composite oldComposite = g.getComposite();
		Stroke oldStroke = g.getStroke();
		if (composite != null)
			g.setComposite(composite);
		if (stroke != null)
			g.setStroke(stroke);
		g.setColor(color);
		g.draw(new Line2D.Double(from.x, from.y, to.x, to.y));
		g.setComposite(oldComposite);
		g.setStroke(oldStroke);
	}

	/** Paints the line between two world points where the picture shows them; without an end, a ring of the width at the start. */
	public static void drawLine(PointD3 from, PointD3 to, double width, Color color, Picture picture, Graphics2D g) {
		PointD2 a = picture.toScreen(from);
		// A NaN x from toScreen leaves out the whole line.
		if (Double.isNaN(a.x))
			return;
		if (to == null) {
			// Widths below 1 are drawn as 1.
			double r = Math.max(1.0, width);
			g.setColor(color);
			g.draw(new java.awt.geom.Ellipse2D.Double(a.x - r, a.y - r, 2 * r, 2 * r));
			return;
		}
		PointD2 b = picture.toScreen(to);
		if (!Double.isNaN(b.x))
			drawLine(g, a, b, color, new BasicStroke((float) Math.max(1.0, width)), null);
	}

	/** Paints a square handle of the size (pixels) at the world point: filled in one colour, outlined in the other. */
	public static void drawHandle(PointD3 at, int size, Picture picture, Graphics2D g, Color fill, Color outline,
			boolean filled, boolean outlined, Composite composite) {
		PointD2 c = picture.toScreen(at);
		if (Double.isNaN(c.x))
			return;
		Composite oldComposite = g.getComposite();
		if (composite != null)
			g.setComposite(composite);
		// The square is centred on the point: size 8 at (100,100) spans 96 to 104.
		Rectangle2D square = new Rectangle2D.Double(c.x - 0.5 * size, c.y - 0.5 * size, size, size);
		if (filled) {
			g.setColor(fill);
			g.fill(square);
		}
		if (outlined) {
			g.setColor(outline);
			g.draw(square);
		}
		// Only the composite is restored; the colour stays the last one set.
		g.setComposite(oldComposite);
	}

	/** The height the text takes when painted in the font. */
	public static float getTextHeight(Graphics2D g, String text, Font font) {
		GlyphVector glyphs = font.createGlyphVector(g.getFontRenderContext(), text == null ? "" : text);
		// Visual bounds measure the glyphs' ink, so the height depends on the letters, not only on
		// the font.
		return (float) glyphs.getVisualBounds().getHeight();
	}

	/**
	 * Paints the text with its baseline starting at the point, turned by the angle (radians) around
	 * it, after the transform; with a halo (an outline of the width in the halo colour) when asked.
	 */
	public static void drawText(Graphics2D g, String text, PointD2 at, Font font, boolean halo, Color color, Color haloColor,
			float haloWidth, float angle, AffineTransform transform) {
		if (text == null || text.isEmpty())
			return;
		AffineTransform old = g.getTransform();
		Stroke oldStroke = g.getStroke();
		if (transform != null)
			g.transform(transform);
		// The turn comes after the given transform, so the angle is taken in the transformed
		// coordinates, around the text's start.
		g.rotate(angle, at.x, at.y);
		GlyphVector glyphs = font.createGlyphVector(g.getFontRenderContext(), text);
		Shape outline = glyphs.getOutline((float) at.x, (float) at.y);
		// The halo is stroked first and then covered by the fill, so only the outer half of its
		// width shows.
		if (halo) {
			g.setStroke(new BasicStroke(haloWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.setColor(haloColor);
			g.draw(outline);
		}
		g.setColor(color);
		g.fill(outline);
		g.setStroke(oldStroke);
		g.setTransform(old);
	}

	/** The model point shown at the view point (x, y) of a view drawn with the transform. */
	public static PointF2 mapPoint(double x, double y, AffineTransform transform) {
		// Starts as the view point, so a transform that cannot be inverted gives back the view
		// point unchanged.
		Point2D out = new Point2D.Double(x, y);
		try {
			transform.inverseTransform(new Point2D.Double(x, y), out);
		} catch (NoninvertibleTransformException e) {
			Log.LOGGER.debug("view transform can't be inverted: " + transform);
		}
		return new PointF2((float) out.getX(), (float) out.getY());
	}

	public static PointF2 mapPoint(PointF2 point, AffineTransform transform) {
		return mapPoint(point.x, point.y, transform);
	}
}
