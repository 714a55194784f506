package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.image.ColorProfile;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FilenameUtils;

public class TileRenderer
{

	private static int margin;
	private static int padding;
	private static int tileSize;
	private static int tileBase;
	private String nameSuffix;

	@Nullable
	private Buffers source;

	private int processed = 0;

	public int rowCount = -1;

	public boolean hasBorder = true;

	public boolean saveTiles = false;

	public int maxSize = 4096;

	float percent;


	Item2 document;



	@NotNull
	private Path dir;

	public PointD3 getOrigin()
	{
		return origin;
	}

	public void setOrigin(PointD3 origin)
	{
		this.origin = origin;
	}

	private double getAngle()
	{
		return angle;
	}

	public Path getOutputDir()
	{
		return dir.resolve(getFileName());
	}

	public Path getOutputFile()
	{
		return getOutputDir().resolve(ExportUtils.FileNames.toFileName(getFileName(), true));
	}

	@NotNull
	private File file;
	private int pageNumber;
	@NotNull
	private String fileName;
	public ColorMode options;
	private String prefix;
	public String title;
	public String author;
	public int rotation;
	public String description;
	public Date date;
	private int orientation;
	private int zoom;
	private int alpha;
	public int widthLimit;
	private double angle;
	private PointD3 origin;
	private Vec3d xAxis;
	private Vec3d yAxis;
	private Vec3d zAxis;
	public int minSize;
	@NotNull
	private ParserContext reporter;
	private static String[] keyStore;
	private static final String[] strings;

	/**
	 * No args parameters constructor
	 *
	 */
	protected TileRenderer()
	{
        this.nameSuffix = strings[10];
        this.title = "";
        this.author = "";
        this.rotation = 0;
        this.description = "";
        this.date = new Date();
        this.orientation = 0;
        this.zoom = 1;
        this.alpha = 255;
        this.widthLimit = 35000;
        this.angle = -1.25;
        this.origin = new PointD3(0.0, 0.0, 0.0);
        this.xAxis = new Vec3d(1.0, 0.0, 0.0);
        this.yAxis = new Vec3d(0.0, 1.0, 0.0);
        this.zAxis = new Vec3d(0.0, 0.0, 1.0);
        this.minSize = 5000;
        this.reporter = NullReporter.INSTANCE;
	}

	public TileRenderer(int pageNumber,
	                    @NotNull String fileName,
	                    @NotNull ColorMode options,
	                    @NotNull File file,
	                    @NotNull Path dir)
	{
        this.nameSuffix = strings[0];
        this.title = "";
        this.author = "";
        this.rotation = 0;
        this.description = "";
        this.date = new Date();
        this.orientation = 0;
        this.zoom = 1;
        this.alpha = 255;
        this.widthLimit = 35000;
        this.angle = -1.25;
        this.origin = new PointD3(0.0, 0.0, 0.0);
        this.xAxis = new Vec3d(1.0, 0.0, 0.0);
        this.yAxis = new Vec3d(0.0, 1.0, 0.0);
        this.zAxis = new Vec3d(0.0, 0.0, 1.0);
        this.minSize = 5000;
        this.reporter = NullReporter.INSTANCE;
        this.pageNumber = pageNumber;
        this.fileName = Objects.requireNonNull(fileName);
        this.file = Objects.requireNonNull(file);
        this.dir = Objects.requireNonNull(dir);
        this.options = Objects.requireNonNull(options);

        if(Counter.getMode() == 0)
         {
         	TileRenderer.setKeyStore(new String[5]);
         }

	}


	public TileRenderer(@NotNull Item2 document, @Nullable ParserContext reporter)
	{
		this(document.getPageNumber(),
				document.getFileName(),
				document.getColorMode(),
				document.getSourcePath().toFile(),
				document.getPath().getParent());

		this.document = document;
		this.description = document.getDescription();

		this.hasBorder = true;

		this.saveTiles = false;

		this.maxSize = 4096;

		this.minSize = 4096;

        if (reporter != null)
			this.reporter = reporter;
        setOrigin(document.getOrigin());

	}


	public TileRenderer(@NotNull Buffers buffers, @NotNull Path dir)
	{
        this.nameSuffix = strings[10];
		this.title = "";
        this.author = "";
        this.rotation = 0;
        this.description = "";
        this.date = new Date();
        this.orientation = 0;
        this.zoom = 1;
        this.alpha = 255;
        this.widthLimit = 35000;
        this.angle = -1.25;
        this.origin = new PointD3(0.0, 0.0, 0.0);
        this.xAxis = new Vec3d(1.0, 0.0, 0.0);
        this.yAxis = new Vec3d(0.0, 1.0, 0.0);
        this.zAxis = new Vec3d(0.0, 0.0, 1.0);
        this.minSize = 5000;
        this.reporter = NullReporter.INSTANCE;
        this.source = Objects.requireNonNull(buffers);
        this.pageNumber = buffers.getPageNumber();
        String[] object = TileRenderer.getKeyStore();
        this.fileName = buffers.getFileName();
        this.dir = Objects.requireNonNull(dir);
        this.options = buffers.getColorMode();
        prefix = "";
        file = source.getFile();
		if (object == null)
		{
			int n = Counter.getCount();
			Counter.setCount(n + 1);
		}
	}


	public String getBaseName()
	{
		return FilenameUtils.getBaseName(file.getName());
	}


	public String getFileName()
	{
		return fileName;
	}

	@Nullable
	protected Dimension getImageSize()
	{
		return ColorUtil.readImageSize(file);
	}

	final void updateProgress(BackgroundTask task, boolean relative, float startProgress, float increment, String text)
	{
		String[] keys = TileRenderer.getKeyStore();
		if (task == null)
			return;
		int previous = task.getProgress();
		float actualProgress = previous;
		if (relative)
		{
			actualProgress = startProgress + increment;
			if (keys == null)
			{
				actualProgress += increment;
			}
		} else
		{
			float n = actualProgress + increment;
			actualProgress = n;
		}
		if (previous != (int) actualProgress)
		{
			int actual = (int) actualProgress;
			task.setProgress(actual);
			if (source != null)
			{
				source.setProgress(actual);
				if (text != null)
				{
					source.setLog(text);
				}
			}
		}
	}


	public BufferedImage readImage(BackgroundTask task, float scale, Rectangle rectangle, boolean isMap)
	{
		BufferedImage image = null;
		percent = task != null ? task.getProgress() : 0;
		try (FileInputStream ins = new FileInputStream(file))
		{
			ImageReader reader = ImageIO.getImageReadersBySuffix(FilenameUtils.getExtension(file.toString()).toUpperCase()).next();
			reader.setInput(ImageIO.createImageInputStream(ins), false);
			reader.addIIOReadProgressListener(new ImageReadListener(this, scale, task, isMap, reader));
			if (rectangle == null)
			{
				image = reader.read(0);
			} else
			{
				ImageReadParam param = reader.getDefaultReadParam();
				param.setSourceRegion(rectangle);
				try
				{
					image = reader.read(0, param);
				}
				catch (Exception e)
				{
					Log.LOGGER.debug(Log.stackTrace(e));
				}
			}
			reader.removeAllIIOReadProgressListeners();
			if (reader.getInput() != null && reader.getInput() instanceof ImageInputStream)
			{
				((ImageInputStream) reader.getInput()).close();
			}
			reader.dispose();
			return image;
		}
		catch (Exception e)
		{
			Log.LOGGER.error(Log.stackTrace(e));
			return null;
		}
	}


	public static Placement[] getRanges()
	{

		return new Placement[]{new Placement(0.0f, 1.0f),
				new Placement(1.0f, 14.0f),
				new Placement(14.0f, 20.0f),
				new Placement(20.0f, 30.0f),
				new Placement(30.0f, 70.0f, 50),
				new Placement(70.0f, 85.0f),
				new Placement(85.0f, 100.0f)
		};
	}


	public boolean render(@NotNull BackgroundTask task)
	{
        String[] keys = TileRenderer.getKeyStore();
        RangeMap zones = task.getRangeMap();
        RangeMap part = null;
        if (zones != null)
        {
        	Placement zone = zones.getPlacement();
        	if (zone != null)
        	{
        		Placement parent = zone.getCounter().getPlacement();
		        part = new RangeMap(parent != null ? parent : zone, TileRenderer.getRanges());
        	}
        }
        float rateStart = 0.01f;
        float rateEnd = 0.14f;
        float rateSlices = 0.05f;
        float rateOutput = 0.1f;
        float rateComputing = 0.69f;
        float progress = 0;
        if (task != null)
	        progress = task.getProgress();
        float progressBar = 100 - progress;
        updateProgress(task, false, 0, progressBar * rateStart, strings[39]);
        if (part != null)
        {
        	part.setMessage(new ContextKey(strings[15]));
        }
        Dimension imageSize = getImageSize();
        FileHandler helper = null;
        if (document != null)
        {
        	helper = document.getFileHandler();
        	if (helper == null)
	        {
		        reporter.error(strings[32]);
		        return false;
	        }
        	helper.setSize(imageSize);
        }
		if (imageSize == null)
		{
			String tt = new StringBuilder(strings[43]).append(file).toString();
			reporter.error(tt);
			updateProgress(task, false, 0, -1, tt);
			return false;
		}
		BufferedImage baseImage = null;
		BufferedImage img = imageSize.width >= widthLimit ? readImageInHalves(task, rateEnd, imageSize, baseImage) : loadFullImage(task, rateEnd, baseImage);
		if (img == null)
			return false;
		if (part != null)
		{
			part.setMessage(new ContextKey(strings[16]));
		}
		Path savePath = getOutputDir();
		FileUtil.createDirectories(savePath);
		Path savePathTex = savePath.resolve(strings[13]);
		FileUtil.createDirectories(savePathTex);
        int origWidth = imageSize.width;
        int origHeight = imageSize.height;
        Dimension orig = new Dimension(imageSize);
		if (saveTiles)
		{
			Path savePathFile = savePathTex.resolve(fileName);
			Log.LOGGER.debug(strings[19]);
			BufferedImage resized = ColorUtil.resize(img, maxSize, maxSize / 2);
			Log.LOGGER.debug(strings[47]);
			boolean newTex = ColorUtil.save(resized, savePathFile + nameSuffix + source.getFormat().getExtension(), ImageFormat.JPG);
			Log.LOGGER.debug(strings[6] + newTex);
		}
        updateProgress(task, false, 0, progressBar * rateSlices, strings[22]);
        if (part != null)
        {
        	part.setMessage(new ContextKey(strings[40]));
        }

        int size = tileSize - 2 * margin;
        int colCount = origHeight / size;

        rowCount = colCount * 2;
        int newWidth = size * rowCount;
        int newHeight = newWidth / 2;
        if (newWidth != origWidth)
        {
        	reporter.info(strings[21]);
        	img = ColorUtil.resize(img, newWidth, newHeight);
	        Log.LOGGER.debug(strings[9]);
	        TimeUtil2.mark(true);
	        Runtime r = Runtime.getRuntime();
	        r.freeMemory();
	        r.gc();
	        Log.LOGGER.debug(strings[2]);
	        TimeUtil2.mark(true);
	        origWidth = newWidth;
	        origHeight = newHeight;
	        orig.setSize(origWidth, origHeight);
        }
        updateProgress(task, false, 0, progressBar * rateOutput, strings[37]);
		if (part != null)
		{
			part.setMessage(new ContextKey(strings[7]));
		}
        if (hasBorder)
        {
	        BufferedImage mask1 = margin != 0 ? ColorUtil.subImage(img, 0, 0, margin, origHeight) : null;
	        BufferedImage mask2 = margin != 0 ? ColorUtil.subImage(img, origWidth - 1 - margin, 0, margin, origHeight) : null;
	        BufferedImage group1 = mask1 != null ? ColorUtil.flip(mask1) : null;
	        BufferedImage group2 = mask2 != null ? ColorUtil.flip(mask2) : null;
			Log.LOGGER.debug(strings[14]);

		    int startNum = task != null ? task.getProgress() : 0;
		    percent = startNum;
		    progressBar = 100 - percent;
		    int population = 0;
		    int slices = rowCount * colCount;
	        ProgressCounter counter = null;
	        if (part != null)
	        {
	        	Placement zone = part.getPlacement();
	        	counter = zone.getCounter();
	        	zone.getCounter().setTotal(slices);
	        }
	        int ll = population;
	        while(ll < slices)
	        {
	        	int top = margin;
	        	int left = rowCount;
	        	String format = prefix;
	        	writeTile(img, top, left, colCount, ll, savePathTex, format, strings[34], getFileName(), group1, group2);
	        	float subProgress = (ll * 100 / slices * rateComputing);
	        	updateProgress(task, true, percent, subProgress, strings[49] + ll + "");
				if (counter != null)
				{
					counter.setMessage(new ContextKey(String.format(strings[3], ll + 1, slices)));
				}
        		ll++;
	        }
        }
        updateProgress(task, false, 0, progressBar * rateOutput, strings[17]);
        if (part != null)
        {
        	part.setMessage(new ContextKey(strings[38]));
        }
	    int sizes = tileBase * rowCount;
	    sizes = imageSize.width <= minSize ? imageSize.width : sizes;
	    if (sizes < minSize)
	    {
		    sizes = minSize;
	    }
	    int sizes_h = sizes / 2;

	    TimeUtil2.mark(true);
	    reporter.info(strings[28]);

	    img = ColorUtil.resize(img, sizes, sizes_h);
	    reporter.info(strings[11]);
	    TimeUtil2.mark(true);
	    Runtime runtime = Runtime.getRuntime();
	    runtime.freeMemory();
	    runtime.gc();
	    Log.LOGGER.debug(strings[2]);
	    TimeUtil2.mark(true);
	    img = ColorUtil.resizeWithPadding(img, sizes, sizes_h, padding);
	    File saved = savePathTex.resolve(AppResources.forFile(file).resolveName(FileHandler.buildName(ImageFormat2.PREVIEW, fileName, true), true)).toFile();

	    boolean newTex = ColorUtil.writeImage(img, saved, ImageFormat.forPath(saved.toPath()));
	    reporter.info(new StringBuilder(strings[42]).append(newTex).toString());
	    int index = 0;
	    String order = "";
	    Matrix4Store cm = MatrixUtil.build(xAxis, yAxis, zAxis, origin);


	   if (document != null)
	   {
		   document.setExportMode(ExportMode.UHD);
		   document.setMatrix(cm);
		   helper.setOriginalSize(imageSize);
		   helper.setSize(orig);
		   helper.setRowCount(rowCount);
		   helper.setMargin(margin);
		   helper.setAngle(angle);
		   helper.setIndex(index);
		   document.setTiled(true);
		   helper.setLabel(strings[44]);
		   document.setOrientation(orientation);
		   document.setZoom(zoom);
		   document.setAlpha(alpha);
		   document.setAuthor(author);
		   document.setTitle(title);
		   document.setDate(date);
		   document.setBaseName(getBaseName());
		   document.getProperties().put(strings[31], (Object) strings[41]);
		   document.setModified(false);
	   }
        if (document == null || keys == null)
        {
	        Matrix4Store cm4 = TransformUtils.convert(cm);
	        ExportWriter.write(pageNumber, ExportMode.UHD,
			        savePath.resolve(ExportUtils.FileNames.toFileName(getFileName(), false)),
			        getFileName(),
			        cm4,
			        imageSize,
			        orig,
			        rowCount,
			        margin,
			        angle,
			        index,
			        true,
			        order,
			        strings[29],
			        orientation,
			        zoom,
			        alpha,
			        author,
			        title,
			        rotation,
			        description,
			        date,
			        null,
			        options,
			        getBaseName(),
			        ColorProfile.UNDEFINED,
			        null);
        }
        updateProgress(task, true, percent, 100, strings[23]);
        if (part != null)
        {
        	part.setMessage(new ContextKey(strings[25]));
        }
        return true;
	}

	public BufferedImage loadFullImage(BackgroundTask task, float scale, BufferedImage result)
	{
		try
		{
			result = readImage(task, scale, null, false);
			if (result != null)
			{
                reporter.info(new StringBuilder(strings[26]).append(getBaseName()).toString());
				return result;
			}
		}
		catch (Exception e)
		{
			Log.LOGGER.error(Log.stackTrace(e));
		}
		reporter.error(new StringBuilder(strings[5]).append(getBaseName()).toString());
		return null;
	}


	@Deprecated
	public BufferedImage readImageInHalves(BackgroundTask task, float scale, Dimension orig, BufferedImage result)
	{
		try
		{
			int width = orig.width;
			int height = orig.height;
			int w1 = (int) (width * 0.5);
			Rectangle r1 = new Rectangle(0, 0, w1, height);
			Log.LOGGER.info(strings[33]);
			BufferedImage i2 = readImage(task, scale, r1, false);
			if (i2 != null)
			{
				TimeUtil2.mark(true);
				Rectangle r2 = new Rectangle(w1, 0, width - w1, height);
				Log.LOGGER.debug(strings[46]);
				BufferedImage i3 = readImage(task, scale, r2, false);
				if (i3 != null)
				{
					TimeUtil2.mark(true);
					Log.LOGGER.debug(strings[8]);
					BufferedImage dst = new BufferedImage(width, height, 1);
					TimeUtil2.mark(true);
					Graphics2D g = dst.createGraphics();
					g.setComposite(AlphaComposite.getInstance(2, 1.0f));
					g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
					Log.LOGGER.debug(strings[27]);
					g.drawImage(i2, 0, 0, w1, height, null);
					TimeUtil2.mark(true);
					Log.LOGGER.debug(strings[30]);
					g.drawImage(i3, w1, 0, width - w1, height, null);
					TimeUtil2.mark(true);
					g.dispose();
					Log.LOGGER.debug(strings[20]);
					TimeUtil2.mark(true);
					Runtime s = Runtime.getRuntime();
					s.freeMemory();
					s.gc();
					Log.LOGGER.debug(strings[12]);
					TimeUtil2.mark(true);
					return dst;
				}
				reporter.error(strings[4]);
				return null;
			}
			reporter.error(strings[1]);
			return null;
		}
		catch (Exception e)
		{
			reporter.error(new StringBuilder(strings[45]).append(getBaseName()).toString());
		}
		return null;
	}

	public void writeTile(BufferedImage src1, int margin, int rowCount, int colCount, int n, Path dir, String prefix, String textureName, String fileName, BufferedImage src3, BufferedImage src4)
	{
		int imgType = src1.getType();
		int size = src1.getWidth() / rowCount;
		int y = n / rowCount;
		int x = n - rowCount * y;
		int rx = size * (rowCount - 1 - x);
		int ry = size * (colCount - 1 - y);
		// tile size including the margin on both sides
		int fullSize = size + 2 * margin;
		String testure = "";
		boolean drawHorizontalSlice = false;
		boolean drawVerticalSlice = false;
		Rectangle r = null;
		if (margin != 0)
		{
			if (x == rowCount - 1)
			{
				drawVerticalSlice = true;
				testure = strings[48];
				if (y == colCount - 1)
					r = new Rectangle(rx, ry, fullSize - margin, fullSize);
				else if (y != 0)
				{
					r = new Rectangle(rx, ry - margin, fullSize - margin, fullSize);
				} else
				{
					r = new Rectangle(rx, ry - margin, fullSize - margin, fullSize - margin);
					drawHorizontalSlice = true;
				}
			} else if (x == 0)
			{
				drawVerticalSlice = true;
				testure = strings[18];
				if (y == colCount - 1)
					r = new Rectangle(rx - margin, ry, fullSize - margin, fullSize);
				else if (y != 0)
				{
					r = new Rectangle(rx - margin, ry - margin, fullSize - margin, fullSize);
				} else
				{
					r = new Rectangle(rx - margin, ry - margin, fullSize - margin, fullSize - margin);
					drawHorizontalSlice = true;
				}
			} else
			{
				if (y == colCount - 1)
					r = new Rectangle(rx - margin, ry, fullSize, fullSize);
				else if (y != 0)
				{
					r = new Rectangle(rx - margin, ry - margin, fullSize, fullSize);
				} else
				{
					r = new Rectangle(rx - margin, ry - margin, fullSize, fullSize - margin);
					drawHorizontalSlice = true;
				}
			}
		} else
		{
			r = new Rectangle(rx, ry, fullSize, fullSize);
		}
		BufferedImage top = ColorUtil.subImage(src1, r.x, r.y, r.width, r.height);
		top = ColorUtil.flip(top);
		BufferedImage result;
		if (!drawVerticalSlice && !drawHorizontalSlice)
		{
			result = top;
		} else
		{
			Object pixels = ColorUtil.getPixelData(top);
			BufferedImage res = new BufferedImage(fullSize, fullSize, imgType);
			int field = 0;
			if (testure.equals(strings[24]))
			{
				field = margin;
			}
			res.getRaster().setDataElements(field, 0, top.getWidth(), top.getHeight(), pixels);
			int offset = ry - margin;
			if (y == colCount - 1)
			{
				offset = ry;
			}
			int height = fullSize;
			if (y == 0)
			{
				height -= margin;
			}
			int dupy = 0;
			BufferedImage bottom = null;
			// edge tiles are padded with a border strip
			if (testure.equals(strings[24]))
			{
				field = 0;
				bottom = ColorUtil.subImage(src4, dupy, offset, margin, height);
			} else if (testure.equals(strings[35]))
			{
				field = fullSize - margin;
				bottom = ColorUtil.subImage(src3, dupy, offset, margin, height);
			}

			if (bottom != null)
			{
				Object spixels = ColorUtil.getPixelData(bottom);
				res.getRaster().setDataElements(field, dupy, margin, height, spixels);
			}
			result = res;
		}
		ColorUtil.writeImage(result, FileHandler.tilePath(y, x, dir, prefix, textureName, fileName, ImageFormat2.TILE).toFile(), ImageFormat.JPG);

	}

	public void increment()
	{
		processed++;
		Log.LOGGER.info(new StringBuilder(strings[36]).append(processed).toString());
	}

	public static void setKeyStore(String[] keyStore) {
        TileRenderer.keyStore = keyStore;
    }

	public static String[] getKeyStore() {
        return keyStore;
    }

	// decodes the string table
	static
	{
        String[] decoded = new String[50];
        String[] store = new String[3];
        int count = 0;
        TileRenderer.setKeyStore(store);
        String data = "";
        int length = data.length();
        char partLength = '\u0005';
        int position = -1;
        int key = 11;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 8;
                        break;
                    }
                    case 1: {
                        mask = 109;
                        break;
                    }
                    case 2: {
                        mask = 57;
                        break;
                    }
                    case 3: {
                        mask = 4;
                        break;
                    }
                    case 4: {
                        mask = 105;
                        break;
                    }
                    case 5: {
                        mask = 120;
                        break;
                    }
                    default: {
                        mask = 39;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < length) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            length = data.length();
            partLength = '\u0004';
            position = -1;
            key = 44;
            lastBlock = true;
        }
        strings = decoded;
        margin = 0;
        padding = 0;
        tileSize = 1024;
        tileBase = 128;
    }
}
