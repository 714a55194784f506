/*
 * Runs a render pass in three phases from run. prepare loads the scene, paints a gray preview into
 * the volume image from the device depth buffer and builds the item list. projectViews then
 * renders each item, with progress scaled into the 10 to 80 band. finish fetches the colour and
 * depth outputs, converts and stores them, and then releases or clears resources depending on the
 * result. The volume request's cached view is owned by both the task and its image set, and
 * setVolume drops both owners before replacing it.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.Coordinate2;
import app.math.Matrix4Store;
import app.math.PointD3;

import app.image.Bitmap;
import app.image.ImageRequest;
import app.image.ImageSource;
import app.image.Listener;
import app.image.LoadMode;
import app.image.ResourceCache;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task that renders the visible items into a volume image and converts the results into the output formats.
 */
public class ReconstructionTask extends RenderTask
{
	/**
	 * Assigned in the static initializer from table entry 11 on whichever path ends decoding;
	 * being static final, it must be set exactly once on every exit path.
	 */
	public final static Path cachePath;

	/** The current volume image, or null if unavailable. */
	@Nullable private ImageRequest volume;

	/**
	 * Message and format strings indexed by the methods below; the table has 23 slots, pre-filled
	 * by Arrays.fill so unfilled slots are never null.
	 */
	private static final String[] strings;

	// decodes the string table
	static
	{
		String[] decoded = new String[23];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0016';
		int offset = -1;
		java.util.Arrays.fill(decoded, "");
		outer: while (true)
		{
			// This exit and the one in case 0 both assign strings and cachePath before leaving;
			// any new exit must do the same.
			if (data.length() == 0) { strings = decoded; cachePath = Paths.get(strings[11]); break outer; }
			int key = 58;
			offset++;
			// Each chunk's length is stored as a char in the data itself, read at the offset just
			// past the previous chunk.
			String chunk = data.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true)
			{
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int end = charCount;
				char[] buffer = chars;
				int chunkKey = key;
				int decoding;
				if (charCount <= 1)
				{
					decoding = 0;
				}
				else
				{
					decoding = 1;
				}
				while (true)
				{
					if (decoding != 0)
					{
						if (end <= index)
						{
							String value = new String(buffer).intern();
							// The first pass (stage -1, key 58) takes the default branch, which on
							// running out of data swaps in a second block read with key 81; stage
							// 0 marks that block, and running out there ends the initializer.
							switch (currentStage)
							{
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < dataLength)
									{
										chunkLength = data.charAt(offset);
										break;
									}
									strings = decoded;
									cachePath = Paths.get(strings[11]);
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < dataLength)
									{
										chunkLength = data.charAt(offset);
										continue outer;
									}
									data = "";
									dataLength = ""
											.length();
									chunkLength = '(';
									offset = -1;
									break;
							}
							key = 81;
							offset++;
							chunk = data.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						decoding = 0;
						continue;
					}
					int mask = chunkKey;
					char[] target = buffer;
					int position = index;
					while (true)
					{
						char ch = target[position];
						int salt;
						switch (index % 7)
						{
							case 0:
								salt = 91;
								break;
							case 1:
								salt = 113;
								break;
							case 2:
								salt = 98;
								break;
							case 3:
								salt = 36;
								break;
							case 4:
								salt = 79;
								break;
							case 5:
								salt = 18;
								break;
							default:
								salt = 121;
								break;
						}
						// Each character is XORed with the chunk key combined with a salt picked
						// by its position modulo 7.
						target[position] = (char) (ch ^ (mask ^ salt));
						index++;
						if (chunkKey != 0)
						{
							decoding = 1;
							break;
						}
						mask = chunkKey;
						target = buffer;
						position = chunkKey;
					}
				}
			}
		}
	}

	/**
	 * Returns the raw request; getVolumeView resolves it through the registry.
	 */
	public ImageRequest getVolume()
	{
		return volume;
	}

	/**
	 * Goes through setVolume so the old view's owners are removed and it can be released.
	 */
	public void clearVolume()
	{
		setVolume(null);
	}

	/** @param vol  a new volume image */
	public void setVolume(@Nullable ImageRequest vol)
	{
		// release old volume if no longer used by task
		ImageSource old = getVolumeView();
		// getVolumeView still reads the old request here, so this block must run before the field
		// is reassigned; both owners are removed before releaseIfUnused checks for remaining
		// users.
		if (old != null)
		{
			old.removeOwner(this);
			old.removeOwner(getImageSet());
			old.releaseIfUnused();
		}

		volume = vol;
	}

	/** @return  a view on the current volume image, or null if there is none */
	@Nullable
	public ImageSource getVolumeView()
	{
		// Each call resolves the request through the registry's getOrCreate instead of keeping the
		// view in a field.
		return (getVolume() == null ? null : ResourceCache.registry.getOrCreate(getVolume()));
	}

	/**
	 * Constructor setting the parent.
	 * @param parent  parent handler
	 */
	public ReconstructionTask(@NotNull FileHandler parent)
	{
		super(parent);
	}

	@Override
	public void reset()
	{
		// The prepared flag is cleared before the base reset runs.
		setPrepared(false);
		super.reset();
	}

	@Override
	public void release()
	{
		// Unregisters the task, then frees the image set's images, before the base release.
		unregister(this);

		getImageSet().releaseImages();

		super.release();
	}

	@Override
	protected boolean prepareImage()
	{
		final Dimension dimension = new Dimension();
		final Dimension max = getResolution();
		// Each axis is capped separately: if the resolution were 4000x3000 and the maximum
		// 2048x2048, the volume would be 2048x2048.
		dimension.width  = Math.min(max.width,  ScaleMode.MAXIMUM.getWidth());
		dimension.height = Math.min(max.height, ScaleMode.MAXIMUM.getHeight());
		BufferedImage image = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_USHORT_GRAY);
		// The registry key for the new 16-bit gray image becomes the current volume.
		setVolume(ResourceCache.registry.loadImage(image).getKey());
		return true;
	}

	public TaskResult run(@NotNull ParserContext pc)
	{
		// Stays UNKNOWN on paths that return early, because only the rendering path below assigns
		// lastResult; the listener is removed only on that path as well.
		lastResult = TaskResult.UNKNOWN;
		Log.LOGGER.debug(strings[9]);
		setProgress(0);
		final long t0 = System.currentTimeMillis();

		final Listener listener = Listener.create(new Object());
		getStructure().addListener(listener);

		TaskResult result = prepare(pc);

		if (result == TaskResult.SUCCESS)
		{
			// nothing to render if the item list is empty
			if (!items.isEmpty())
			{
				// The rendering result goes into finish even on failure, so finish still runs its
				// output bracketing and cleanup.
				result = projectViews(pc);
				result = finish(pc, t0, result);

				getStructure().removeListener(listener);
				lastResult = result;
				return lastResult;
			}
		}

		return result;
	}

	/**
	 * Prepares the data for rendering.
	 * @param pc  event handler
	 * @return  task result from preparation phase (success means the data is ready for rendering)
	 */
	private TaskResult prepare(@NotNull ParserContext pc)
	{
		final boolean flag = TaskResult.primaryFlag();

		// release all image buffers
		reset();

		// parameters must be loaded
		if (!getParameters().isLoaded())
		{
			// A progress value of -1 together with a message reports failure to the handler.
			pc.accept(Float.valueOf(-1.0F), LocalizedText.format(strings[21], new Object[0]));
			return TaskResult.VOLUME_PARAMS;
		}

		// load the scene
		TaskResult result;
		{
			String description = LocalizedText.format(strings[22], new Object[0]);
			// Progress steps to 1 before loadScene and to 2 after it, and each step also sets the
			// stage text.
			pc.accept(1.0F, description);
			pc.setStage(description);

			result = loadScene();

			description = LocalizedText.format(strings[7], new Object[0]);
			pc.accept(2.0F, description);
			pc.setStage(description);
		}

		// OCL_NOT_READY replaces only a null result from loadScene; a SUCCESS result goes on to
		// paintImage, and any other result is kept.
		if (!isDeviceReady() && result == null)
			result = TaskResult.OCL_NOT_READY;
		else if (result == TaskResult.SUCCESS)
			result = paintImage(pc);

		if (result == TaskResult.SUCCESS)
		{
			buildItemList();
			// An empty list reports 101 with a message and returns the result only when the
			// primary flag is set; otherwise control falls through to the 20 report below.
			if (items.isEmpty())
			{
				pc.accept(Float.valueOf(101.0F), LocalizedText.format(strings[13], new Object[0]));
				if (flag)
					return result;
			}
			else
			{
				return result;
			}
		}

		pc.accept(Float.valueOf(20.0F), null);
		return result;
	}

	/**
	 * Renders the items in {@link #items}.
	 * @param pc  event handler
	 * @return  task result from rendering phase (success means all views have been successfully rendered)
	 */
	private TaskResult projectViews(@NotNull ParserContext pc)
	{
		final boolean flag = TaskResult.secondaryFlag();
		TaskResult result = TaskResult.SUCCESS;
		// The first message shows item 1 of the total count.
		pc.accept(Float.valueOf(10.0F), String.format(LocalizedText.format(strings[3], new Object[0]), Integer.valueOf(1), Integer.valueOf(items.size())));

		final int n = items.size();
		final Iterator iter = items.iterator();
		int index = 0;

		// a set flag skips the check before the first item
		boolean skipCheck = flag;
		// With the flag set, the body runs once before hasNext is consulted.
		while (skipCheck || iter.hasNext())
		{
			skipCheck = false;
			final LoadResult item = (LoadResult) iter.next();

			// items without an extent are not rendered
			final Coordinate2 pos = item.getRoot().getExtent();
			if (pos == null)
			{
				pc.warn(new StringBuilder(strings[19]).append(item.getRoot()).toString());
				if (!flag)
					continue;
			}

			// For a field of view of 2, t is 2*atan(1), about 1.571; an extent of 1000 by 500
			// gives 636.6 * 318.3, about 202,600, which is above the 100,000 floor.
			final double t = 2 * Math.atan(getFieldOfView() / 2.0);
			final double f = pos.x / t * pos.y / t;
			final long pixels = Math.max((long) f, 100000L);

			final var flags = getParameters().getPatchMode();
			// DEMO_PATCH doubles the pixel budget passed to renderItem.
			final long theoretical = flags == PatchMode.DEMO_PATCH ? pixels * 2L : pixels;

			pc.setDetail(String.format(strings[16], Integer.valueOf(index + 1)));
			try
			{
				// Each item owns a 70/n share of the bar; with n = 4, index 1 and sub-progress 50,
				// the lambda reports 10 + 17.5 + 0.175*50 = 36.25. The index is copied into
				// current because the loop variable changes before the callback runs.
				final float progress = 70.0F * index / n;
				final int current = index;
				final TaskResult itemResult = renderItem(item, pc.delegate((p, e) -> {
					Float pbarValue = (p == null ? null : Float.valueOf(10.0F + progress + 0.7F / n * p.floatValue()));
					String message = (e == null ? null : String.format(LocalizedText.format(strings[5], new Object[0]), Integer.valueOf(current + 1), Integer.valueOf(n), e));
					pc.accept(pbarValue, message);
					pc.setDetail(message);
				}), theoretical);

				// A non-success result stops the loop and skips the remaining items, while an
				// exception only records PROJECTION and continues with the next item.
				if (itemResult != TaskResult.SUCCESS)
					return itemResult;
			}
			catch (Exception exc)
			{
				pc.warn(new StringBuilder(strings[15]).append(Log.describe(exc)).toString());
				result = TaskResult.PROJECTION;
			}
			++index;
		}
		return result;
	}

	/**
	 * Finalizes the outputs after rendering.
	 * @param pc  event handler
	 * @param t0  task start time stamp
	 * @param result  result of the previous task phase
	 * @return  task result from the finalizing phase
	 */
	private TaskResult finish(@NotNull ParserContext pc, long t0, TaskResult result)
	{
		final boolean flag = TaskResult.secondaryFlag();
		Bitmap bitmap = null;
		BufferedImage image = null;

		if (result == TaskResult.SUCCESS)
		{
			// fetch the output images
			pc.accept(Float.valueOf(82.0F), LocalizedText.format(strings[12], new Object[0]));
			// Both outputs must be present; if either is null the result becomes UNPREPARED and
			// the conversion steps are skipped.
			image = getImageSet().getSource(ImageFormat2.COLOR_ORIG_Y).getImage();
			bitmap = getImageSet().getBitmap(ImageFormat2.DEPTH_ORIG_Y);
			if (image == null || bitmap == null)
			{
				result = TaskResult.UNPREPARED;
				pc.warn(new StringBuilder(strings[17]).append(image).append(strings[4]).append(bitmap).toString());
			}
		}

		// beginOutput and endOutput always run as a pair, whatever the result, with processOutput
		// between them only on success.
		beginOutput();
		if (result == TaskResult.SUCCESS)
		{
			result = processOutput(bitmap, image, pc);
			pc.accept(Float.valueOf(88.0F), LocalizedText.format(strings[2], new Object[0]));
		}
		endOutput();

		if (result == TaskResult.SUCCESS)
		{
			result = renderOutput(bitmap, image, pc);
		}

		// reset on failure
		if (result != TaskResult.SUCCESS)
		{
			// SKIPPED still resets the task and reports -1, but no warning is logged for it.
			pc.accept(Float.valueOf(-1.0F), null);
			if (result != TaskResult.SKIPPED)
				pc.warn(strings[0]);
			reset();
		}

		// completeTask may change the result, and a cancelled run turns a success into ABORT.
		result = completeTask(result, pc);
		if (getParameters().isCancelled() && result == TaskResult.SUCCESS)
			result = TaskResult.ABORT;

		// log total duration
		final long t1 = System.currentTimeMillis();
		// Elapsed milliseconds divided by 1000 give seconds for the log.
		Log.LOGGER.debug(String.format(strings[20], Float.valueOf((t1 - t0) / 1000.0F)));

		if (result == TaskResult.SUCCESS)
			pc.accept(Float.valueOf(100.0F), LocalizedText.format(strings[10], new Object[0]));

		// release the volume and the cached images
		if ((result == TaskResult.SUCCESS || result == TaskResult.SKIPPED))
		{
			clearVolume();
			getImageSet().clearCache();
		}
		else
		{
			release();
			if (flag)
			{
				clearVolume();
				getImageSet().clearCache();
			}
		}

		lastResult = result;
		return lastResult;
	}

	/**
	 * Converts the rendered outputs into the output formats and passes them to the image set.
	 * @param bitmap  rendered depth data
	 * @param image  rendered color image
	 * @param pc  event handler
	 * @return  task result from the conversion phase
	 */
	private TaskResult renderOutput(@NotNull Bitmap bitmap, @NotNull BufferedImage image, @NotNull ParserContext pc)
	{
		final FileHandler ass = getHandler();
		final boolean flag = TaskResult.secondaryFlag();

		final ImageFormat2 cfz, cfo;
		// The handler chooses between the colour and gray variant of each format.
		cfz = ass.selectFormat(ImageFormat2.COLOR_Z, ImageFormat2.GRAY_Z);
		cfo = ass.selectFormat(ImageFormat2.COLOR_ORIG, ImageFormat2.GRAY_ORIG);

		// Cancellation is checked between conversions, so an abort returns before any result is
		// stored.
		if (getParameters().isCancelled())
			return TaskResult.ABORT;

		final BufferedImage colorZ  = ass.convertImage(image, cfz, 0);
		if (getParameters().isCancelled())
			return TaskResult.ABORT;

		final BufferedImage colorO  = ass.convertImage(image, cfo, 0);
		if (getParameters().isCancelled())
			return TaskResult.ABORT;

		pc.showStatus(strings[18]);
		final Bitmap depthZ  = ass.convertBitmap(bitmap, ImageFormat2.DEPTH_Z);
		if (getParameters().isCancelled())
			return TaskResult.ABORT;

		pc.showStatus(strings[1]);
		// The original-size depth is derived from the converted depthZ, not from the raw bitmap.
		final Bitmap depthO  = ass.convertBitmap(depthZ, ImageFormat2.DEPTH_ORIG);

		// Only the two demo modes store results; with the flag unset they return at once, and
		// every other mode logs a warning but still reports SUCCESS.
		switch (getParameters().getPatchMode())
		{
			case DEMO_HQ_FLATTEN:
			case DEMO_PATCH:
				getImageSet().store(bitmap, depthZ, depthO, colorO, colorZ);
				if (!flag)
					return TaskResult.SUCCESS;
				break;
			default:
				break;
		}

		pc.warn(new StringBuilder(strings[6]).append(getParameters().getPatchMode()).toString());
		return TaskResult.SUCCESS;
	}

	/**
	 * Tests if any item is visible.
	 * @return  true if at least one item is visible
	 */
	public boolean hasVisibleItems()
	{
		final boolean flag = TaskResult.secondaryFlag();
		final float thresh = getParameters().getThreshold();
		final Item2 struct = getStructure();

		// a set flag skips the check before the first item
		final Iterator roots = getParameters().getRoots().iterator();
		boolean skipCheck = flag;
		while (skipCheck || roots.hasNext())
		{
			skipCheck = false;
			// Returns at the first root visible at the parameters' threshold.
			if (struct.isVisible((SceneItem) roots.next(), thresh))
				return true;
		}

		return false;
	}

	@Override
	public void buildItemList()
	{
		// Each call builds a fresh list that replaces the previous one.
		items = new ArrayList<>();
		final boolean flag = TaskResult.primaryFlag();

		// The point is transformed only when the structure has a transform; otherwise it stays as
		// constructed.
		final Matrix4Store handedness = getStructure().getTransform();
		final PointD3 handed = new PointD3();
		if (handedness != null)
			handedness.transform(handed);

		final float tolerance = getParameters().getThreshold();
		final Item2 struct = getStructure();

		final List nodes = collectNodes(false);
		final List bboxes = collectNodes(true);

		// build the item list; an unset flag skips the check before the first item
		final Iterator roots = getParameters().getRoots().iterator();
		// With the flag unset, the body runs once before hasNext, and every root is accepted
		// regardless of visibility.
		boolean skipCheck = !flag;
		while (skipCheck || roots.hasNext())
		{
			skipCheck = false;
			final SceneItem root = (SceneItem) roots.next();
			if (struct.isVisible(root, tolerance) || !flag)
			{
				final ThresholdFilter filter = createFilter(root, handed, getFieldOfView());

				if (filter != null)
				{
					// Subgroup roots get the bounding-box node list and value index -2; other
					// roots get the plain node list and the structure's value index.
					final boolean sub = root instanceof Subgroup;

					final List focus = (sub ? bboxes : nodes);
					final int valueIndex = (sub ? -2 : struct.getValueIndex());
					final LoadResult desc = new LoadResult(filter, focus, valueIndex);
					items.add(desc);
				}
			}
		}

		Log.LOGGER.debug(new StringBuilder(String.valueOf(items.size())).append(strings[14]).append(getStructure()).toString());
	}

	private TaskResult paintImage(@NotNull ParserContext pc)
	{
		final boolean flag = TaskResult.primaryFlag();
		final TaskResult result = setupRenderer(pc);
		if (result != TaskResult.SUCCESS)
			return result;

		pc.accept(Float.valueOf(10.0F), LocalizedText.format(strings[8], new Object[0]));
		// Depth buffers must be allocated on the device before they are read below.
		if (!getDevice().allocate(renderTarget, true))
			return TaskResult.DL_BUFFERS;

		// a volume image must have been set
		if (getVolume() == null)
			return TaskResult.UNPREPARED;

		final BufferedImage image = getVolumeView().getImage();

		final Dimension size = getResolution();
		// For a resolution 4000 wide and an image 2048 wide, aspect is about 1.953, so pixel (10,
		// 5) reads depth row 9, column 19, at index 9*4000+19 = 36019.
		float aspect = (float) size.width / (float) image.getWidth();

		// an unset flag skips the bounds check before the first row and column
		boolean skipRowCheck = !flag;
		for (int y = 0; skipRowCheck || y < image.getHeight(); ++y)
		{
			skipRowCheck = false;
			boolean skipColumnCheck = !flag;
			for (int x = 0; skipColumnCheck || x < image.getWidth(); ++x)
			{
				skipColumnCheck = false;
				int index = (int) (aspect * y) * size.width + (int) (x * aspect);
				float f = renderTarget.getDepth().get(index);
				// Zero or infinite depth paints 0, and any other depth paints 65000 through
				// setRGB.
				int color = (f == 0.0F || f == Float.POSITIVE_INFINITY || f == Float.NEGATIVE_INFINITY ? 0 : 65000);
				image.setRGB(x, y, color);
			}
		}

		// The structure is marked clean only after the whole image is painted.
		getStructure().setDirty(false);
		return TaskResult.SUCCESS;
	}

	@Override
	public void setImage(Listener<BufferedImage> callback)
	{
		// drop the volume before a new image is set
		if (getVolume() != null)
			clearVolume();
		super.setImage(callback);
	}

	public Path getOutputPath()
	{
		return getImageSet().getOutputPath();
	}

	public boolean canResume()
	{
		// Always false, so this task never resumes.
		return false;
	}

	protected CompletableFuture<Boolean> preloadAsync()
	{
		final CompletableFuture<Boolean> future = new CompletableFuture<>();

		// A missing directory completes the future with true without loading anything.
		if (!(getImageSet().getDirectory()).toFile().exists())
		{
			future.complete(true);
			return future;
		}

		getImageSet().prepareLoad();

		final ImageSource color = getImageSet().load(ImageFormat2.COLOR_Z_Y, LoadMode.PRELOAD);
		final ImageSource depth = getImageSet().load(ImageFormat2.DEPTH_Z_Y, LoadMode.PRELOAD);

		AtomicBoolean loaded = new AtomicBoolean();
		AtomicBoolean finished = new AtomicBoolean();

		// Each callback sets its own flag and then checks the other's, so whichever load finishes
		// second completes the future; if both see both flags, CompletableFuture keeps the first
		// value and the later complete has no effect.
		color.addOwner(this).loadAsync().thenAccept(image -> {
			loaded.set(true);
			if (finished.get())
				future.complete(image != null && depth.isLoaded());
		});

		depth.addOwner(this).loadAsync().thenAccept(image -> {
			finished.set(true);
			if (loaded.get())
				future.complete(getImageSet().getSource(ImageFormat2.COLOR_Z_Y).isLoaded() && image != null);
		});

		return future;
	}

}
