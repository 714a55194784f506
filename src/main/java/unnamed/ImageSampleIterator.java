/*
 * Walks a rectangle of pixels in an item's depth image and turns each pixel into one point record,
 * taking color and alpha from companion color and mask images. It also adds an index from a
 * separate depth PNG and a texture index from a normal PNG when those files sit beside the item's
 * file. The constructor opens every image, works out a scale factor per image and fixes the bounds
 * and scan order. Each call to next reads the current pixel, moves the cursor, then refills one
 * shared buffer and returns it, so results must be used before the following call.
 */
package unnamed;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;
import app.math.Vec3f;
import app.image.PointQuality;
import app.image.Bitmap;
import app.image.ImageSource;
import app.image.Listener;

import org.jetbrains.annotations.Nullable;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * Iterates over the pixels of an item's depth image and fills a single
 * point record per pixel, optionally combined with color, mask, depth
 * and normal images stored next to the item's file.
 */
public final class ImageSampleIterator implements Iterator<Point2>
{
	private final static boolean useAlphaChannel = true;
	private final static boolean useDepthChannel = true;
	private final static boolean useDebugOutput = false;
	
	/**
	 * Pixel rectangle being walked; column and row are offsets inside it, so the image coordinate
	 * is bounds.x + column, bounds.y + row.
	 */
	private final Rectangle bounds;
	private final double colorScale;
	private final double depthScale;
	private final double maskScale;
	private final double normalScale;
	private final Vec3f helper = new Vec3f();
	private final Vec3d scratch = new Vec3d();
	/**
	 * Reused for every pixel; sampleInto writes the sampled position here, and skipped pixels
	 * reset it to the origin.
	 */
	private final PointD3 sample = new PointD3();
	private final Acceptor context;
	private int column = 0;
	private BufferedImage colorMap;
	private BufferedImage depthMap;
	private Range2 filter;
	private final int level;
	private BufferedImage maskMap;
	private BufferedImage normalMap;
	/**
	 * The same object is returned by every call to next, which reconfigures it for the current
	 * pixel.
	 */
	private final VertexSink pixelBuffer = new LineCursor();
	private int row = 0;
	private final Matrix4Store sampler;
	@Nullable
	private Bitmap source;
	/**
	 * Only the initial value; the constructor always replaces it from the flags.
	 */
	private boolean scanByRow = true;
	private boolean skipMissing;
	
	private final static String[] decodedStrings;
	static
	{
		String[] a = new String[7];
		int count = 0;
		String s = "";
		int n = s.length();
		int blockSize = 4;
		int i = -1;
		java.util.Arrays.fill(a, "");
		decode:
		while (true)
		{
			if (s.length() == 0) { decodedStrings = a; break; }
			int key = 107;
			String t = s.substring(++i, i + blockSize);
			int k = -1;
			while (true)
			{
				char[] x2 = t.toCharArray();
				int ix = 0;
				do
				{
					int mask;
					switch (ix % 7)
					{
					case 0:
						mask = 109;
						break;
					case 1:
						mask = 123;
						break;
					case 2:
						mask = 54;
						break;
					case 3:
						mask = 125;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 59;
						break;
					default:
						mask = 59;
					}
					x2[ix] = (char) (x2[ix] ^ (key ^ mask));
					ix++;
				}
				while (ix < x2.length);
				
				t = (new String(x2)).intern();
				
				switch (k)
				{
				case 0:
					a[count++] = t;
					if ((i += blockSize) < n)
					{
						blockSize = s.charAt(i);
						break;
					}
					decodedStrings = a;
					break decode;
				default:
					a[count++] = t;
					if ((i += blockSize) < n)
					{
						blockSize = s.charAt(i);
						continue decode;
					}
					s = "";
					n = s.length();
					blockSize = 4;
					i = -1;
					break;
				}
				key = 66;
				t = s.substring(++i, i + blockSize);
				k = 0;
			}
		}
	}

	/**
	 * Opens the depth source and its color and mask companions, choosing the original or the Z
	 * variants. It then looks for optional depth and normal PNGs next to the item's file and
	 * derives scale factors and scan bounds. The flags decide whether to use the item transform,
	 * the scan order and the handling of rejected pixels.
	 */
	public ImageSampleIterator(Item2 item, Rectangle region, Acceptor context, int level, Range2 filter, boolean original, int flags)
	{
		Listener listener = Listener.attach(this);
		
		FileHandler handler = item.getFileHandler();
		
		// An item with no file handler cannot be read, so construction fails with the item's name
		// in the message.
		if (handler == null)
			throw new IllegalArgumentException(decodedStrings[6] + item.getName());
		
		ImageSource colorSource;
		ImageSource maskSource;
		
		if (original)
		{
			this.source = handler.open(ImageFormat2.DEPTH_ORIG, listener, true);
			colorSource = handler.openFormat(handler.getFormat(ImageFormat2.COLOR_ORIG));
			maskSource = handler.openFormat(handler.getFormat(ImageFormat2.GRAY_ORIG));
		}
		else
		{
			this.source = handler.open(ImageFormat2.DEPTH_Z, listener, true);
			colorSource = handler.loadImage(ImageFormat2.COLOR_Z);
			maskSource = handler.loadImage(ImageFormat2.GRAY_Z);
		}
		
		this.colorMap = colorSource.toBufferedImage();
		this.maskMap = maskSource.toBufferedImage();
		
		String basePath = item.getFolder().resolve(handler.getDirName()).resolve(handler.getFileName()).toString();
		
		if (basePath.endsWith(decodedStrings[5]))
			basePath = basePath.substring(0, basePath.length() - decodedStrings[0].length());
		
		File file = Paths.get(basePath + decodedStrings[3] + ImageFormat.PNG.extension())
						 .toFile();
		
		if (file.exists())
			this.depthMap = ColorUtil.read(file);
		
		// Maps source x/y onto the companion image by matching last pixels. For example, a source
		// 1001 wide and a depth map 501 wide give 500/1000 = 0.5, so pixel 300 reads companion
		// pixel 150. The scale stays 0.0 when the file is absent.
		this.depthScale
				= (this.depthMap == null)
				? 0.0
					: (double) (this.depthMap.getWidth() - 1)
					/ (this.source.getWidth() - 1);
		
		basePath = item.getFolder().resolve(handler.getDirName()).resolve(handler.getFileName()).toString();
		
		if (basePath.endsWith(decodedStrings[0]))
			basePath = basePath.substring(0, basePath.length() - decodedStrings[0].length());
		
		file = Paths.get(basePath + decodedStrings[4] + ImageFormat.PNG.extension())
					.toFile();
		
		if (file.exists())
			this.normalMap = ColorUtil.read(file);
		
		this.normalScale
				= (this.normalMap == null)
				? 0.0
					: (double) (this.normalMap.getWidth() - 1)
					/ (this.source.getWidth() - 1);
		
		this.pixelBuffer.setDashArray(new long[0]);
		
		this.colorScale
				= (this.colorMap == null)
				? 0.0
					: (double) (this.colorMap.getWidth() - 1)
					/ (this.source.getWidth() - 1);
		
		this.maskScale 
				= (this.maskMap == null) 
				? 0.0 
					: (double)(this.maskMap.getWidth() - 1) / (this.source.getWidth() - 1);
		
		// Without a region the whole width is used. The height is the handler's computed height,
		// clamped to the real image height with a warning when the handler asks for more rows.
		if (region == null)
		{
			int height = this.source.getHeight();
			int computedHeight = handler.computeHeight(height);
			
			// fall back to the image height when the handler reports more rows than the image has
			if (computedHeight > height)
			{
				String prefix = decodedStrings[2];
				String name = item.getName();
				String suffix = decodedStrings[1];
				
				Log.LOGGER.warn(prefix + name + suffix);
				
				this.bounds
						= new Rectangle(0, 0, this.source.getWidth(), height);
			}
			else
			{
				this.bounds
						= new Rectangle(0, 0, this.source.getWidth(), computedHeight);
			}
		}
		else
		{
			this.bounds = region;
		}
		
		// A flag counts as set only when all of its bits are present in flags. Without
		// FLAG_SAMPLER the sampler is null and is passed on that way.
		if ((flags & Tile.FLAG_SAMPLER) == Tile.FLAG_SAMPLER)
			this.sampler = item.getTransform();
		else
			this.sampler = null;
		
		boolean row = (flags & Tile.FLAG_SCAN_BY_ROW) == Tile.FLAG_SCAN_BY_ROW;
		
		this.scanByRow = row;
		
		this.skipMissing = (flags & Tile.FLAG_SKIP_MISSING) == Tile.FLAG_SKIP_MISSING;
		
		this.context = context;
		this.level = level;
		this.filter = filter;
	}

	@Override
	public Point2 next()
	{
		// The coordinates are captured before advanceCursor moves on, so this call processes the
		// pixel the cursor pointed at on entry.
		int x = this.bounds.x + this.column;
		int y = this.bounds.y + this.row;
		
		int level = this.level;
		
		this.advanceCursor();
		
		double depth = this.source.depthAt(x, y);
		
		PointQuality appearance = this.source.appearanceAt(x, y);
		
		// The && short-circuits, so sampleInto is only attempted for depths inside the filter
		// range.
		if (this.filter.contains(depth) && this.source.sampleInto(this.sampler, x, y, this.context, this.sample))
		{
			// sample taken from the depth image
		}
		else if (!this.skipMissing)
		{
			// Rejected pixels yield null unless FLAG_SKIP_MISSING is set. In that case the cursor
			// has already moved past them.
			return null;
		}
		else
		{
			// With skipMissing, a rejected pixel still produces a record: origin position, level
			// -1 and NOPOINT quality.
			this.sample.set(0.0F, 0.0F, 0.0F);
			level = -1;
			appearance = PointQuality.NOPOINT;
		}

		try
    	{
    		int alpha = 0;
    		
    		if (this.maskMap != null)
    		{
    			int sample = this.maskMap.getRGB((int) Math.round(x * this.maskScale), (int) Math.round(y * this.maskScale));
    			// getRGB returns packed ARGB, so the low byte taken here is the mask's blue
    			// channel.
    			alpha = sample & 0xff;
    		}
    		
    		int color;
    		
    		if (this.colorMap == null)
    			color = alpha << 24 | alpha << 16 | alpha << 8 | alpha;
    		else
    		{
    			color = ColorUtil.blendChannel(this.colorMap.getRGB((int) Math.round(x * this.colorScale), (int) Math.round(y * this.colorScale)),
    							   ColorChannel.ALPHA,
    							   alpha);
    		}
    		
    		this.pixelBuffer.setPrimitiveType(0);
    		
    		if (this.depthMap != null)
    		{
				int pointIndex = PointFactory.samplePoint(this.depthMap, this.sampler, 
								  (int) Math.round(x * this.depthScale), 
								  (int) Math.round(y * this.depthScale), 
								  this.scratch, 
								  SampleType.INT);
				
				// A result of -1 means the depth image gave no point here, so no extra record is
				// added.
				if (pointIndex != -1)
				{
					this.pixelBuffer.addRecord(PointFactory.point(this.scratch.x, this.scratch.y, this.scratch.z, pointIndex));
				}
    		}
    		
    		// The offset is reset for every pixel, so a texture index from an earlier pixel never
    		// carries over when the normal map is missing.
    		this.pixelBuffer.setDashOffset(0L, 0);
    		
    		if (this.normalMap != null)
    		{
    			int textureIndex = ColorUtil.getChannel(this.normalMap.getRGB((int) Math.round(x * this.normalScale), (int) Math.round(y * this.normalScale)), ColorChannel.ALPHA);
    			
    			this.pixelBuffer.setDashOffset(textureIndex, 0);
    		}
    		
    		this.pixelBuffer.addPointTextured((float) this.sample.x, (float) this.sample.y, (float) this.sample.z, color, level, appearance);
		}
    	catch (Exception e)
		{
			// Failures while building the record are logged only; the buffer is still returned in
			// whatever state it reached.
			Log.LOGGER.error(Log.describe(e));
		}
		
		// After the last pixel the mask, color and depth source images are dropped; the depth and
		// normal maps are kept.
		if (!this.hasNext())
		{
			this.maskMap = null;
			this.colorMap = null;
			
			this.source = null;
		}
		
		return this.pixelBuffer;
	}

	/**
	 * Moves to the next pixel; when scanByRow is set the row advances first
	 * and wraps into the next column, otherwise the column advances first.
	 */
	private void advanceCursor()
	{
		// With width 3, height 2 and row-first order the visits go (col 0,row 0), (0,1), (1,0),
		// (1,1), (2,0), (2,1), after which column equals 3 and hasNext turns false.
		if (this.scanByRow)
		{
			if (++this.row < this.bounds.height)
				return;
			
			this.row = 0;
			this.column++;
		}
		else
		{
			if (++this.column < this.bounds.width)
				return;
			
			this.column = 0;
			this.row++;
		}
	}

	public long getPixelCount()
	{
		// The long cast keeps large rectangles from overflowing int, e.g. 50000 × 50000 = 2.5
		// billion.
		return (long) this.bounds.width * this.bounds.height;
	}

	@Override
	public boolean hasNext()
	{
		// Both checks are needed because either index can run past its end, depending on the scan
		// order.
		return this.row < this.bounds.height && this.column < this.bounds.width;
	}
	
}
