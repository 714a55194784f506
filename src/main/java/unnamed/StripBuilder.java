package unnamed;

import app.math.Direction3;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

public class StripBuilder {

	private static final double SPACING_TOLERANCE = 0.1;

	private static final double SECOND_TOLERANCE = 0.1;

	private static final String[] keys;

	// decodes the lookup keys used in the group and strip stores
	static {
		String[] decoded = new String[11];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int segmentLength = '\t';
		int pos = -1;
		int xorKey = 21;
		boolean lastBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 86;
						break;
					case 1:
						mask = 31;
						break;
					case 2:
						mask = 25;
						break;
					case 3:
						mask = 124;
						break;
					case 4:
						mask = 104;
						break;
					case 5:
						mask = 64;
						break;
					default:
						mask = 13;
						break;
				}
				chars[k] = (char) (chars[k] ^ (xorKey ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '\u0002';
			pos = -1;
			xorKey = 116;
			lastBlock = true;
		}
		keys = decoded;
	}

	/**
	 * Edge groups, keyed by the plane each group was started from.
	 */
	private ConfigStore<ExportProfile, ConfigStore> groups;

	public StripBuilder() {
		groups = new ConfigStore();
	}

	public StripBuilder(List<BezierCurve> edges) {
		groups = new ConfigStore();
		if (CollectionUtils.isEmpty(edges)) {
			return;
		}
		for (BezierCurve edge : edges) {
			addEdge(edge);
		}
	}

	public void addEdge(BezierCurve curve) {
		if (curve == null) {
			return;
		}

		// adding a new edge to a group requires the following:
		// - curve normal roughly parallel to the group plane normal
		// - curve half width close to the group spacing
		// - all control points within spacing tolerance distance of the fitted line
		PointF3 midpoint = curve.getCenterPoint(false);
		PointF3 cp1 = curve.getControlPoint(0, false);
		PointF3 cp2 = curve.getControlPoint(1, false);
		Vec3d curveNormal = curve.getNormal(false);
		double halfW = curve.getDiameter(false) / 2;

		if (midpoint == null || cp1 == null || cp2 == null || curveNormal == null) {
			return;
		}

		boolean added = false;
		ExportProfile curvePlane = new ExportProfile();
		curvePlane.setOrigin(midpoint);
		curvePlane.setNormal(curveNormal, true);
		for (Map.Entry<ExportProfile, ConfigStore> e : groups.entries()) {
			ExportProfile plane = e.getKey();
			ConfigStore cg = e.getValue();
			List<BezierCurve> edges = (ArrayList<BezierCurve>) cg.get(keys[1]);
			double spacing = cg.getDouble(keys[7], 0.0);
			ExportProfile chainPlane = (ExportProfile) cg.get(keys[10]);
			chainPlane.update();
			Vec3d chainPlaneNormal = chainPlane.getNormal();

			if (!ViewSampler.isCloseDefault(spacing,halfW)) {
				continue;
			}

			if (Math.abs(VectorMath.dot(chainPlaneNormal, curveNormal)) < 0.8) {
				continue;
			}

			// compute plane frame with test points
			List<PointF3> pts = new ArrayList<>();
			pts.add(cp1);
			pts.add(cp2);
			for (BezierCurve c : edges) {
				pts.add(c.getControlPoint(0, false));
				pts.add(c.getControlPoint(1, false));
			}

			FitResult sf = FrameFitter.computeFrame(pts, null);
			if (sf == null || sf.pivots == null || sf.index <= 0 || sf.index >= 3) {
				continue;
			}
			Vec3d n = sf.pivots[sf.index];
			if (n == null) {
				continue;
			}
			PointD3 o = sf.pivot;
			if (o == null) {
				continue;
			}

			// compute the distance of each point from the line
			boolean pass = true;
			for (PointF3 pt : pts) {
				double d = VectorMath.distanceToLine(pt, o, n);
				if (d > spacing * SPACING_TOLERANCE) {
					pass = false;
					break;
				}
			}
			if (pass) {
				edges.add(curve);
				// update the average spacing
				double sp = 0;
				for (BezierCurve e2 : edges) {
					sp += e2.getDiameter(false) * 0.5;
				}
				sp /= edges.size();
				cg.set(keys[3], sp);
				curvePlane = new ExportProfile();
				curvePlane.setOrigin((Tuple3d) o);
				curvePlane.setDirection((Direction3) n, false);
				cg.set(keys[2], curvePlane);
				added = true;
				break;
			}
		}

		if (!added) {
			// the supplied edge is used as a model for creating a new group
			ConfigStore cg = new ConfigStore();
			List<BezierCurve> edges = new ArrayList<>();
			edges.add(curve);
			cg.set(keys[0], edges);
			cg.getDouble(keys[3], halfW);
			cg.set(keys[2], curvePlane);
			groups.set(curvePlane, cg);
		}
	}

	/**
	 * <p>
	 * The result is a list of edge strips. Each edge in a strip will be directionally consistent and
	 * no further than some tolerance from its nearest neighbours.
	 * </p>
	 */
	public List<ConfigStore> collectStrips() {
		List<ConfigStore> chainStrips = new ArrayList<>();
		for (Map.Entry<ExportProfile, ConfigStore> e : groups.entries()) {

			ExportProfile plane = e.getKey();
			ConfigStore cg = e.getValue();
			List<BezierCurve> edges = (ArrayList<BezierCurve>) cg.get(this.keys[0]);
			double spacing = cg.getDouble(keys[3], 0.0);
			ExportProfile chainPlane = (ExportProfile) cg.get(keys[2]);
			chainPlane.update();
			Vec3d chainPlaneNormal = chainPlane.getNormal();

			List<BezierCurve> sortedEdges = new ArrayList<>();
			List<Double> measurements = new ArrayList<>();

			// place each edge in order by distance along plane normal
			// flip edge points if necessary relative to the plane normal
			for (BezierCurve c : edges) {

				PointD3 p0 = c.getEndPoint(0, false);
				PointD3 p1 = c.getEndPoint(1, false);
				Vec3d n = c.getDirection(false);
				// signed distance to plane of the supplied normal
				double sign = chainPlane.signedDistance(n.x, n.y, n.z);
				if (sign < 0) {
					// flip the edge points relative to plane normal
					c.setEndpoints(p1, p0, 0.5 * c.getDiameter(false));
					c.rebuild();
					p0 = c.getEndPoint(0, false);
					p1 = c.getEndPoint(1, false);
					n = c.getDirection(false);
				}

				// closest end point to the plane
				double m = Math.min(chainPlane.distanceTo(p0.x, p0.y, p0.z),
						chainPlane.distanceTo(p1.x, p1.y, p1.z));

				int insertIndex = -1;
				for (int i = 0; i < sortedEdges.size(); i++) {
					double value = measurements.get(i);
					if (m < value) {
						insertIndex = i;
						break;
					}
				}

				if (insertIndex == -1) {
					sortedEdges.add(c);
					measurements.add(m);
				} else {
					sortedEdges.add(insertIndex, c);
					measurements.add(insertIndex, m);
				}
			}

			// split chain into strips based on the distance between successive edges
			int debugCounter = 1;
			ConfigStore<Integer, List<BezierCurve>> stripsMap = new ConfigStore<>();
			BezierCurve prevEdge = sortedEdges.get(0);
			List<BezierCurve> current = new ArrayList<>();
			current.add(prevEdge);
			stripsMap.set(Integer.valueOf(debugCounter++), current);
			for (int i = 1; i < sortedEdges.size(); i++) {
				BezierCurve nextEdge = sortedEdges.get(i);
				// compute deltas along the plane normal between start and end points
				// points will be ordered in each strip along the plane normal
				PointD3 p0 = prevEdge.getEndPoint(1, false);
				PointD3 p1 = nextEdge.getEndPoint(0, false);

				double dPrev = chainPlane.distanceTo(p0.x, p0.y, p0.z);
				double dNext = chainPlane.distanceTo(p1.x, p1.y, p1.z);
				double d = dNext - dPrev;

				if (d < SECOND_TOLERANCE) {
					// edge is within tolerance, add to current strip
					current.add(nextEdge);
				} else {
					// create new strip
					current = new ArrayList<>();
					current.add(nextEdge);
					stripsMap.set(Integer.valueOf(debugCounter++), current);
				}

				prevEdge = nextEdge;
			}

			List<ConfigStore> strips = new ArrayList<>();
			cg.set(keys[6], strips);
			for (Map.Entry<Integer, List<BezierCurve>> e2 : stripsMap.entries()) {
				List<BezierCurve> sortedList = (ArrayList<BezierCurve>) e2.getValue();
				double avgWidth = 0;
				BezierCurve sortedEdge = sortedList.get(0);
				PointD3 startPoint = sortedEdge.getEndPoint(0, false);
				PointD3 endPoint = sortedList.get(sortedList.size() - 1).getEndPoint(1, false);
				for (BezierCurve sortedEdge2 : sortedList) {
					avgWidth += 0.5 * sortedEdge2.getDiameter(false);
				}
				avgWidth /= edges.size();

				ConfigStore strip = new ConfigStore();
				strip.set(keys[4], Double.valueOf(avgWidth));
				strip.set(keys[9], startPoint);
				strip.set(keys[5], endPoint);
				strip.set(keys[8], sortedList);
				strips.add(strip);
				chainStrips.add(strip);
			}
		}
		return chainStrips;
	}
}
