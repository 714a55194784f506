package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.text.AttributedCharacterIterator;
import java.text.NumberFormat;
import java.util.Map;

import javax.swing.ImageIcon;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple2d;

import app.math.Approximable;
import app.math.PointD3;

/**
 * Drawing helpers for the 2D overlays: lines, boxes, text and handles at screen positions, and
 * the same at world positions projected through a {@link Picture}. Each helper restores the
 * color, stroke, composite and transform of the graphics it draws on.
 */
public final class EnvironmentUtil {

	private static String relaxStrings;

	private EnvironmentUtil() {
	}

	public static String getRelaxStrings() {
		return relaxStrings;
	}

	// ---- screen positions

	public static void drawLine(Graphics2D g, Tuple2d a, Tuple2d b, Paint color, Stroke stroke, Composite composite) {
		// Works on a copy of the graphics, so the caller's paint, stroke and composite stay as
		// they were. The copy is disposed in finally, even on an exception.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			style(g2, color, stroke, composite);
			g2.draw(new Line2D.Double(a.x, a.y, b.x, b.y));
		} finally {
			g2.dispose();
		}
	}

	/** A box at pos (top left); filled, and edged too with FILLED_AND_HEDGE. Null colors are left out. */
	public static void drawBox(Graphics2D g, Tuple2d pos, double width, double height, FillMode mode, Paint fill,
			Paint edge, Stroke fillStroke, Stroke edgeStroke, Composite fillComposite, Composite edgeComposite) {
		Rectangle2D box = new Rectangle2D.Double(pos.x, pos.y, width, height);
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			// The fill comes before the edge, so the edge is drawn on top.
			if (fill != null) {
				style(g2, fill, fillStroke, fillComposite);
				g2.fill(box);
			}
			// The edge is drawn only when the fill mode asks for one and an edge color is given.
			if (mode.hasEdge() && edge != null) {
				style(g2, edge, edgeStroke, edgeComposite);
				g2.draw(box);
			}
		} finally {
			g2.dispose();
		}
	}

	/** A line from a to b in the style's colour, stroke and composite. */
	public static void drawLine(Graphics2D g, Tuple2d a, Tuple2d b, PaintStyle style) {
		// Without a stroke of its own, the style's border stroke is used.
		drawLine(g, a, b, style.getColor(), style.getStroke() != null ? style.getStroke() : style.getBorderStroke(),
				style.getComposite());
	}

	/** A box at pos (top left) filled in the style's colour, edged in its border colour with FILLED_AND_HEDGE. */
	public static void fillRectangle(Graphics2D g, Tuple2d pos, double width, double height, FillMode mode,
			PaintStyle style) {
		drawBox(g, pos, width, height, mode, style.getColor(), style.getBorderColor(), style.getStroke(),
				style.getBorderStroke(), style.getComposite(), style.getBorderComposite());
	}

	/**
	 * Text with its baseline starting at pos, moved by (dx, dy) pixels, drawn through the
	 * transform; with {@code boxed}, on a box of the background color.
	 */
	public static void drawText(Graphics2D g, String text, Tuple2d pos, Font font, boolean boxed, Color foreground,
			Color background, float dx, float dy, AffineTransform transform) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			// The transform is applied first, so pos and the offsets are in transformed
			// coordinates.
			if (transform != null)
				g2.transform(transform);
			g2.setFont(font);
			float x = (float) pos.x + dx, y = (float) pos.y + dy;
			if (boxed && background != null) {
				Rectangle2D bounds = g2.getFontMetrics().getStringBounds(text, g2);
				g2.setColor(background);
				// The string bounds start above the baseline, since getY is negative. The box is
				// widened 2 pixels on each side and 1 pixel above and below.
				g2.fill(new Rectangle2D.Double(x + bounds.getX() - 2, y + bounds.getY() - 1, bounds.getWidth() + 4,
						bounds.getHeight() + 2));
			}
			g2.setColor(foreground);
			g2.drawString(text, x, y);
		} finally {
			g2.dispose();
		}
	}

	/** Text with its baseline starting at pos, in the font and color (FOREGROUND) of the attributes. */
	public static void drawText(Graphics2D g, String text, Tuple2d pos,
			Map<? extends AttributedCharacterIterator.Attribute, ?> attributes) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (attributes != null) {
				g2.setFont(g2.getFont().deriveFont(attributes));
				Object color = attributes.get(TextAttribute.FOREGROUND);
				// The foreground attribute is used only when it is a Paint; otherwise the current
				// paint stays.
				if (color instanceof Paint)
					g2.setPaint((Paint) color);
			}
			g2.drawString(text, (float) pos.x, (float) pos.y);
		} finally {
			g2.dispose();
		}
	}

	public static void drawTransformedText(Graphics2D g, String text, Tuple2d pos, Font font, boolean boxed,
			Color foreground, Color background, float dx, float dy, AffineTransform transform) {
		drawText(g, text, pos, font, boxed, foreground, background, dx, dy, transform);
	}

	public static float textWidth(Graphics2D g, String text, Font font) {
		return (float) g.getFontMetrics(font).getStringBounds(text, g).getWidth();
	}

	public static float textHeight(Graphics2D g, String text, Font font) {
		// Only the ascent is counted, so descenders below the baseline are left out.
		return g.getFontMetrics(font).getLineMetrics(text, g).getAscent();
	}

	/** The shape filled and/or outlined (with the stroke) in its colors. */
	public static void drawShape(Graphics2D g, Shape shape, Color fill, Stroke stroke, Color line, boolean filled,
			boolean outlined, Composite composite) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (filled && fill != null) {
				style(g2, fill, stroke, composite);
				g2.fill(shape);
			}
			if (outlined && line != null) {
				style(g2, line, stroke, composite);
				g2.draw(shape);
			}
		} finally {
			g2.dispose();
		}
	}

	/** The shape taken through the transform, outlined with a line {@code width} pixels wide. */
	public static void drawShape(Shape shape, int width, AffineTransform transform, Graphics2D g, Color fill, Color line,
			boolean filled, boolean outlined, Composite composite) {
		Shape s = transform == null ? shape : transform.createTransformedShape(shape);
		// The stroke width is in the shape's transformed space, not in the space before the
		// transform.
		drawShape(g, s, fill, new BasicStroke(width), line, filled, outlined, composite);
	}

	/** A round mark {@code size} pixels across at the plan position (x, y) of the point taken through the transform. */
	public static void drawShape(app.math.PointD3 point, int size, AffineTransform transform, Graphics2D g, Color fill, Color line,
			boolean filled, boolean outlined, Composite composite) {
		if (point == null)
			return;
		java.awt.geom.Point2D p = new java.awt.geom.Point2D.Double(point.x, point.y);
		if (transform != null)
			p = transform.transform(p, null);
		// The mark is centered on the point: size 10 at (100, 50) spans 95 to 105 across and 45 to
		// 55 down.
		Shape mark = new java.awt.geom.Ellipse2D.Double(p.getX() - size / 2.0, p.getY() - size / 2.0, size, size);
		drawShape(g, mark, fill, new BasicStroke(1), line, filled, outlined, composite);
	}

	/**
	 * A label at (x, y): {@code boxed} on a background box, {@code centered} on the point (else
	 * starting at it), moved by (dx, dy), with {@code padding} around the text, above the point
	 * when {@code above}. Font attributes may be null for the current font.
	 */
	public static void drawLabel(double x, double y, String text, boolean boxed, boolean centered, Color background,
			Color foreground, int dx, int dy, int padding, Map<TextAttribute, ?> attributes, Graphics2D g, boolean above) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (attributes != null)
				g2.setFont(g2.getFont().deriveFont(attributes));
			Rectangle2D b = g2.getFontMetrics().getStringBounds(text, g2);
			double left = x + dx - (centered ? b.getWidth() / 2 : 0);
			// With above, the text box ends padding pixels over the point. For a height of 14,
			// padding 3 and y + dy = 100, top is 83.
			double top = y + dy + (above ? -b.getHeight() - padding : padding);
			if (boxed && background != null) {
				g2.setColor(background);
				g2.fill(new Rectangle2D.Double(left - padding, top - padding, b.getWidth() + 2 * padding,
						b.getHeight() + 2 * padding));
			}
			g2.setColor(foreground != null ? foreground : Color.BLACK);
			// Subtracting getY, which is negative, moves the baseline down so the top of the text
			// lands at top.
			g2.drawString(text, (float) left, (float) (top - b.getY()));
		} finally {
			g2.dispose();
		}
	}

	// ---- world positions, projected through the picture

	/** The label at the pixel of the world point; nothing when the point is behind the camera. */
	public static void drawLabel(PointD3 p, String text, boolean boxed, boolean centered, Color background,
			Color foreground, int dx, int dy, int padding, Map<TextAttribute, ?> attributes, Picture picture, Graphics2D g,
			boolean above) {
		Point2D.Double s = project(picture, p.x, p.y, p.z);
		if (s != null)
			drawLabel(s.x, s.y, text, boxed, centered, background, foreground, dx, dy, padding, attributes, g, above);
	}

	/** A round marker of the radius (pixels) at the world point. */
	public static void drawCircle(double x, double y, double z, int radius, Picture picture, Graphics2D g, Color fill,
			Color line, boolean filled, boolean outlined, Composite composite) {
		Point2D.Double s = project(picture, x, y, z);
		if (s != null)
			drawShape(g, new Ellipse2D.Double(s.x - radius, s.y - radius, 2 * radius, 2 * radius), fill, null,
					line != null ? line : fill, filled, outlined, composite);
	}

	/** A square handle of the size (pixels) at the world point. */
	public static void drawHandle(PointD3 p, int size, Picture picture, Graphics2D g, Color fill, Color line,
			boolean filled, boolean outlined, Composite composite) {
		drawVertex(p.x, p.y, p.z, size, picture, g, fill, line, filled, outlined, composite);
	}

	/** A handle in its color, edged white when highlighted (else black), round or square. */
	public static void drawHandle(PointD3 p, int size, Picture picture, Graphics2D g, boolean highlighted, Color color,
			boolean filled, boolean outlined, Composite composite, boolean round) {
		Color edge = highlighted ? Color.WHITE : Color.BLACK;
		// size / 2 is integer division, so a round handle of size 7 has radius 3 and is 6 pixels
		// across.
		if (round)
			drawCircle(p.x, p.y, p.z, size / 2, picture, g, color, edge, filled, outlined, composite);
		else
			drawVertex(p.x, p.y, p.z, size, picture, g, color, edge, filled, outlined, composite);
	}

	/** A vertex marker of the size (pixels) at the world point: a square, or a disc for a selected vertex. */
	public static void drawMarker(PointD3 p, int size, Picture picture, Graphics2D g, Color fill, Color line,
			boolean filled, boolean outlined, MarkerStyle style) {
		if (p == null)
			return;
		if (style == MarkerStyle.SELECTED)
			drawCircle(p.x, p.y, p.z, size / 2, picture, g, fill, line, filled, outlined, null);
		else
			drawVertex(p.x, p.y, p.z, size, picture, g, fill, line, filled, outlined, null);
	}

	/** A ring of the size (pixels) around the selected world point, drawn with the stroke (two pixels without one). */
	public static void drawSelection(PointD3 p, Stroke stroke, int size, Color color, Picture picture, Graphics2D g) {
		if (p == null)
			return;
		Point2D.Double s = project(picture, p.x, p.y, p.z);
		if (s == null)
			return;
		// Draws on the given graphics directly; only the stroke is put back afterwards.
		Stroke previous = g.getStroke();
		g.setStroke(stroke != null ? stroke : new BasicStroke(2f));
		g.setColor(color);
		g.draw(new Ellipse2D.Double(s.x - size / 2.0, s.y - size / 2.0, size, size));
		g.setStroke(previous);
	}

	public static void drawVertex(double x, double y, double z, int size, Picture picture, Graphics2D g, Color fill,
			Color line, boolean filled, boolean outlined, Composite composite) {
		Point2D.Double s = project(picture, x, y, z);
		if (s != null)
			drawShape(g, new Rectangle2D.Double(s.x - size / 2.0, s.y - size / 2.0, size, size), fill, null,
					line != null ? line : fill, filled, outlined, composite);
	}

	/** A line between world points, {@code width} pixels wide (at least one). */
	public static void drawLine(PointD3 a, PointD3 b, double width, Color color, Picture picture, Graphics2D g) {
		drawStyledLine(a, b, width, color, picture, g, null);
	}

	/** Like drawLine, with a stroke of its own when one is given. */
	public static void drawStyledLine(PointD3 a, PointD3 b, double width, Color color, Picture picture, Graphics2D g,
			Stroke stroke) {
		// Width is at least 1 pixel when no stroke is given, and both ends use the same color.
		drawLine(a.x, a.y, a.z, b.x, b.y, b.z, false, false, 0, true, true, color, color, null,
				stroke != null ? stroke : new BasicStroke((float) Math.max(1, width)), null, null, picture, g);
	}

	/**
	 * A line between world points, shaded from the start to the end color, with round markers
	 * of {@code markerSize} pixels at the start and/or end; when {@code clip}, only when both ends
	 * are visible in the picture; nothing when {@code visible} is false. A shadow color, when
	 * given, draws the line again one pixel lower beneath it; a paint, when given, replaces the
	 * colors.
	 */
	public static void drawLine(double x1, double y1, double z1, double x2, double y2, double z2, boolean startMarker,
			boolean endMarker, double markerSize, boolean visible, boolean clip, Color startColor, Color endColor,
			Paint paint, Stroke stroke, Color shadow, Composite composite, Picture picture, Graphics2D g) {
		// Nothing is drawn when visible is false.
		if (!visible || clip && !(picture.isVisible(x1, y1, z1) || picture.isVisible(x2, y2, z2)))
			return;
		Point2D.Double a = project(picture, x1, y1, z1), b = project(picture, x2, y2, z2);
		// When either end cannot be projected, the whole line is left out.
		if (a == null || b == null)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			style(g2, startColor, stroke, composite);
			// The shadow is drawn before the main line, so the line covers it and only the part
			// one pixel lower shows.
			if (shadow != null) {
				g2.setColor(shadow);
				g2.draw(new Line2D.Double(a.x, a.y + 1, b.x, b.y + 1));
			}
			g2.setPaint(paint != null ? paint
					: new GradientPaint(a, startColor, b, endColor != null ? endColor : startColor));
			g2.draw(new Line2D.Double(a, b));
			// The markers are centered on the ends; markerSize is their diameter.
			double r = markerSize / 2;
			if (startMarker)
				g2.fill(new Ellipse2D.Double(a.x - r, a.y - r, markerSize, markerSize));
			if (endMarker)
				g2.fill(new Ellipse2D.Double(b.x - r, b.y - r, markerSize, markerSize));
		} finally {
			g2.dispose();
		}
	}

	private static Point2D.Double project(Picture picture, double x, double y, double z) {
		Coordinate2 c = picture.projectCoords(x, y, z);
		// Null when the picture gives no screen position for the point. Callers then skip drawing.
		return c == null ? null : new Point2D.Double(c.x, c.y);
	}

	private static void style(Graphics2D g, Paint color, Stroke stroke, Composite composite) {
		// Any null argument leaves the current setting of the graphics in place.
		if (color != null)
			g.setPaint(color);
		if (stroke != null)
			g.setStroke(stroke);
		if (composite != null)
			g.setComposite(composite);
	}

	// ---- text of points

	/**
	 * The point as "(x, y, z)", relative to the reference point when one is given, with the
	 * number format when one is given (else three decimals).
	 */
	public static String formatPoint(Approximable p, Object reference, Object format) {
		Point3d c = p.toPoint3d();
		// A reference that is not Approximable is ignored, and the absolute point is printed.
		if (reference instanceof Approximable)
			c.sub(((Approximable) reference).toPoint3d());
		NumberFormat nf;
		if (format instanceof NumberFormat) {
			nf = (NumberFormat) format;
		} else {
			// The default format follows the default locale. In English, 1234.5 prints as
			// "1,234.500".
			nf = NumberFormat.getNumberInstance();
			nf.setMinimumFractionDigits(3);
			nf.setMaximumFractionDigits(3);
		}
		return "(" + nf.format(c.x) + ", " + nf.format(c.y) + ", " + nf.format(c.z) + ")";
	}

	public static String format(Approximable p, Object reference, Object format) {
		return formatPoint(p, reference, format);
	}

	public static String formatId(Approximable p, Object reference, Object format) {
		return formatPoint(p, reference, format);
	}

	// ---- icons

	/** The image at the URL scaled to size x size pixels, or null when there is none. */
	public static ImageIcon scaledIcon(URL url, int size) {
		if (url == null)
			return null;
		ImageIcon icon = new ImageIcon(url);
		// A width of 0 or less means the image could not be loaded.
		if (icon.getIconWidth() <= 0)
			return null;
		// Scaled to a square, so an image that is not square loses its aspect ratio.
		return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	public static ImageIcon loadIcon(URL url, int size) {
		return scaledIcon(url, size);
	}

	public static ImageIcon loadPlainIcon(URL url, int size) {
		return scaledIcon(url, size);
	}
}
