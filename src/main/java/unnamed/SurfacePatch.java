package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.math.PointD3;
import app.math.Vec3d;

public class SurfacePatch
{
	public double u;
	public double v;
	public double radius;
	public Optimizer parent;
	// indices into the point list given to resolveVertices
	public List<Integer> indices;
	public Object userData;
	private ExportProfile frame;
	public List<Point2> vertices;

	public double originX;
	// distance to the point the patch was last found nearest to (see SphereCluster.nearestTo)
	public double distance;

	private static final String[] strings;

	static
	{
		String[] output = new String[12];
		java.util.Arrays.fill( output, "" );
		int count = unpackStrings( "", '\u0004', 23, output, 0 );
		unpackStrings( "", '\u0004', 66, output, count );
		strings = output;
	}

	// each entry is preceded by its length; the first length is passed in
	private static int unpackStrings(String packed, int firstLength, int key, String[] output, int start)
	{
		if (packed.isEmpty())
		{
			return start;
		}
		int[] mask = { 44, 121, 115, 94, 3, 44, 47 };
		int count = start;
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring( pos, pos + length ).toCharArray();
			int k = 0;
			do
			{
				chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
				k++;
			}
			while (k < chars.length);
			output[count++] = new String( chars ).intern();
			pos += length;
			if (pos >= packed.length())
			{
				return count;
			}
			length = packed.charAt( pos );
			pos++;
		}
	}

	public ExportProfile getFrame()
	{
		return frame;
	}

	public void setFrame(ExportProfile f)
	{
		frame = f;
	}

	/** The point of the axis the patch's circle is fitted around: its centre, in world coordinates. */
	public Vec3d getAxis()
	{
		return new Vec3d( getX(), getY(), getZ() );
	}

	public double getX()
	{
		if (frame == null)
		{
			return u;
		}
		return frame.toWorldX( u, v, 0.0 );
	}

	public double getY()
	{
		if (frame == null)
		{
			return v;
		}
		return frame.toWorldY( u, v, 0.0 );
	}

	public double getZ()
	{
		if (frame == null)
		{
			return 0.0;
		}
		return frame.toWorldZ( u, v, 0.0 );
	}

	public PointD3 getPosition()
	{
		return new PointD3( getX(), getY(), getZ() );
	}

	public void resolveVertices(List<Point2> pool)
	{
		String parallel = SolverBase.getPrefix();
		vertices = new ArrayList<Point2>();
		Iterator<Integer> iter = indices.iterator();
		// without a prefix the first index is taken before hasNext is checked
		boolean unchecked = parallel == null;
		while (unchecked || iter.hasNext())
		{
			unchecked = false;
			Integer idx = iter.next();
			vertices.add( pool.get( idx.intValue() ) );
		}
	}

	@Override public String toString()
	{
		Locale locale = Locale.US;
		String rPart = String.format( locale, strings[2], radius );
		String uPart = String.format( Locale.US, strings[11], u );
		String vPart = String.format( Locale.US, strings[11], v );
		String xPart = String.format( Locale.US, strings[11], getX() );
		String yPart = String.format( Locale.US, strings[11], getY() );
		String zPart = String.format( Locale.US, strings[11], getZ() );
		String framePart = strings[3];
		if (frame != null)
		{
			Vec3d axisVec = frame.getAxis();
			String xAxis = String.format( Locale.US, strings[11], axisVec.x );
			String yAxis = String.format( Locale.US, strings[11], axisVec.y );
			String zAxis = String.format( Locale.US, strings[11], axisVec.z );
			framePart = strings[0] + xAxis + " " + yAxis + " " + zAxis;
		}
		String scorePart = strings[9];
		if (parent != null)
		{
			Optimizer opt = parent;
			String sPart = String.format( Locale.US, strings[10], opt.getScore() );
			scorePart = strings[4] + sPart;
		}
		String a1 = strings[7] + rPart + strings[8] + uPart + " " + vPart + strings[6] + xPart;
		String a2 = a1 + " " + yPart;
		String a3 = a2 + " " + zPart + strings[1] + framePart;
		String out = a3 + strings[5] + scorePart;

		return out;
	}
}
