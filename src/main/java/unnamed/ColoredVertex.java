/*
 * Holds one colored point (a float position, an ARGB color and an int index) as a VertexSink, and
 * converts such points to and from several binary record layouts. The 20-byte layout stores
 * negated x, then z, then y, each as an int of thousandths, followed by the color and the index.
 * The compact layouts store each axis as two bytes relative to an origin and a scale, with every
 * byte shifted by -128. encodeAt, writeTo and putInto skip points at (0,0,0), and every reader
 * treats such a record as empty, so an exact origin point is not stored. Format names come from
 * the static string table. formatSize must match the byte counts that encodeAt writes and
 * decodeInto reads, and decodeInto and copyBlock share a one-element int array as a cursor.
 */
package unnamed;

import app.image.PointQuality;
import app.math.Point3i2;
import app.math.PackedPoint;
import app.math.PointF3;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

@Deprecated
public class ColoredVertex implements VertexSink
{
	/**
	 * Position of this vertex. addPoint overwrites it in place, and the copy methods replace its
	 * contents through set, so the PointF3 instance itself is never swapped.
	 */
	private PointF3 point = new PointF3();
	/**
	 * Integer written by setSmoothing and read by getIndex. It is serialized as the last field of
	 * the 20-byte and 11-byte layouts.
	 */
	private int index = 0;
	/**
	 * Packed ARGB color. getAlphaValue reads the top byte, and the compact encoders keep only the
	 * low 24 bits.
	 */
	private int color = 0;
	private static final String[] strings;
	/**
	 * Shared zero-length array that getLongs returns, so callers never receive null.
	 */
	private static final long[] zeroLongs;

	// decodes the string table: two blocks of length-prefixed chunks, each block with its own key
	static
	{
		String[] decoded = new String[16];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\004';
		int position = -1;
		int key = 114;
		boolean lastBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
				case 0:
					mask = 108;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 81;
					break;
				default:
					mask = 4;
				}

				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\004';
			position = -1;
			key = 89;
			lastBlock = true;
		}
		strings = decoded;
		// Built after the string table so getLongs can hand out one instance instead of allocating
		// on each call.
		zeroLongs = new long[0];
	}

	@Override
	public void addPoint(float f, float f1, float f2)
	{
		point.x = f;
		point.y = f1;
		point.z = f2;
	}

	@Override
	public void setColor(int n)
	{
		color = n;
	}

	@Override
	public void setColorRgba(int n, int n1, int n2, int n3)
	{
		color = ColorUtil.pack(n, n1, n2, n3);
	}

	/**
	 * Stores into the index field, which is why a decoded record's last int becomes what getIndex
	 * later returns.
	 */
	@Override
	public void setSmoothing(int n)
	{
		index = n;
	}

	@Override
	public double getX()
	{
		double ret = point.x;
		return ret;
	}

	@Override
	public double getY()
	{
		double ret = point.y;
		return ret;
	}

	@Override
	public double getZ()
	{
		double ret = point.z;
		return ret;
	}

	@Override
	public int getColor()
	{
		int ret = color;
		return ret;
	}

	/**
	 * Takes bits 24 to 31 of the color; for example, 0x80FF0000 gives 128.
	 */
	@Override
	public int getAlphaValue()
	{
		int ret = (color >> 24) & 0xff;
		return ret;
	}

	/**
	 * Scales the alpha byte to the range 0 to 1, so 128 becomes about 0.502 and 255 becomes
	 * exactly 1.
	 */
	@Override
	public float getAlpha()
	{
		float f1 = getAlphaValue() / 255F;
		float f2 = f1;
		return f2;
	}

	@Override
	public int getIndex()
	{
		int ret = index;
		return ret;
	}

	/**
	 * Sets the position, the color and the index in one call; the constructors and the copy
	 * methods rely on this.
	 */
	@Override
	public void addPointStyled(float f, float f1, float f2, int n, int n1)
	{
		addPoint(f, f1, f2);
		setColor(n);
		index = n1;
	}

	/**
	 * Copies all fields directly when the other record is also a ColoredVertex. It returns early
	 * only if AbstractIndex.getNames() is non-null; otherwise it also calls the interface's
	 * default addRecord.
	 */
	@Override
	public void addRecord(Point2 other)
	{
		String[] names = AbstractIndex.getNames();
		if (other instanceof ColoredVertex)
		{
			ColoredVertex v = (ColoredVertex)other;
			copyFields(v);
			if (names != null)
			{
				return;
			}
		}

		VertexSink.super.addRecord(other);
	}

	/**
	 * Copies the point values rather than sharing the PointF3, so later edits to either vertex do
	 * not affect the other.
	 */
	public void copyFields(ColoredVertex v)
	{
		point.set(v.point);
		color = v.color;
		index = v.index;
	}

	public ColoredVertex()
	{
	}

	public ColoredVertex(float f, float f1, float f2, int n, int n1)
	{
		addPointStyled(f, f1, f2, n, n1);
	}

	/**
	 * Builds the vertex through addRecord, so the same type check and delegation apply here.
	 */
	public ColoredVertex(Point2 other)
	{
		addRecord(other);
	}

	/**
	 * Returns the bytes per record for a format name from the string table, or 0 for any other
	 * name. The sizes match the encoders: 6 position bytes plus 3 color bytes plus 2 index bytes
	 * give 11, and 6 plus 3 give 9. encodeAll uses this to size its buffer, and decodeInto uses it
	 * as the record stride.
	 */
	public static int formatSize(String s)
	{
		if (s.equals(strings[8]))
		{
			int n = 11;
			return n;
		}
		if (s.equals(strings[9]))
		{
			int n1 = 20;
			return n1;
		}
		if (s.equals(strings[15]))
		{
			int n2 = 20;
			return n2;
		}
		if (s.equals(strings[0]))
		{
			int n3 = 9;
			return n3;
		}
		if (s.equals(strings[5]))
		{
			int n4 = 16;
			return n4;
		}
		if (s.equals(strings[7]))
		{
			int n5 = 7;
			return n5;
		}
		if (s.equals(strings[3]))
		{
			int n6 = 13;
			return n6;
		}
		int n7 = 0;
		return n7;
	}

	/**
	 * Always writes the 20-byte layout, even for a point at (0,0,0). Each coordinate is multiplied
	 * by 1000 and truncated toward zero, so x = 1.5 is stored as -1500 and 0.0019 is stored as 1.
	 */
	public static byte[] toBytes(Point2 point)
	{
		byte[] emptyBuffer = new byte[0];
		byte[] buffer = new byte[20];
		int n = 0;
		byte[] fourBytes = CollectionUtils.intToBytes(-(int)(point.getFloatX() * 1000F));
		for (int k = 0; k < 4; k++)
		{
			buffer[n + k] = fourBytes[k];
		}
		n += 4;
		fourBytes = CollectionUtils.intToBytes((int)(point.getFloatZ() * 1000F));
		for (int k = 0; k < 4; k++)
		{
			buffer[n + k] = fourBytes[k];
		}
		n += 4;
		fourBytes = CollectionUtils.intToBytes((int)(point.getFloatY() * 1000F));
		for (int k = 0; k < 4; k++)
		{
			buffer[n + k] = fourBytes[k];
		}
		n += 4;
		fourBytes = CollectionUtils.intToBytes(point.getColor());
		for (int k = 0; k < 4; k++)
		{
			buffer[n + k] = fourBytes[k];
		}
		n += 4;
		fourBytes = CollectionUtils.intToBytes(point.getIndex());
		for (int k = 0; k < 4; k++)
		{
			buffer[n + k] = fourBytes[k];
		}
		n += 4;
		if (Counter.current() != 0)
		{
			String[] resetNames = new String[4];
			AbstractIndex.setNames(resetNames);
		}
		return buffer;
	}

	/**
	 * Returns null when the record holds (0,0,0), because readInto refuses such records.
	 */
	public static VertexSink fromBytes(byte[] data, int start)
	{
		ColoredVertex vertex = new ColoredVertex();
		VertexSink val = readInto(data, start, vertex);
		return val;
	}

	/**
	 * Reads the 20-byte layout starting at start, which needs start + 20 bytes in data. It undoes
	 * the negation and the scaling, so a stored -1500 gives x = 1.5. It returns the same sink
	 * after filling it, or null without touching the sink when all three coordinates are zero.
	 */
	public static VertexSink readInto(byte[] data, int start, VertexSink val)
	{
		byte[] fourBytes = new byte[4];
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + k];
		}
		float x = -(float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 4 + k];
		}
		float z = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 8 + k];
		}
		float y = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 12 + k];
		}
		int pointColor = CollectionUtils.bytesToInt(fourBytes);
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 16 + k];
		}
		int pointIndex = CollectionUtils.bytesToInt(fourBytes);
		if (x != 0F || y != 0F || z != 0F)
		{
			val.addPoint(x, y, z);
			val.setColor(pointColor);
			val.setSmoothing(pointIndex);
			return val;
		}
		VertexSink val1 = null;
		return val1;
	}

	/**
	 * Same decoding as readInto, but it appends straight to a PointCloud and adds nothing for a
	 * (0,0,0) record.
	 */
	public static void readTo(byte[] data, int start, PointCloud points)
	{
		byte[] fourBytes = new byte[4];
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + k];
		}
		float x = -(float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 4 + k];
		}
		float z = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 8 + k];
		}
		float y = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 12 + k];
		}
		int pointColor = CollectionUtils.bytesToInt(fourBytes);
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 16 + k];
		}
		int pointIndex = CollectionUtils.bytesToInt(fourBytes);
		if (x != 0F || y != 0F || z != 0F)
		{
			points.add(x, y, z, pointColor, pointIndex);
			return;
		}
	}

	/**
	 * Decodes the 20-byte layout into a PackedPoint built from the position and the color. The
	 * trailing index int is read but not passed on.
	 */
	public static PackedPoint readVertex(byte[] data, int start)
	{
		byte[] fourBytes = new byte[4];
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + k];
		}
		float x = -(float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 4 + k];
		}
		float z = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 8 + k];
		}
		float y = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 12 + k];
		}
		int pointColor = CollectionUtils.bytesToInt(fourBytes);
		for (int k = 0; k < 4; k++)
		{
			fourBytes[k] = data[start + 16 + k];
		}
		CollectionUtils.bytesToInt(fourBytes);
		if (x != 0F || y != 0F || z != 0F)
		{
			PackedPoint val = new PackedPoint(x, y, z, pointColor);
			return val;
		}
		PackedPoint val1 = null;
		return val1;
	}

	/**
	 * Returns null for a null or empty list. The buffer holds formatSize bytes per vertex, but
	 * encodeAt skips (0,0,0) vertices, so the array keeps zero bytes after the last written
	 * record. An unknown format gives a zero-length array.
	 */
	public static byte[] encodeAll(ArrayList<ColoredVertex> vertices, String format, Point3i2 origin, int scale)
	{
		if (vertices == null || vertices.size() == 0)
		{
			byte[] none = null;
			return none;
		}
		byte[] encoded = new byte[formatSize(format) * vertices.size()];
		int offset = 0;
		Iterator<ColoredVertex> it = vertices.iterator();
		while (it.hasNext())
		{
			ColoredVertex vertex = it.next();
			offset = vertex.encodeAt(encoded, format, origin, scale, offset);
		}
		return encoded;
	}

	/**
	 * Streams the 20-byte layout for one point. It returns false without writing anything for
	 * (0,0,0), and IOExceptions from the stream propagate.
	 */
	public static boolean writeTo(OutputStream stream, Point2 point) throws IOException
	{
		PointF3 p = point.getPointF();
		if (p.x == 0F && p.y == 0F && p.z == 0F)
		{
			boolean retVal = false;
			return retVal;
		}
		stream.write(CollectionUtils.intToBytes(-(int)(p.x * 1000F)));
		stream.write(CollectionUtils.intToBytes((int)(p.z * 1000F)));
		stream.write(CollectionUtils.intToBytes((int)(p.y * 1000F)));
		stream.write(CollectionUtils.intToBytes(point.getColor()));
		stream.write(CollectionUtils.intToBytes(point.getIndex()));
		return true;
	}

	/**
	 * Checks for a (0,0,0) point before checking capacity. On either failure nothing is put, so
	 * the buffer position only moves on success, by exactly 20 bytes.
	 */
	public static boolean putInto(ByteBuffer buffer, Point2 point)
	{
		PointF3 p = point.getPointF();
		if (p.x == 0F && p.y == 0F && p.z == 0F)
		{
			boolean retVal = false;
			return retVal;
		}
		if (buffer == null || buffer.remaining() < 20)
		{
			boolean retVal2 = false;
			return retVal2;
		}
		buffer.put(CollectionUtils.intToBytes(-(int)(p.x * 1000F)));
		buffer.put(CollectionUtils.intToBytes((int)(p.z * 1000F)));
		buffer.put(CollectionUtils.intToBytes((int)(p.y * 1000F)));
		buffer.put(CollectionUtils.intToBytes(point.getColor()));
		buffer.put(CollectionUtils.intToBytes(point.getIndex()));
		return true;
	}

	public boolean putTo(ByteBuffer buf)
	{
		boolean flag = putInto(buf, this);
		return flag;
	}

	/**
	 * Writes this vertex into target at offset in the chosen layout and returns the offset just
	 * past what it wrote. A (0,0,0) vertex or an unrecognized format leaves target unchanged and
	 * returns offset as it was, so callers can chain calls, as encodeAll does.
	 */
	public int encodeAt(byte[] target, String format, Point3i2 origin, int scale, int offset)
	{
		if (point.x == 0F && point.y == 0F && point.z == 0F)
		{
			return offset;
		}
		byte[] bytes = null;
		// 11-byte compact layout: position relative to the origin, RGB and a two-byte index. Only
		// this branch catches exceptions; an index error is logged as an error and the offset
		// reached so far is returned.
		if (format.equals(strings[8]))
		{
			try
			{
				// coordinates relative to the origin, scaled to 16 bits each
				float originX = -origin.x;
				float originY = origin.z;
				float originZ = origin.y;
				float dx = -(point.x - originX);
				float dy = point.y - originY;
				float dz = point.z - originZ;
				float sx = (dx * 256 * 256) / scale;
				float sy = (dy * 256 * 256) / scale;
				float sz = (dz * 256 * 256) / scale;
				int ix = (int)sx;
				int iy = (int)sy;
				int iz = (int)sz;
				int hiX = ix / 256;
				// A delta equal to a full scale gives 65536 and a high byte of 256. It is clamped
				// to 255, and the remainder then goes into the low byte.
				if (hiX == 256)
				{
					hiX = 255;
				}
				int loX = ix - 256 * hiX;
				int hiY = iy / 256;
				if (hiY == 256)
				{
					hiY = 255;
				}
				int loY = iy - 256 * hiY;
				int hiZ = iz / 256;
				if (hiZ == 256)
				{
					hiZ = 255;
				}
				int loZ = iz - 256 * hiZ;
				// Each byte is stored minus 128, so 64 becomes -64 and 0 becomes -128. The
				// decoders undo this with (b + 128) & 0xff. The axis order is x, then z, then y.
				bytes = new byte[] {
					(byte)(hiX - 128), (byte)(loX - 128), (byte)(hiZ - 128), (byte)(loZ - 128), (byte)(hiY - 128), (byte)(loY - 128)
				};
				for (int k = 0; k < bytes.length; k++)
				{
					target[offset] = bytes[k];
					offset++;
				}
				int rgb = getColor();
				// Only red, green and blue are stored; the alpha byte of the color is dropped.
				bytes = new byte[] {
					(byte)(((rgb >> 16) & 0xff) - 128), (byte)(((rgb >> 8) & 0xff) - 128), (byte)((rgb & 0xff) - 128)
				};
				for (int k = 0; k < bytes.length; k++)
				{
					target[offset] = bytes[k];
					offset++;
				}
				// Splits the index into two bytes, which holds values 0 to 65535 unchanged; for
				// example, 300 gives 1 and 44.
				int hiIndex = index / 256;
				int loIndex = index - 256 * hiIndex;
				bytes = new byte[] {
					(byte)(hiIndex - 128), (byte)(loIndex - 128)
				};
				for (int k = 0; k < bytes.length; k++)
				{
					target[offset] = bytes[k];
					offset++;
				}
			}
			catch (ArrayIndexOutOfBoundsException aioobe2)
			{
				Log.LOGGER.error(Log.describe(aioobe2));
			}
			catch (Exception e)
			{
				Log.LOGGER.debug(Log.describe(e));
			}
			return offset;
		}
		// 20-byte layout, the same byte order as toBytes and writeTo.
		if (format.equals(strings[11]))
		{
			bytes = CollectionUtils.intToBytes(-(int)(point.x * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes((int)(point.z * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes((int)(point.y * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes(getColor());
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes(index);
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			return offset;
		}
		if (format.equals(strings[10]))
		{
			bytes = CollectionUtils.intToBytes(-(int)(point.x * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes((int)(point.z * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes((int)(point.y * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes(getColor());
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes(index);
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			return offset;
		}
		// 16-byte layout: the three thousandths ints and the full color, without the index.
		if (format.equals(strings[5]))
		{
			bytes = CollectionUtils.intToBytes(-(int)(point.x * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes((int)(point.z * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes((int)(point.y * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes(getColor());
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			return offset;
		}
		// 9-byte layout: the compact position and RGB, without the index.
		if (format.equals(strings[0]))
		{
			float originX = -origin.x;
			float originY = origin.z;
			float originZ = origin.y;
			float dx = -(point.x - originX);
			float dy = point.y - originY;
			float dz = point.z - originZ;
			float sx = (dx * 256 * 256) / scale;
			float sy = (dy * 256 * 256) / scale;
			float sz = (dz * 256 * 256) / scale;
			int ix = (int)sx;
			int iy = (int)sy;
			int iz = (int)sz;
			int hiX = ix / 256;
			if (hiX == 256)
			{
				hiX = 255;
			}
			int loX = ix - 256 * hiX;
			int hiY = iy / 256;
			if (hiY == 256)
			{
				hiY = 255;
			}
			int loY = iy - 256 * hiY;
			int hiZ = iz / 256;
			if (hiZ == 256)
			{
				hiZ = 255;
			}
			int loZ = iz - 256 * hiZ;
			bytes = new byte[] {
				(byte)(hiX - 128), (byte)(loX - 128), (byte)(hiZ - 128), (byte)(loZ - 128), (byte)(hiY - 128), (byte)(loY - 128)
			};
			for (int k = 0; k < bytes.length; k++)
			{
				target[offset] = bytes[k];
				offset++;
			}
			int rgb = getColor();
			bytes = new byte[] {
				(byte)(((rgb >> 16) & 0xff) - 128), (byte)(((rgb >> 8) & 0xff) - 128), (byte)((rgb & 0xff) - 128)
			};
			for (int k = 0; k < bytes.length; k++)
			{
				target[offset] = bytes[k];
				offset++;
			}
			return offset;
		}

		// 13-byte layout: the three thousandths ints and one gray byte from ColorUtil.level,
		// shifted by -128.
		if (format.equals(strings[3]))
		{
			bytes = CollectionUtils.intToBytes(-(int)(point.x * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes((int)(point.z * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			bytes = CollectionUtils.intToBytes((int)(point.y * 1000F));
			for (int k = 0; k < 4; k++)
			{
				target[offset + k] = bytes[k];
			}
			offset += 4;
			int rgb = getColor();
			target[offset] = (byte)(ColorUtil.level((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff) - 128);
			offset++;
			return offset;
		}

		// Any format not handled above returns offset unchanged here. The final branch is the
		// 7-byte layout: compact position plus one gray byte.
		if (!format.equals(strings[7]))
		{
			return offset;
		}

		float originX = -origin.x;
		float originY = origin.z;
		float originZ = origin.y;
		float dx = -(point.x - originX);
		float dy = point.y - originY;
		float dz = point.z - originZ;
		float sx = (dx * 256 * 256) / scale;
		float sy = (dy * 256 * 256) / scale;
		float sz = (dz * 256 * 256) / scale;
		int ix = (int)sx;
		int iy = (int)sy;
		int iz = (int)sz;
		int hiX = ix / 256;
		if (hiX == 256)
		{
			hiX = 255;
		}
		int loX = ix - 256 * hiX;
		int hiY = iy / 256;
		if (hiY == 256)
		{
			hiY = 255;
		}
		int loY = iy - 256 * hiY;
		int hiZ = iz / 256;
		if (hiZ == 256)
		{
			hiZ = 255;
		}
		int loZ = iz - 256 * hiZ;
		bytes = new byte[] {
			(byte)(hiX - 128), (byte)(loX - 128), (byte)(hiZ - 128), (byte)(loZ - 128), (byte)(hiY - 128), (byte)(loY - 128)
		};
		for (int k = 0; k < bytes.length; k++)
		{
			target[offset] = bytes[k];
			offset++;
		}
		int rgb = getColor();
		target[offset] = (byte)(ColorUtil.level((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff) - 128);
		return offset + 1;
	}

	/**
	 * n must be nonzero, and only the format in string table slot 10 is accepted. The buffer is
	 * duplicated, so the iterator moves its own position and the caller's stays put, although both
	 * share content. n2 is passed as the total byte span of n records.
	 */
	public static Iterator<Point2> iterate(int n, ByteBuffer buffer, String s)
	{
		if (n == 0)
		{
			throw new IllegalArgumentException(strings[13]);
		}
		if (!strings[10].equals(s))
		{
			throw new UnsupportedOperationException(strings[6]);
		}
		ColoredVertex vertex = new ColoredVertex();
		int n1 = formatSize(s);
		int n2 = n * n1;
		byte[] block = new byte[n1];
		ByteBuffer buffer1 = buffer.duplicate();
		return new ByteBlockIterator(buffer1, block, n1, vertex, n, n2);
	}

	/**
	 * Returns null when decodeInto reports no record left; a consumed (0,0,0) record still returns
	 * an untouched default vertex.
	 */
	public static ColoredVertex decodeAt(byte[] data, String s, Point3i2 origin, int scale, int step, int[] position)
	{
		ColoredVertex vertex = new ColoredVertex();
		if (!decodeInto(data, s, origin, scale, step, position, vertex))
		{
			ColoredVertex ret = null;
			return ret;
		}
		return vertex;
	}

	/**
	 * position[0] is an in-out cursor. Records whose index q / recordSize, counted from data[0],
	 * is not a multiple of step are skipped, and the cursor still advances past them. For example,
	 * with a stride of 20, step 3 and cursor 20, the records at 20 and 40 are skipped and the one
	 * at 60 is read, leaving the cursor at 80. step must be nonzero and the format size positive,
	 * or the division throws ArithmeticException.
	 */
	public static boolean decodeInto(byte[] data, String s, Point3i2 origin, int scale, int step, int[] position, VertexSink sink)
	{
		int recordSize = formatSize(s);
		// Returns false when even one record no longer fits past the cursor; the loops below also
		// return false once q passes the end of data.
		if (position[0] + recordSize > data.length)
		{
			boolean retVal = false;
			return retVal;
		}
		byte[] fourBytes = new byte[4];
		int start = position[0];
		float f = 0.0F;
		float f1 = 0.0F;
		float f2 = 0.0F;
		float f3 = 0.0F;
		int defaultIndex = 0;
		if (s.equals(strings[4]))
		{
			float originX = -origin.x;
			float originY = origin.z;
			float originZ = origin.y;
			for (int q = start; ; q += recordSize)
			{
				if (q >= data.length)
				{
					boolean retVal1 = false;
					return retVal1;
				}
				if ((q / recordSize) % step == 0)
				{
					// Rebuilds each 16-bit axis from its two shifted bytes; for example, -64 and
					// -128 give 64 and 0, which is 16384. With scale 10 this gives 16384 * 10 /
					// 65536 = 2.5 units from the origin.
					int x = (((data[q] + 128) & 0xff) << 8) | ((data[q + 1] + 128) & 0xff);
					int z = (((data[q + 2] + 128) & 0xff) << 8) | ((data[q + 3] + 128) & 0xff);
					int y = (((data[q + 4] + 128) & 0xff) << 8) | ((data[q + 5] + 128) & 0xff);
					float rgb = (((data[q + 6] + 128) & 0xff) << 16) | (((data[q + 7] + 128) & 0xff) << 8) | ((data[q + 8] + 128) & 0xff);
					int pointIndex = (((data[q + 9] + 128) & 0xff) << 8) | ((data[q + 10] + 128) & 0xff);
					// A record with all-zero axes is consumed and reported as true, but the sink
					// is left untouched.
					if (x != 0 || y != 0 || z != 0)
					{
						sink.addPoint(originX - (float)x * scale / 65536F, originY + (float)y * scale / 65536F, originZ + (float)z * scale / 65536F);
						sink.setColor((int)rgb);
						sink.setSmoothing(pointIndex);
					}
					position[0] += recordSize;
					return true;
				}
				position[0] += recordSize;
			}

		}

		if (s.equals(strings[1]))
		{
			float originX = -origin.x;
			float originY = origin.z;
			float originZ = origin.y;
			for (int q = start; ; q += recordSize)
			{
				if (q >= data.length)
				{
					boolean retVal2 = false;
					return retVal2;
				}
				if ((q / recordSize) % step == 0)
				{
					int x = (((data[q] + 128) & 0xff) << 8) | ((data[q + 1] + 128) & 0xff);
					int z = (((data[q + 2] + 128) & 0xff) << 8) | ((data[q + 3] + 128) & 0xff);
					int y = (((data[q + 4] + 128) & 0xff) << 8) | ((data[q + 5] + 128) & 0xff);
					float rgb = (((data[q + 6] + 128) & 0xff) << 16) | (((data[q + 7] + 128) & 0xff) << 8) | ((data[q + 8] + 128) & 0xff);
					if (x != 0 || y != 0 || z != 0)
					{
						sink.addPoint(originX - (float)x * scale / 65536F, originY + (float)y * scale / 65536F, originZ + (float)z * scale / 65536F);
						sink.setColor((int)rgb);
						sink.setSmoothing(defaultIndex);
					}
					position[0] += recordSize;
					return true;
				}
				position[0] += recordSize;
			}

		}

		if (s.equals(strings[2]))
		{
			for (int q = start; ; q += recordSize)
			{
				if (q >= data.length)
				{
					boolean retVal3 = false;
					return retVal3;
				}
				if ((q / recordSize) % step == 0)
				{
					for (int k = 0; k < 4; k++)
					{
						fourBytes[k] = data[q + k];
					}
					float x = -(float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
					for (int k = 0; k < 4; k++)
					{
						fourBytes[k] = data[q + 4 + k];
					}
					float z = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
					for (int k = 0; k < 4; k++)
					{
						fourBytes[k] = data[q + 8 + k];
					}
					float y = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
					for (int k = 0; k < 4; k++)
					{
						fourBytes[k] = data[q + 12 + k];
					}
					float rgb = CollectionUtils.bytesToInt(fourBytes);
					position[0] += recordSize;
					if (x == 0F && y == 0F && z == 0F)
					{
						return true;
					}
					sink.addPoint(x, y, z);
					sink.setColor((int)rgb);
					sink.setSmoothing(defaultIndex);
					return true;
				}
				position[0] += recordSize;
			}

		}

		if (s.equals(strings[14]))
		{
			float originX = -origin.x;
			float originY = origin.z;
			float originZ = origin.y;
			for (int q = start; ; q += recordSize)
			{
				if (q >= data.length)
				{
					boolean retVal4 = false;
					return retVal4;
				}
				if ((q / recordSize) % step == 0)
				{
					int x = (((data[q] + 128) & 0xff) << 8) | ((data[q + 1] + 128) & 0xff);
					int z = (((data[q + 2] + 128) & 0xff) << 8) | ((data[q + 3] + 128) & 0xff);
					int y = (((data[q + 4] + 128) & 0xff) << 8) | ((data[q + 5] + 128) & 0xff);
					// Rebuilds the gray byte and repeats it into red, green and blue, so the
					// decoded color is gray with alpha 0.
					byte gray = (byte)(data[q + 6] + 128);
					float rgb = ((gray & 0xff) << 16) | ((gray & 0xff) << 8) | (gray & 0xff);
					if (x != 0 || y != 0 || z != 0)
					{
						sink.addPoint(originX - (float)x * scale / 65536F, originY + (float)y * scale / 65536F, originZ + (float)z * scale / 65536F);
						sink.setColor((int)rgb);
						sink.setSmoothing(defaultIndex);
					}
					position[0] += recordSize;
					return true;
				}
				position[0] += recordSize;
			}

		}

		if (s.equals(strings[12]))
		{
			for (int q = start; ; q += recordSize)
			{
				if (q >= data.length)
				{
					boolean retVal5 = false;
					return retVal5;
				}
				if ((q / recordSize) % step == 0)
				{
					for (int k = 0; k < 4; k++)
					{
						fourBytes[k] = data[q + k];
					}
					float x = -(float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
					for (int k = 0; k < 4; k++)
					{
						fourBytes[k] = data[q + 4 + k];
					}
					float z = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
					for (int k = 0; k < 4; k++)
					{
						fourBytes[k] = data[q + 8 + k];
					}
					float y = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
					byte gray = (byte)(data[q + 12] + 128);
					float rgb = ((gray & 0xff) << 16) | ((gray & 0xff) << 8) | (gray & 0xff);
					if (x != 0F || y != 0F || z != 0F)
					{
						sink.addPoint(x, y, z);
						sink.setColor((int)rgb);
						sink.setSmoothing(defaultIndex);
					}
					position[0] += recordSize;
					return true;
				}
				position[0] += recordSize;
			}

		}

		// Any other format falls through to the 20-byte layout. The color is masked to its low 24
		// bits, so alpha is dropped on read even though the writers store it.
		for (int q = start; ; q += recordSize)
		{
			if (q >= data.length)
			{
				boolean retVal6 = false;
				return retVal6;
			}
			if ((q / recordSize) % step == 0)
			{
				for (int k = 0; k < 4; k++)
				{
					fourBytes[k] = data[q + k];
				}
				float x = -(float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
				for (int k = 0; k < 4; k++)
				{
					fourBytes[k] = data[q + 4 + k];
				}
				float z = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
				for (int k = 0; k < 4; k++)
				{
					fourBytes[k] = data[q + 8 + k];
				}
				float y = (float)CollectionUtils.bytesToInt(fourBytes) / 1000F;
				for (int k = 0; k < 4; k++)
				{
					fourBytes[k] = data[q + 12 + k];
				}
				// Routing the int through float can round colors above 2^24, but the mask keeps
				// the value within 24 bits, which float represents exactly.
				float rgb = CollectionUtils.bytesToInt(fourBytes) & 16777215;
				for (int k = 0; k < 4; k++)
				{
					fourBytes[k] = data[q + 16 + k];
				}
				int pointIndex = CollectionUtils.bytesToInt(fourBytes);
				if (x != 0F || y != 0F || z != 0F)
				{
					sink.addPoint(x, y, z);
					sink.setColor((int)rgb);
					sink.setSmoothing(pointIndex);
				}
				position[0] += recordSize;
				return true;
			}
			position[0] += recordSize;
		}
	}

	/**
	 * Uses the same cursor and stepping rules as decodeInto, with n as the record size and n1 as
	 * the step, but copies the raw n bytes of the chosen record into arrayTarget.
	 */
	public static boolean copyBlock(byte[] arraySource, int n, int n1, byte[] arrayTarget, int[] position)
	{
		if (position[0] + n > arraySource.length)
		{
			boolean retVal = false;
			return retVal;
		}
		for (int q = position[0]; ; q += n)
		{
			if (q >= arraySource.length)
			{
				boolean retVal1 = false;
				return retVal1;
			}
			if ((q / n) % n1 == 0)
			{
				for (int k = 0; k < n; k++)
				{
					arrayTarget[k] = arraySource[q + k];
				}
				position[0] += n;
				return true;
			}
			position[0] += n;
		}
	}

	/**
	 * Maps a width from 0 to 1 onto the alpha byte with truncation; for example, 0.5 gives 127.
	 */
	@Override
	public void setLineWidth(float f1)
	{
		setOpacity((int)(f1 * 255F));
	}

	/**
	 * Replaces only the alpha channel through ColorUtil.withChannel and leaves red, green and blue
	 * as they were.
	 */
	@Override
	public void setOpacity(int n)
	{
		color = ColorUtil.withChannel(color, ColorChannel.ALPHA, n);
	}

	@Override
	public long getLong(int i)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public long[] getLongs()
	{
		long[] cpy = zeroLongs;
		return cpy;
	}

	@Override
	public void setPointSize(float f1)
	{
	}

	@Override
	public int getFlags()
	{
		int ret = 0;
		return ret;
	}

	@Override
	public void setPrimitiveType(int i)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDashArray(long[] dataA)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDashOffset(long l, int j)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public PointQuality getFormat()
	{
		PointQuality ret = PointQuality.STANDARD;
		return ret;
	}

	@Override
	public void setQuality(PointQuality appearance)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Builds an independent copy and then transforms only the copy's point in place, so this
	 * vertex stays unchanged.
	 */
	@Override
	public Point2 copyTransformB()
	{
		ColoredVertex v = new ColoredVertex();
		v.addPointStyled(getFloatX(), getFloatY(), getFloatZ(), getColor(), getIndex());
		TransformUtils.transformBack(v.point);
		return v;
	}

	/**
	 * Same as copyTransformB, but applies TransformUtils.transformForward to the copy's point.
	 */
	@Override
	public Point2 copyTransformA()
	{
		ColoredVertex v = new ColoredVertex();
		v.addPointStyled(getFloatX(), getFloatY(), getFloatZ(), getColor(), getIndex());
		TransformUtils.transformForward(v.point);
		return v;
	}
}
