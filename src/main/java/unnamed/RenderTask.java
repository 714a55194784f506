package unnamed;

import app.image.Bitmap;
import app.image.ColorSpace;
import app.image.ImageSource;
import app.image.Listener;
import app.image.LoadMode;
import app.image.ResourceCache;
import app.math.PointD3;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task that draws the roots of a scene, seen from the place of a panorama, into a depth and color target
 * covering the whole sphere (laid out like the panorama), and keeps the resulting images in an {@link ImageSet}.
 * Subclasses prepare their own image ({@link #prepareImage()}) and build the list of items to draw
 * ({@link #buildItemList()}).
 */
public abstract class RenderTask extends BackgroundTask
{
	/** Keys of the parameters in the task's config. */
	public static final String THRESHOLD_KEY = "threshold", PATCH_MODE_KEY = "patchMode";

	/** The render tasks in use. */
	private static final Set<RenderTask> ACTIVE = ConcurrentHashMap.newKeySet();

	private final FileHandler handler;
	private final ImageSet imageSet;
	private final Parameters parameters = new Parameters();
	private final Device device = new Device();
	/** The located item the scene is seen from. */
	private final Item2 structure;
	/** The buffers the items are drawn into. */
	protected final RenderTarget renderTarget = new RenderTarget();
	/** The items to draw, see {@link #buildItemList()}. */
	protected List<LoadResult> items = new ArrayList<>();
	/** The result of the last run. */
	protected TaskResult lastResult = TaskResult.UNKNOWN;
	private volatile boolean prepared;
	private Listener<BufferedImage> imageListener;

	/** @param parent  the panorama the task renders for */
	protected RenderTask(FileHandler parent)
	{
		this.handler = parent;
		this.imageSet = new ImageSet(parent);
		this.structure = new Item2(parent.resolve(false));
		// Stays among the tasks in use until unregister is called.
		ACTIVE.add(this);
	}

	/** Takes the task out of the tasks in use and out of its runner. */
	protected static void unregister(RenderTask task)
	{
		ACTIVE.remove(task);
		task.clearRunner();
	}

	/** Prepares the task's own image before the first drawing; false when it can't. */
	protected abstract boolean prepareImage();

	/** Fills {@link #items} with the items to draw. */
	public abstract void buildItemList();

	public FileHandler getHandler()
	{
		return handler;
	}

	public ImageSet getImageSet()
	{
		return imageSet;
	}

	public Parameters getParameters()
	{
		return parameters;
	}

	public Item2 getStructure()
	{
		return structure;
	}

	public Device getDevice()
	{
		return device;
	}

	protected void setPrepared(boolean prepared)
	{
		this.prepared = prepared;
	}

	/** @return  the size of the rendered sphere: the panorama's, or the usual reduced size when it has none */
	public Dimension getResolution()
	{
		int width = handler.getWidth(), height = handler.getHeight();
		// A panorama without a size (0 or less) is rendered at the ScaleMode.Z size.
		return width > 0 && height > 0 ? new Dimension(width, height) : new Dimension(ScaleMode.Z.getWidth(), ScaleMode.Z.getHeight());
	}

	/** @return  the angle the rendered image spans across, in radians: the whole turn of the sphere */
	public double getFieldOfView()
	{
		return 2.0 * Math.PI;
	}

	public boolean isDeviceReady()
	{
		return device.isReady();
	}

	/** @param callback  told of each new rendered color image */
	public void setImage(Listener<BufferedImage> callback)
	{
		this.imageListener = callback;
	}

	/** Drops the items and the drawing of the last run. */
	@Override
	public void reset()
	{
		lastResult = TaskResult.UNKNOWN;
		// A new list rather than clear, so a holder of the old list keeps its items; the buffers
		// stay allocated, unlike release.
		items = new ArrayList<>();
		renderTarget.clear();
	}

	/** Frees the buffers of the target. */
	public void release()
	{
		items = new ArrayList<>();
		renderTarget.free();
	}

	/** @return  SUCCESS when there are roots to draw, SKIPPED when there are none, ABORT once cancelled */
	protected TaskResult loadScene()
	{
		if (isCancelled())
			return TaskResult.ABORT;
		// No roots: SKIPPED before the structure is marked dirty.
		if (parameters.getRoots().isEmpty())
			return TaskResult.SKIPPED;
		structure.setDirty(true);
		return TaskResult.SUCCESS;
	}

	/** Checks the device and prepares the task's image once. */
	protected TaskResult setupRenderer(ParserContext pc)
	{
		if (!isDeviceReady())
			return TaskResult.OCL_NOT_READY;
		if (!prepared)
		{
			// On failure prepared stays false, so the next run tries again.
			if (!prepareImage())
			{
				pc.warn("cannot prepare the image of " + handler.getKey());
				return TaskResult.UNPREPARED;
			}
			prepared = true;
		}
		return TaskResult.SUCCESS;
	}

	/** @return  the nodes of all roots: the boxes of their groups, or their leaves */
	protected List<OctreeNode2> collectNodes(boolean boxes)
	{
		List<OctreeNode2> nodes = new ArrayList<>();
		for (SceneItem root : parameters.getRoots())
			nodes.addAll(root.getNodes(boxes));
		return nodes;
	}

	/** @return  the filter of the root's nodes seen from the eye that cover a pixel at least, or null when the root has no model */
	protected ThresholdFilter createFilter(SceneItem root, PointD3 eye, double fieldOfView)
	{
		// The threshold is the angle of one pixel: a full turn over 8192 pixels is about 0.000767
		// rad.
		return root.getModel() == null ? null : new RootFilter(root, eye, fieldOfView / getResolution().width);
	}

	/**
	 * Draws the nodes of the item that its filter accepts (at most budget of them) as seen from the filter's
	 * eye, and keeps the target's images in the image set.
	 */
	protected TaskResult renderItem(LoadResult item, ParserContext pc, long budget)
	{
		// Buffers already there are used as they are; only missing ones are allocated.
		if (!renderTarget.isAllocated() && !device.allocate(renderTarget, true))
			return TaskResult.DL_BUFFERS;
		ThresholdFilter filter = item.getFilter();
		List<?> focus = item.getFocus();
		long drawn = 0;
		// Only nodes the filter accepts count against the budget.
		for (int i = 0; i < focus.size() && drawn < budget; i++)
		{
			if (isCancelled())
				return TaskResult.ABORT;
			// The focus must hold OctreeNode2 items; any other throws a ClassCastException.
			OctreeNode2 node = (OctreeNode2) focus.get(i);
			if (filter.test(node))
			{
				BoundingBox2 bounds = node.getBounds(false);
				renderTarget.plot(filter.getTransform(), bounds.getCenter(), bounds.getRadius());
				drawn++;
			}
			// Progress every 256 nodes: with 1024 nodes, i = 255 gives 25%.
			if (i % 256 == 255)
				pc.accept(Float.valueOf(100.0F * (i + 1) / focus.size()), null);
		}
		// Published even when no node was drawn; processOutput finds that out.
		imageSet.publish(renderTarget, imageListener);
		pc.accept(Float.valueOf(100.0F), null);
		return TaskResult.SUCCESS;
	}

	/** Marks the task busy while its outputs are converted. */
	protected void beginOutput()
	{
		setBusy(true);
	}

	protected void endOutput()
	{
		setBusy(false);
	}

	/** @return  ABORT once cancelled, PROJECTION when nothing was drawn or depth and color differ in size */
	protected TaskResult processOutput(Bitmap bitmap, BufferedImage image, ParserContext pc)
	{
		if (isCancelled())
			return TaskResult.ABORT;
		if (renderTarget.getDrawn() == 0 || bitmap.getWidth() != image.getWidth() || bitmap.getHeight() != image.getHeight())
		{
			pc.warn("nothing rendered for " + handler.getKey());
			return TaskResult.PROJECTION;
		}
		return TaskResult.SUCCESS;
	}

	/** Ends a run: keeps the result and tells the task's listeners. */
	protected TaskResult completeTask(TaskResult result, ParserContext pc)
	{
		lastResult = result;
		// finish only on success, while done is called always.
		if (result == TaskResult.SUCCESS)
			pc.finish();
		done();
		return result;
	}

	/** The filter of a scene root's nodes seen from an eye. */
	public static class RootFilter extends SmoothThresholdFilter
	{
		private final SceneItem root;

		public RootFilter(SceneItem root, PointD3 eye, double threshold)
		{
			super(eye, root.getModel(), threshold);
			this.root = root;
		}

		public SceneItem getRoot()
		{
			return root;
		}
	}

	/** The task's parameters, kept in its config, and the scene roots it draws. */
	public class Parameters
	{
		private final List<SceneItem> roots = new CopyOnWriteArrayList<>();

		/** @return  whether the config holds the parameters */
		public boolean isLoaded()
		{
			// Loaded once the threshold is there, with or without a patch mode.
			return getConfig().contains(THRESHOLD_KEY);
		}

		/** @return  the least angular size, in radians, a root must have to be seen */
		public float getThreshold()
		{
			return getConfig().getFloat(THRESHOLD_KEY, 0.0F);
		}

		public PatchMode getPatchMode()
		{
			int index = getConfig().getInt(PATCH_MODE_KEY, 0);
			// The default 0 gives the first constant; an index outside the constants gives
			// DISABLED.
			return index >= 0 && index < PatchMode.values().length ? PatchMode.values()[index] : PatchMode.DISABLED;
		}

		public boolean isCancelled()
		{
			return RenderTask.this.isCancelled();
		}

		public List<SceneItem> getRoots()
		{
			return roots;
		}
	}

	/** Where the task draws: targets whose buffers are in the Java heap. */
	public class Device
	{
		/** @return  whether the heap has room for the buffers of a target of the task's resolution */
		public boolean isReady()
		{
			Dimension size = getResolution();
			// A target of the right size already there needs no more room.
			if (renderTarget.isAllocated() && renderTarget.width == size.width && renderTarget.height == size.height)
				return true;
			Runtime runtime = Runtime.getRuntime();
			// Free heap is the largest heap less the part used; 8 bytes a pixel, 4 for the float
			// depth and 4 for the int colour. Example: 8192 x 4096 needs more than 268435456
			// bytes.
			return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory()) > 8L * size.width * size.height;
		}

		/** Allocates the target's buffers at the task's resolution (cleared when asked); false when there is no room. */
		public boolean allocate(RenderTarget target, boolean clear)
		{
			try
			{
				target.allocate(getResolution(), clear);
				return true;
			}
			catch (OutOfMemoryError e)
			{
				// Drops any buffer already made before the error.
				target.free();
				Log.LOGGER.error("no room for the render buffers of " + handler.getKey());
				return false;
			}
		}
	}

	/** The depth (0 where nothing was drawn) and color of each pixel of the sphere, row by row. */
	public static class RenderTarget
	{
		private FloatBuffer depth;
		private int[] colors;
		private int width, height;
		private long drawn;

		void allocate(Dimension size, boolean clear)
		{
			// New arrays only when the size changes; they start zeroed, so they need no clear.
			if (depth == null || width != size.width || height != size.height)
			{
				width = size.width;
				height = size.height;
				// width * height must fit an int.
				depth = FloatBuffer.allocate(width * height);
				colors = new int[width * height];
				drawn = 0;
			}
			else if (clear)
				clear();
		}

		void clear()
		{
			if (depth != null)
			{
				// array() works because FloatBuffer.allocate gives a heap buffer.
				Arrays.fill(depth.array(), 0.0F);
				Arrays.fill(colors, 0);
			}
			drawn = 0;
		}

		void free()
		{
			depth = null;
			colors = null;
			width = height = 0;
			drawn = 0;
		}

		public boolean isAllocated()
		{
			return depth != null;
		}

		public FloatBuffer getDepth()
		{
			return depth;
		}

		/** @return  how many spheres were drawn since the last clear */
		public long getDrawn()
		{
			return drawn;
		}

		/** Draws the sphere around center seen from eye, shaded by its distance, where it is nearer than what was drawn. */
		void plot(PointD3 eye, PointD3 center, double radius)
		{
			double dx = center.x - eye.x, dy = center.y - eye.y, dz = center.z - eye.z;
			double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
			// A sphere centred on the eye is not drawn and not counted.
			if (distance <= 0.0)
				return;
			// Azimuth from -pi..pi to 0..width: the +x direction falls at width / 2. Elevation:
			// straight up is row 0, the horizon height / 2.
			int px = (int) ((Math.atan2(dy, dx) + Math.PI) / (2.0 * Math.PI) * width);
			int py = (int) ((Math.PI / 2.0 - Math.asin(dz / distance)) / Math.PI * height);
			// Angular radius in pixels, at most a quarter of the width. Example: radius 1 at
			// distance 10 with width 4096 gives about 65.
			int pr = (int) Math.min(width / 4.0, Math.atan2(radius, distance) / (2.0 * Math.PI) * width);
			// Distance to the sphere's surface, at least 1e-3, as a depth of 0 marks an empty
			// pixel.
			float near = (float) Math.max(distance - radius, 1e-3);
			// near 0 gives 255, near 10 gives 127, near 90 gives 25.
			int gray = (int) (255.0 / (1.0 + near / 10.0));
			int color = 0xFF000000 | gray << 16 | gray << 8 | gray;
			// A square of side 2 * pr + 1: rows are clamped at the poles, columns wrap across the
			// seam.
			for (int y = Math.max(0, py - pr); y <= Math.min(height - 1, py + pr); y++)
				for (int x = px - pr; x <= px + pr; x++)
				{
					int index = y * width + Math.floorMod(x, width);
					float old = depth.get(index);
					// Nearer wins; 0 means nothing was drawn there yet.
					if (old == 0.0F || near < old)
					{
						depth.put(index, near);
						colors[index] = color;
					}
				}
			drawn++;
		}

		BufferedImage toColorImage()
		{
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, width, height, colors, 0, width);
			return image;
		}

		/** @return  the depth in millimetres packed into the 24 bits of each pixel's colour, as a STANDARD {@link Bitmap} reads it */
		BufferedImage toDepthImage()
		{
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			for (int index = 0; index < width * height; index++)
				image.setRGB(index % width, index / width, (int) Math.min(0xFFFFFFL, Math.round(depth.get(index) * 1000.0)));
			return image;
		}
	}

	/** The images of a render task by format: those it rendered, else the files of its panorama. */
	public static class ImageSet
	{
		private final FileHandler handler;
		private final Map<ImageFormat2, ImageSource> sources = new ConcurrentHashMap<>();
		private final Map<ImageFormat2, Bitmap> bitmaps = new ConcurrentHashMap<>();

		ImageSet(FileHandler handler)
		{
			this.handler = handler;
		}

		public ImageSource getSource(ImageFormat2 format)
		{
			// Loaded once for each format, then kept.
			return sources.computeIfAbsent(format, handler::loadImage);
		}

		public Bitmap getBitmap(ImageFormat2 format)
		{
			Bitmap bitmap = bitmaps.get(format);
			// A rendered bitmap comes first; otherwise the handler's is loaded on each call, not
			// kept.
			return bitmap != null ? bitmap : handler.loadBitmap(format);
		}

		/** Keeps the target's images as the rendered color and depth (COLOR_ORIG_Y, DEPTH_ORIG_Y); the listener hears of the color. */
		void publish(RenderTarget target, Listener<BufferedImage> listener)
		{
			// The new image is owned before the old one is released.
			ImageSource color = ResourceCache.registry.loadImage(target.toColorImage()).addOwner(this);
			if (listener != null)
				color.addListener(listener);
			// The image replaced loses this owner and is freed if nothing else uses it.
			release(sources.put(ImageFormat2.COLOR_ORIG_Y, color));
			bitmaps.put(ImageFormat2.DEPTH_ORIG_Y, Bitmap.of(target.toDepthImage(), ColorSpace.STANDARD));
		}

		private void release(ImageSource source)
		{
			if (source != null)
			{
				source.removeOwner(this);
				source.releaseIfUnused();
			}
		}

		/** Keeps the rendered depth and writes the converted colors, with their depths, as the panorama's layers; false when a write fails. */
		public boolean store(Bitmap depth, Bitmap depthZ, Bitmap depthO, BufferedImage colorO, BufferedImage colorZ)
		{
			bitmaps.put(ImageFormat2.DEPTH_ORIG_Y, depth);
			ImageFormat2 orig = handler.selectFormat(ImageFormat2.COLOR_ORIG, ImageFormat2.GRAY_ORIG);
			ImageFormat2 reduced = handler.selectFormat(ImageFormat2.COLOR_Z, ImageFormat2.GRAY_Z);
			boolean done = true;
			if (orig != null && colorO != null)
				done &= handler.save(orig, colorO, depthO, ImageFormat.JPG);
			if (reduced != null && colorZ != null)
				done &= handler.save(reduced, colorZ, depthZ, ImageFormat.JPG);
			return done;
		}

		/** Lets go of the images kept. */
		public void releaseImages()
		{
			sources.values().forEach(this::release);
			sources.clear();
			bitmaps.clear();
		}

		/** Lets go of the images kept, the panorama's layers too. */
		public void clearCache()
		{
			releaseImages();
			// The handler is reset too, unlike releaseImages.
			handler.reset();
		}

		public Path getOutputPath()
		{
			return handler.getOutputPath();
		}

		/** @return  the folder of the panorama's files */
		public Path getDirectory()
		{
			return handler.fileFor(ImageFormat2.COLOR_ORIG).getParent();
		}

		/** Lets go of the images kept, so that the files are read anew. */
		public void prepareLoad()
		{
			clearCache();
		}

		/** @return  the panorama's layer of the format, kept; read now when the mode is eager */
		public ImageSource load(ImageFormat2 format, LoadMode mode)
		{
			ImageSource source = handler.loadImage(format);
			ImageSource old = sources.put(format, source.addOwner(this));
			// When the handler gives back the same source, it is not released and keeps the owner
			// just added.
			if (old != source)
				release(old);
			// An eager mode reads the image now.
			if (mode != null && mode.isEager())
				source.getImage();
			return source;
		}
	}
}
