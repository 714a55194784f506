/*
 * Packs a stream of points into a Java3D PointArray with per-point coordinates, byte colors and
 * four single-component vertex attributes, and submitValues later overwrites attribute 1. The
 * constructor fills scratch arrays drawn from static concurrent pools, builds geometry only for
 * batches above the given capacity, then returns the arrays to the pools. configurePool tunes the
 * pools for every instance, and a static string table filled at class load supplies names.
 */
package unnamed;

import app.math.Color3f2;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.PointArray;

public class PointBatch {

	private static final int DEFAULT_CAPACITY = 3000;
	private static final String defaultName;
	public Geometry geometry = null;
	public Color3f2[] points = null;
	public Boolean hasValues = false;
	public Integer lastCount = -1;
	/**
	 * Point count of a built batch; it stays 0 without geometry, so submitValues then returns
	 * false.
	 */
	public int count = 0;
	public BoundingBox2 collector = new BoundingBox2();

	public boolean hasGeometry() {
		return geometry != null;
	}
	private static final int DEFAULT_FLAGS = 0;

	public boolean valid = true;

	/**
	 * Shared free lists; a reused array may be longer than requested, so callers index only the
	 * first size entries.
	 */
	static final Queue<float[]> floatPool = new ConcurrentLinkedQueue<>();
	static final Queue<byte[]> bytePool = new ConcurrentLinkedQueue<>();
	private static final int KIND_0 = 0, KIND_1 = 1, KIND_2 = 2, KIND_3 = 3, KIND_4 = 4;
	private static boolean pooling = true;
	private static boolean recycle = true;
	private static int poolLimit = 20;

	/**
	 * Returns the first pooled array at least size long, re-queuing shorter ones at the tail; when
	 * FeatureFlags.isDisabled() is false one poll always happens, and beyond that polling
	 * continues only while pooling is on and fewer than poolLimit short arrays were seen. A miss
	 * or empty queue allocates twice the highest set bit of size: 3000 gives 2048 << 1 = 4096, and
	 * 4096 gives 8192.
	 */
	static float[] obtainFloats(int size) {
		boolean check = FeatureFlags.isDisabled();
		int attempts = 0;
		while (!check || (pooling && attempts < poolLimit)) {
			check = true;
			float[] buf = floatPool.poll();
			if (buf == null)
				break;
			if (buf.length >= size)
				return buf;
			if (recycle)
				floatPool.offer(buf); // return for later possible reuse
			attempts++;
		}
		// next power of two above size
		return new float[Integer.highestOneBit(size) << 1];
	}

	static byte[] obtainBytes(int size) {
		boolean check = FeatureFlags.isDisabled();
		int attempts = 0;
		while (!check || (pooling && attempts < poolLimit)) {
			check = true;
			byte[] buf = bytePool.poll();
			if (buf == null)
				break;
			if (buf.length >= size)
				return buf;
			if (recycle)
				bytePool.offer(buf);
			attempts++;
		}
		return new byte[Integer.highestOneBit(size) << 1];
	}

	/**
	 * Disabling pooling also empties both free lists, so later obtains allocate fresh arrays.
	 */
	public static void configurePool(boolean enable, int maxAttempts, boolean doRecycle, boolean dropAlloc) {
		pooling = enable;
		poolLimit = maxAttempts;
		recycle = doRecycle;
		if (!enable) {
			// Clearing free lists when pooling disabled
			bytePool.clear();
			floatPool.clear();
		}
	}

	/**
	 * Each point takes three floats, three bytes and one slot in every per-point array, all sized
	 * for requiredSize points.
	 */
	public PointBatch(Stream<Point2> stream, int requiredSize, float[] values, boolean useNormal, boolean useExtra,
			int capacity) {
		final boolean statsEnabled = FeatureFlags.isEnabled();
		AtomicInteger ai = new AtomicInteger();
		float[] vals = obtainFloats(3 * requiredSize);
		byte[] cols = obtainBytes(3 * requiredSize);
		float[] size = new float[requiredSize];
		float[] normal = useNormal ? new float[requiredSize] : null;
		float[] extra = useExtra ? new float[requiredSize] : null;

		FloatBuffer vb = FloatBuffer.wrap(vals);
		FloatBuffer normalBuffer = useNormal ? FloatBuffer.wrap(normal) : null;
		FloatBuffer extraBuffer = useExtra ? FloatBuffer.wrap(extra) : null;
		ByteBuffer bb = ByteBuffer.wrap(cols);
		FloatBuffer sb = FloatBuffer.wrap(size);

		Consumer<Point2> c = p -> {
			collector.include(p);
			int col = p.getColor();
			// Splits the packed color into its three low bytes, high to low: 0x336699 writes 0x33,
			// 0x66, 0x99.
			bb.put((byte) ((col >> 16) & 0xff));
			bb.put((byte) ((col >> 8) & 0xff));
			bb.put((byte) ((col >> 0) & 0xff));
			vb.put((float) p.getX());
			vb.put((float) p.getY());
			vb.put((float) p.getZ());
			sb.put(p.getSize());
			if (useNormal)
				normalBuffer.put(Float.intBitsToFloat(p.getPackedNormal()));
			if (useExtra)
				extraBuffer.put(Float.intBitsToFloat((int) p.getAttribute(0)));
		};

		// peek counts each point as forEach consumes it, so cnt is the number actually written,
		// which can differ from requiredSize.
		stream.peek(cl -> ai.incrementAndGet()).forEach(c);

		int cnt = ai.get();
		// Only batches larger than capacity get geometry; at or below it geometry is null and
		// count stays 0.
		if (cnt > capacity) {
			count = cnt;
			geometry = buildArray(vals, cols, size, values, normal, extra, cnt);
			// Return buffers to pool
			bytePool.offer(cols);
			floatPool.offer(vals);
			if (statsEnabled) {
				Counter.setCount(1 + Counter.getCount());
				geometry = null;
			}
		} else {
			geometry = null;
		}
		lastCount = -1;
		hasValues = values != null;
	}

	private PointArray buildArray(float[] vals, byte[] cols, float[] size, float[] filter, float[] normal,
			float[] extra, int cnt) {
		// Each attribute array is written only if its length equals cnt exactly; for example a
		// size array made for requiredSize 5000 is skipped when 4000 points arrived.
		PointArray p = PointBatch.createPointArray(cnt, size != null, filter != null, false);
		boolean b0 = size != null && size.length == cnt;
		boolean b1 = filter != null && filter.length == cnt;
		boolean b2 = normal != null && normal.length == cnt;
		boolean b3 = extra != null && extra.length == cnt;
		if (b0)
			p.setVertexAttrs(KIND_0, 0, size);
		if (b1)
			p.setVertexAttrs(KIND_1, 0, filter);
		if (b2)
			p.setVertexAttrs(KIND_2, 0, normal);
		if (b3)
			p.setVertexAttrs(KIND_3, 0, extra);

		// Reads cnt points from the front of the possibly larger pooled buffers, that is 3 * cnt
		// floats and 3 * cnt bytes.
		p.setCoordinates(0, vals, 0, cnt);
		p.setColors(0, cols, 0, cnt);
		return p;
	}

	private static PointArray createPointArray(int c, boolean vertexAttrs, boolean filters, boolean byReference) {
		int flags = GeometryArray.COORDINATES | GeometryArray.COLOR_3;
		if (byReference)
			flags |= GeometryArray.BY_REFERENCE;
		// four single-component vertex attributes
		int[] vertexAttrSizes = new int[4];
		// Four attributes of one component each: index 0 size, 1 values, 2 normal, 3 extra,
		// matching the KIND constants used in buildArray.
		Arrays.fill(vertexAttrSizes, 1);

		PointArray p = new PointArray(c, flags | GeometryArray.VERTEX_ATTRIBUTES, 0, null, 4, vertexAttrSizes);
		p.setCapability(23);
		return p;
	}

	/** Writes the values to vertex attribute 1; returns whether their length matched the point count. */
	public boolean submitValues(float[] vals) {
		final boolean statsEnabled = FeatureFlags.isEnabled();
		if (count <= 0) {
			Log.LOGGER.error(strings[KIND_2]);
			return false;
		}
		int needed = count;
		float[] arr = null;
		if (vals.length == count) {
			arr = obtainFloats(needed);
			for (int i = 0; i < vals.length; i++)
				arr[i] = vals[i];
		}
		// on a length mismatch the attribute is zeroed
		if (vals.length != count || statsEnabled) {
			arr = obtainFloats(Math.max(1, needed));
			Arrays.fill(arr, 0, needed, 0f);
		}
		if (geometry != null && geometry instanceof PointArray) {
			PointArray pa = (PointArray) geometry;
			int use = pa.getVertexAttrCount();
			int[] vertexAttrSizes = new int[use];
			pa.getVertexAttrSizes(vertexAttrSizes);
			// Writes only into the layout createPointArray makes, four attributes with attribute 1
			// single-component; any other geometry is left untouched.
			if (use == 4 && vertexAttrSizes[1] == 1) {
				try {
					pa.setVertexAttrs(1, 0, arr, 0, needed);
				} catch (Exception e) {
					Log.LOGGER.error(strings[1]);
				}
			}
		}
		if (arr != null) {
			floatPool.offer(arr);
		}
		// The result reports only the length match; it stays true even if no geometry took the
		// write.
		return vals.length == count;
	}

	public String getName() {
		return name == null ? strings[KIND_0] : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static String getTypeName() {
		return strings[3];
	}

	private String name;
	private static final String[] strings;

	static {
		String[] decoded = new String[4];
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0014';
		int offset = -1;
		int key = 32;
		boolean lastPart = false;
		Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 123;
					break;
				case 1:
					mask = 48;
					break;
				case 2:
					mask = 15;
					break;
				case 3:
					mask = 127;
					break;
				case 4:
					mask = 100;
					break;
				case 5:
					mask = 20;
					break;
				default:
					mask = 42;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[index++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u001d';
			offset = -1;
			key = 34;
			lastPart = true;
		}
		// The table must be assigned before defaultName, which copies its first entry.
		strings = decoded;
		defaultName = strings[0];
	}
}
