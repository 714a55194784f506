package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2i;

import app.math.PointD3;

/**
 * The small overview map of a view: the plan image of a calibration, with a marker at the location
 * shown. World points are placed on the plan by the calibration's two reference points (motor and
 * pixel coordinates).
 */
public class OverviewMap extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only through setCalibration, which also reloads the plan to match.
	 */
	private BaseCalibration calibration;
	private BufferedImage plan;
	/** Plan pixel shown at the middle of the map, and plan pixels per map pixel. */
	private double centerX, centerY, zoom = 1;
	private PointD3 location;
	private float markerRadius, ringRadius;

	public OverviewMap() {
		setOpaque(false);
	}

	public BaseCalibration getCalibration() {
		return calibration;
	}

	/** Shows the plan of the calibration (none when null); the plan image is loaded from its image path. */
	public void setCalibration(BaseCalibration calibration) {
		this.calibration = calibration;
		// The plan is cleared first, so a calibration without an image, or whose image cannot be
		// read, never shows the previous plan.
		plan = null;
		Object image = calibration == null ? null : calibration.getValue(CalibrationKey.IMAGE_PATH);
		if (image != null && !image.toString().isEmpty()) {
			// The image path may be stored as a Path or as text; a relative one is resolved
			// against the calibration's base folder.
			Path file = image instanceof Path ? (Path) image : Paths.get(image.toString());
			file = calibration.getBaseDir().resolve(file);
			try {
				plan = ImageIO.read(file.toFile());
			} catch (java.io.IOException e) {
				// A plan that cannot be read is only logged; the map then shows the marker without
				// a plan.
				Log.LOGGER.error("cannot read the plan " + file, e);
			}
		}
		repaint();
	}

	/** Shows the calibration's whole plan, centred in the map. */
	public void centerOn(BaseCalibration calibration) {
		if (calibration != this.calibration)
			setCalibration(calibration);
		if (plan != null) {
			centerX = plan.getWidth() / 2.0;
			centerY = plan.getHeight() / 2.0;
			// The larger ratio makes the whole plan fit. A 2000x1000 plan in a 200x200 map gives
			// zoom 10 and is drawn 200x100. Math.max(1, ...) keeps a map not yet laid out from
			// dividing by zero.
			zoom = Math.max(plan.getWidth() / (double) Math.max(1, getWidth()),
					plan.getHeight() / (double) Math.max(1, getHeight()));
		}
		repaint();
	}

	/** Puts the marker at the world point: a dot of the radius inside a ring of the other (map pixels). */
	public void showLocation(PointD3 position, Settings settings, float markerRadius, float ringRadius) {
		this.location = position == null ? null : position.copy();
		this.markerRadius = markerRadius;
		this.ringRadius = ringRadius;
		setToolTipText(settings == null ? null : settings.getName());
		repaint();
	}

	/** The plan pixel of a world point, by the two reference points; null when the calibration lacks them. */
	private double[] toPlan(PointD3 p) {
		double[] m1 = pair(calibration.getValue(CalibrationKey.MOTOR_COORD_ONE));
		double[] m2 = pair(calibration.getValue(CalibrationKey.MOTOR_COORD_TWO));
		double[] p1 = pair(calibration.getValue(CalibrationKey.PIXEL_COORD_ONE));
		double[] p2 = pair(calibration.getValue(CalibrationKey.PIXEL_COORD_TWO));
		if (m1 == null || m2 == null || p1 == null || p2 == null)
			return null;
		// pixel = a * conj(world - m1) + p1 (image rows run downwards), a complex
		double mx = m2[0] - m1[0], my = -(m2[1] - m1[1]);
		double n = mx * mx + my * my;
		// Both motor points are the same, so no scale can be derived.
		if (n == 0)
			return null;
		double px = p2[0] - p1[0], py = p2[1] - p1[1];
		double ar = (px * mx + py * my) / n, ai = (py * mx - px * my) / n;
		double wx = p.x - m1[0], wy = -(p.y - m1[1]);
		return new double[] { ar * wx - ai * wy + p1[0], ar * wy + ai * wx + p1[1] };
	}

	private static double[] pair(Object v) {
		if (v instanceof Tuple2d)
			return new double[] { ((Tuple2d) v).x, ((Tuple2d) v).y };
		if (v instanceof Tuple2i)
			return new double[] { ((Tuple2i) v).x, ((Tuple2i) v).y };
		if (v instanceof Point2D)
			return new double[] { ((Point2D) v).getX(), ((Point2D) v).getY() };
		if (v instanceof double[] && ((double[]) v).length >= 2)
			return (double[]) v;
		if (v instanceof int[] && ((int[]) v).length >= 2)
			return new double[] { ((int[]) v)[0], ((int[]) v)[1] };
		return null;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Drawing on a copy keeps the hints, colours and stroke set here away from other painters;
		// the copy is disposed in finally.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(new Color(255, 255, 255, 180));
			g2.fillRect(0, 0, getWidth(), getHeight());
			// The map pixel where plan pixel (0,0) lands, chosen so that (centerX, centerY) falls
			// at the middle of the map.
			double ox = getWidth() / 2.0 - centerX / zoom, oy = getHeight() / 2.0 - centerY / zoom;
			if (plan != null)
				g2.drawImage(plan, (int) ox, (int) oy, (int) (plan.getWidth() / zoom),
						(int) (plan.getHeight() / zoom), null);
			// toPlan reads the calibration without checking it, so null is ruled out here.
			double[] at = location == null || calibration == null ? null : toPlan(location);
			if (at != null) {
				double x = ox + at[0] / zoom, y = oy + at[1] / zoom;
				g2.setColor(Color.RED);
				g2.fill(new java.awt.geom.Ellipse2D.Double(x - markerRadius, y - markerRadius, 2 * markerRadius,
						2 * markerRadius));
				g2.setStroke(new BasicStroke(1.5f));
				g2.draw(new java.awt.geom.Ellipse2D.Double(x - ringRadius, y - ringRadius, 2 * ringRadius,
						2 * ringRadius));
			}
			g2.setColor(Color.DARK_GRAY);
			// Width and height less one keep the border inside the component.
			g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		} finally {
			g2.dispose();
		}
	}
}
