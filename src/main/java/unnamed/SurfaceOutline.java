package unnamed;

import app.math.IntPoint;
import app.math.Matrix4Store;
import app.math.PointD2;
import app.math.PointF2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3f;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stores the angular points of an item's outline and their transformed positions.
 */

public class SurfaceOutline {

	private static int[] state;
	private List<PointF2> points = null;
	private List<Vec3f> polygons;

	private Quality2 quality = Quality2.LOC_QUALITY_NONE;
	private Vec3f centroid;
	private List<PointF3> transformedPoints = null;
	private Item2 owner = null;

	private String label = null;

	public SurfaceOutline() {
	}

	public List<PointF3> getTransformedPoints() {
		return transformedPoints;
	}

	public double computeLength() {
		return (!CollectionUtils.isEmpty((Collection<?>) transformedPoints)) ? Centroids.pathLength(transformedPoints)
				: 0;
	}

	public List<Vec3f> getPolygons() {
		return polygons;
	}

	public void setQuality(Quality2 quality) {
		this.quality = quality;
	}

	public Quality2 getQuality() {
		return quality;
	}

	public String getName() {
		return owner.getName();
	}

	public void setLabel(String s) {
		label = s;
	}

	public Item2 getOwner() {
		return owner;
	}

	public String getLabel() {
		String result = label;
		if ((result == null) && (owner != null)) {
			result = owner.getName();
		}
		return result;
	}

	public void setAngularPoints(List<IntPoint> points, int imgWidth, Item2 item) {
		owner = item;
		this.points = null;
		if (points != null) {
			final int imgHeight = imgWidth / 2;

			this.points = new ArrayList<>();
			for (IntPoint pt : points) {
				int u = pt.x;
				int v = pt.y;
				u += 1;
				u = (imgWidth - u);

				float theta = (float) (2.0 * Math.PI * u
						/ imgWidth);
				float phi = (float) (Math.PI * (0.5 - (double) v
						/ (double) imgHeight));
				this.points.add(new PointF2(theta, phi));
			}
		}
		rebuild();
	}

	public void setPoints(List<IntPoint> points, Item2 item) {
		owner = item;
		this.points = null;
		if (points != null) {
			this.points = new ArrayList<>();
			for (IntPoint pt : points) {
				PointD2 v = owner.pixelToAngles(pt.x, pt.y);
				this.points.add(new PointF2(v));
			}
		}
		rebuild();
	}

	public void rebuild() {
		if (owner == null) {
			label = null;
			transformedPoints = null;
			centroid = null;
			polygons = null;
			return;
		}

		Matrix4Store transform = owner.getTransform();
		label = owner.getDefaultLabel();

		polygons = new ArrayList<>();
		transformedPoints = new ArrayList<>();
		if (points != null) {
			for (PointF2 pt : points) {
				PointD3 cartesian = ArrayUtils.toCartesian(new PointD2(pt));
				PointF3 tp = new PointF3(
						TransformUtils.toPoint(cartesian.x, cartesian.y, cartesian.z));
				if (transform != null) {
					transform.transform(tp);
				}
				transformedPoints.add(tp);
				polygons.add(Geometry2
						.direction(new PointF3(owner.getPosition()), tp));
			}
			PointD3 center = Centroids.centroid(transformedPoints);
			centroid = Geometry2.direction(new PointF3(
					owner.getPosition()), new PointF3(center));
		}
	}

	public Vec3f getCentroid() {
		return centroid;
	}

	public PointF3 getOrigin() {
		return (owner != null) ? new PointF3(owner.getPosition()) : null;
	}

	public String toText() {
		if ((points == null) || (points.isEmpty())) {
			return null;
		}
		String name = owner.getName();

		String text = strings[0] + name + ""
				+ ((label != null) ? label : "") + "";
		boolean first = true;
		for (PointF2 pt : points) {
			text = text + (first ? "" : "") + pt.x + " " + pt.y;
			first = false;
		}
		text = text + "" + quality.toString();
		return text;
	}

	public void parse(String[] tokens, Context2 context) {
		String type = tokens[0];
		String value = (tokens.length == 2) ? tokens[1] : "";
		Item2 ip = null;
		switch (type.hashCode()) {
		case 82810:
			if (!type.equals(strings[2])) {
				break;
			}
			String[] parts = value.split("");
			owner = context.findItem(parts[0].trim(), "");
			label = parts[1].trim();
			String[] pairs = parts[2].trim().split("");
			points = new ArrayList<>();
			for (int i = 0; i < pairs.length; ++i) {
				pairs[i] = pairs[i].trim();
				String[] coords = pairs[i].split(" ");
				PointF2 pt = new PointF2(
						Float.parseFloat(coords[0].trim()),
						Float.parseFloat(coords[1].trim()));
				points.add(pt);
			}
			quality = Quality2.valueOf(parts[3].trim());
			break;
		default:
			break;
		}
	}

	public void write(DataOutputStream stream, String tag, String subtag) {
		try {
			String ownerLabel = getLabel();

			stream.writeUTF(ownerLabel);

			String lbl = (label != null) ? label : "";
			stream.writeUTF(lbl);

			int count = (points != null) ? points.size() : 0;
			stream.writeInt(count);
			if ((points != null) && (!points.isEmpty())) {
				for (PointF2 pt : points) {
					stream.writeFloat(pt.x);
					stream.writeFloat(pt.y);
				}
			}
			stream.writeInt(quality.ordinal());
		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
		}
	}

	public void read(DataInputStream stream, String tag, String subtag, Context2 context) {
		try {
			String ownerName = stream.readUTF();
			this.owner = (context != null) ? context.findItem(ownerName, "") : null;

			this.label = stream.readUTF();

			points = new ArrayList<>();
			int count = stream.readInt();
			for (int i = 0; i < count; ++i) {
				PointF2 pt = new PointF2(
						stream.readFloat(), stream.readFloat());
				points.add(pt);
			}
			quality = Quality2.values()[stream.readInt()];
		} catch (Exception e) {
			Log.LOGGER.error(strings[1]);
		}
	}

	private static final String[] strings;

	// Decodes the string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		int[] initialState = new int[4];
		String blob = "";
		int blobLength = "".length();
		int partLength = '\u0006';
		setState(initialState);
		int pos = -1;

		java.util.Arrays.fill(decoded, "");
		if (blob.length() > 0)
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 23;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 80;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 72;
					break;
				}
				chars[k] = (char) (chars[k] ^ (103 ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < blobLength) {
				partLength = blob.charAt(pos);
				continue;
			}
			break;
		}

		strings = decoded;
	}

	public static void setState(int[] state) {
		SurfaceOutline.state = state;
	}

	public static int[] getState() {
		return state;
	}
}
