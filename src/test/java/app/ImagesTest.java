/*
 * Checks the image and depth code through its public calls, one scenario per test. Most tests
 * build their pixels with pattern, whose seed makes each image repeatable, and compare what a
 * loader returns with it through assertSamePixels. Many tests use the shared static
 * ResourceCache.registry, so a test that changes registry state, such as the sweep's age limit,
 * puts it back in a finally block. The OpenCV tests call ImageRepair.main first so that Mat can be
 * built.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.imgcodecs.Imgcodecs;

import app.fisheye.CameraModel;
import app.fisheye.CameraParams;
import app.fisheye.FeatureType;
import app.fisheye.ImageRepair;
import app.fisheye.ImageUtils;
import app.fisheye.MatchResult;
import app.image.AssetStream;
import app.image.Bitmap;
import app.image.ColorSpace;
import app.image.ImageResource;
import app.image.ImageSource;
import app.image.ResourceCache;
import app.image.SourceKind;
import app.image.ZipFetcher;
import unnamed.BoundingBox2;
import unnamed.Cell;
import unnamed.ColorUtil;
import unnamed.FileHandler;
import unnamed.Filter4;
import unnamed.ImageFormat2;
import unnamed.ImportSettings;
import unnamed.Item;
import unnamed.Model2;
import unnamed.PatchMode;
import unnamed.ReconstructionTask;
import unnamed.RenderTask;
import unnamed.Settings;
import unnamed.TaskResult;

/** Images from files and zips, depth bitmaps saved and read back (a reconstruction's too, both sizes), a failed load and the fisheye match. */
class ImagesTest
{
	/**
	 * Draws 250 shapes from a Random seeded with seed, so the same arguments always give the same
	 * pixels; shapes that reach past the edge are clipped by the Graphics2D.
	 */
	private static BufferedImage pattern(int width, int height, long seed)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Random random = new Random(seed);
		for (int i = 0; i < 250; i++)
		{
			// nextInt(0xFFFFFF) gives an RGB value from 0 to 0xFFFFFE, and Color(int) makes it
			// opaque.
			g.setColor(new Color(random.nextInt(0xFFFFFF)));
			// The size s runs from 6 to 35; even i draws an s by s/2+3 rectangle (s = 20 gives 20
			// x 13), odd i draws an s by s circle.
			int x = random.nextInt(width), y = random.nextInt(height), s = 6 + random.nextInt(30);
			if (i % 2 == 0)
				g.fillRect(x, y, s, s / 2 + 3);
			else
				g.fillOval(x, y, s, s);
		}
		g.dispose();
		return image;
	}

	/**
	 * Compares only the width and every seventh pixel in each direction: a 40 x 30 image gives x
	 * 0, 7, …, 35 and y 0, 7, …, 28, so 30 pixels; the failure message names the pixel.
	 */
	private static void assertSamePixels(BufferedImage expected, BufferedImage actual)
	{
		assertNotNull(actual);
		assertEquals(expected.getWidth(), actual.getWidth());
		for (int y = 0; y < expected.getHeight(); y += 7)
			for (int x = 0; x < expected.getWidth(); x += 7)
				assertEquals(expected.getRGB(x, y), actual.getRGB(x, y), x + "," + y);
	}

	@Test
	void imagesFromFilesAndZipsAreLoadedByTheirSources(@TempDir Path dir) throws Exception
	{
		BufferedImage image = pattern(40, 30, 1);
		Path file = dir.resolve("picture.png");
		assertTrue(ColorUtil.write(image, file.toFile()));
		assertSamePixels(image, ResourceCache.registry.loadPath(file).getImage());

		Path zip = dir.resolve("pictures.zip");
		// Closing the ZipOutputStream finishes the archive, so it must happen before ZipFetcher
		// reads it.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("inside/picture.png"));
			// Writes the PNG bytes into the open entry; the entry is then closed on its own,
			// before the archive.
			ImageIO.write(image, "png", out);
			out.closeEntry();
		}
		// The entry is named by its path inside the archive, not by a file-system path.
		assertSamePixels(image, ResourceCache.registry.loadFrom(new ZipFetcher(zip), Paths.get("inside/picture.png")).getImage());
	}

	@Test
	void refreshedImageShowsTheChangedFileAndAFlushedOneIsDropped(@TempDir Path dir)
	{
		Path file = dir.resolve("changing.png");
		assertTrue(ColorUtil.write(pattern(40, 30, 3), file.toFile()));
		ImageSource source = ResourceCache.registry.loadPath(file);
		// Loads the image before the file is overwritten, so refresh has a loaded image to
		// replace.
		source.getImage();
		BufferedImage changed = pattern(40, 30, 4);
		assertTrue(ColorUtil.write(changed, file.toFile()));
		assertTrue(source.refresh());
		assertSamePixels(changed, source.getImage());
		source.flush();
		assertFalse(source.isLoaded());
	}

	@Test
	void depthBitmapKeepsItsValuesSavedAndReadBack(@TempDir Path dir)
	{
		// ARGB keeps all 32 bits, so the top byte (y << 24) stores part of the value as alpha.
		BufferedImage depth = new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 8; x++)
				depth.setRGB(x, y, 1500 + 250 * x + 0x01000000 * y);
		Path file = dir.resolve("depth.png");
		assertTrue(ColorUtil.write(depth, file.toFile()));
		Bitmap read = Bitmap.wrap(ColorUtil.read(file), ColorSpace.FORMAT_V1);
		// For x = 3, y = 2 the stored value is 1500 + 750 + 0x02000000 = 33556682.
		assertEquals(1500 + 250 * 3 + 0x01000000 * 2, read.valueAt(3, 2));
		// depthAt is expected to be the value divided by 1000: (1500 + 83886080) / 1000 =
		// 83887.58.
		assertEquals((1500 + 0x01000000 * 5) / 1000.0, read.depthAt(0, 5), 1e-9);
	}

	@Test
	void reconstructionStoresTheDepthsItRendered(@TempDir Path dir)
	{
		// a panorama of 800 x 400 with its colour layers; a cloud of a 1 m box 9 m ahead
		FileHandler panorama = new FileHandler(new Item(), dir.resolve("pano.jpg"), false);
		panorama.setSize(new Dimension(800, 400));
		// The colour layers are written at 80 x 40; the check of COLOR_ORIG after the run expects
		// the panorama's 800 width.
		for (ImageFormat2 format : new ImageFormat2[] { ImageFormat2.COLOR_Z, ImageFormat2.COLOR_ORIG })
			assertTrue(ColorUtil.write(pattern(80, 40, 5), panorama.fileFor(format).toFile()));
		// A 1 m cube centred at (9, 0, 0); its half diagonal is sqrt(3)/2 = sqrt(0.75) ≈ 0.866, so
		// its nearest corner lies at about 8.134 m.
		BoundingBox2 box = new BoundingBox2();
		box.include(8.5, -0.5, -0.5);
		box.include(9.5, 0.5, 0.5);
		Filter4 cloud = new Filter4();
		cloud.setSettings(new Settings());
		cloud.setIndex(new Cell(box, new ImportSettings()).getRoot());
		ReconstructionTask task = new ReconstructionTask(panorama);
		// A threshold of 0 and the patch mode's ordinal go into the task's config before it runs.
		task.getConfig().put(RenderTask.THRESHOLD_KEY, 0f);
		task.getConfig().put(RenderTask.PATCH_MODE_KEY, PatchMode.DEMO_PATCH.ordinal());
		task.getParameters().getRoots().add(cloud);
		// The task is passed to its own run call and must report SUCCESS before any layer is read.
		assertEquals(TaskResult.SUCCESS, task.run(task));

		// the stored depth layer as the panorama reads it: the box's near side (9 m less its half diagonal) or nothing
		Bitmap depth = panorama.loadBitmap(ImageFormat2.DEPTH_Z);
		// DEPTH_Z is sampled at (1024, 512), past the panorama's 800 x 400, so it is checked at
		// its own size; the expected value is 8.134 m within 1 mm.
		assertEquals(9 - Math.sqrt(0.75), depth.depthAt(1024, 512), 1e-3);
		for (int y = 0; y < depth.getHeight(); y++)
			for (int x = 0; x < depth.getWidth(); x++)
				if (depth.depthAt(x, y) != 0)
					assertEquals(9 - Math.sqrt(0.75), depth.depthAt(x, y), 1e-3, x + "," + y);

		// the full-size depth layer lines up with the full-size colour layer: both at the panorama's own size
		Bitmap depthOrig = panorama.loadBitmap(ImageFormat2.DEPTH_ORIG);
		BufferedImage colorOrig = ColorUtil.read(panorama.fileFor(ImageFormat2.COLOR_ORIG));
		assertEquals(800, colorOrig.getWidth());
		assertEquals(colorOrig.getWidth(), depthOrig.getWidth());
		assertEquals(colorOrig.getHeight(), depthOrig.getHeight());
		// (400, 200) is the centre of the 800 x 400 layer.
		assertEquals(9 - Math.sqrt(0.75), depthOrig.depthAt(400, 200), 1e-3);
	}

	@Test
	void failedLoadOfAFlushedMemoryImageGivesNoImage()
	{
		// an image made in memory cannot be read again once flushed: the load fails, is logged, and ends
		ImageSource image = ResourceCache.registry.loadImage(pattern(40, 30, 6));
		image.flush();
		assertNull(image.getImage());
		assertTrue(image.hasFailed());
	}

	@Test
	void loadedMemoryImageHasNoFileSize()
	{
		// an image made in memory has no file: it is there once loaded, and its file size is 0
		ImageSource image = ResourceCache.registry.loadImage(pattern(40, 30, 9));
		image.getImage();
		assertTrue(image.exists());
		assertEquals(0, image.getFileSize());
	}

	@Test
	void cacheWithoutTypedCachesSweepsAgainAndAgain()
	{
		ResourceCache empty = new ResourceCache("empty")
		{
			@Override
			protected void initialize()
			{
			}

			@Override
			public long currentUsage()
			{
				return 0;
			}
		};
		// each call sweeps the cache and returns; a sweep left marked as running made the second wait forever
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertTrue(empty.isIdle() && empty.isIdle()));
	}

	@Test
	void ownedImageOutlivesTheCacheSweep() throws Exception
	{
		// the sweep's age limit comes from free memory (50 ms and more): at 0 it drops every image not kept, as the unowned one shows
		ImageSource image = ResourceCache.registry.loadImage(pattern(40, 30, 7)).addOwner(this);
		ImageSource unowned = ResourceCache.registry.loadImage(pattern(40, 30, 8));
		image.getImage();
		unowned.getImage();
		// The age limit is saved, so the shared registry gets it back even when the sweep throws.
		long maxAge = ResourceCache.registry.getMaxAge();
		ResourceCache.registry.resetMaxAge();
		try
		{
			// The 5 ms sleep makes both images older than the reset limit before isIdle sweeps.
			Thread.sleep(5);
			ResourceCache.registry.isIdle();
		}
		finally
		{
			ResourceCache.registry.setMaxAge(maxAge);
		}
		assertTrue(image.isLoaded());
		assertFalse(unowned.isLoaded());
	}

	@Test
	void textureOfAnAppFolderPathShowsThatPathsImage()
	{
		Path path = Paths.get("icons", "texture.png");
		// The same kind and path must give back the same ImageSource instance, not an equal copy.
		assertSame(ResourceCache.registry.loadFrom(SourceKind.APP_PACKAGE, path),
				ResourceCache.registry.loadTexture(SourceKind.APP_PACKAGE, path, null).getSource());
	}

	@Test
	void downloadsThatComeBackWithoutTheirFilesEndAsFailed() throws Exception
	{
		// reset before any download was asked for
		ImageResource idle = new ImageResource("net", "idle.jpg", ".jpg", false, null);
		idle.reset();
		assertTrue(idle.hasFailed());

		// asked for again while the first batch is on its way; the server answers without the file
		CompletableFuture<Consumer<Map<String, String>>> sent = new CompletableFuture<>();
		// The model's handler only keeps the reply callback, so the test chooses when the server
		// answers.
		Model2.setCurrent(new Model2((request, reply) -> sent.complete(reply)));
		try
		{
			ImageResource image = new ImageResource("net", "missing.jpg", ".jpg", false, null);
			CompletableFuture<AssetStream> first = image.loadAsync();
			// Waits up to 10 s until the first batch has actually been sent.
			Consumer<Map<String, String>> reply = sent.get(10, TimeUnit.SECONDS);
			image.loadAsync();
			// An empty map is an answer that holds no file, and the first future must end
			// cancelled.
			reply.accept(new HashMap<>());
			assertThrows(CancellationException.class, () -> first.get(10, TimeUnit.SECONDS));
		}
		finally
		{
			// Clears the current model, so later tests do not send through this handler.
			Model2.setCurrent(null);
		}
	}

	@Test
	void fisheyeFrameMatchesTheColourImageItShows(@TempDir Path dir) throws Exception
	{
		ImageRepair.main(new String[0]); // loads the OpenCV natives, as the start does
		BufferedImage scene = pattern(400, 300, 2);
		Files.createDirectories(dir.resolve("cam"));
		ImageIO.write(scene, "jpg", dir.resolve("cam").resolve("1.jpg").toFile());
		// A 360 x 270 crop at (20, 15) of the scene, saved as PNG; the frame under cam holds the
		// whole scene as JPEG.
		ImageIO.write(scene.getSubimage(20, 15, 360, 270), "png", dir.resolve("colour.png").toFile());
		Mat colour = ImageUtils.loadImage(dir, "colour.png", 1);
		Mat k = new Mat(3, 3, CvType.CV_32F);
		// Row-major intrinsics: focal length 400 in x and y, principal point (200, 150), the
		// centre of the 400 x 300 frame.
		k.put(0, 0, 400f, 0f, 200f, 0f, 400f, 150f, 0f, 0f, 1f);
		CameraParams params = new CameraParams(k, new MatOfFloat(0f, 0f, 0f, 0f), CameraModel.FISHEYE);
		// Only frame 1 in the cam folder is tried, so a match must report index 1 and a score of
		// at least 20.
		MatchResult result = ImageUtils.match(dir, "cam", new int[] { 1 }, ImageUtils.createDetector(FeatureType.SIFT),
				ImageUtils.createMatcher(FeatureType.SIFT), colour, params, new float[] { 1 });
		assertEquals(1, result.getIndex());
		assertTrue(result.getScore() >= 20, "score " + result.getScore());
	}

	@Test
	void depthDownsampledByMinimumKeepsAllItsBits() throws Exception
	{
		ImageRepair.main(new String[0]);
		BufferedImage depth = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 4; x++)
				depth.setRGB(x, y, 7000 - 100 * x - 10 * y);
		// A 0 marks a missing sample, which the minimum skips.
		depth.setRGB(1, 1, 0); // no sample: never the nearest
		Mat mask = new Mat(4, 4, CvType.CV_8UC1);
		Mat half = new Mat(2, 2, CvType.CV_8UC1);
		// downsampleByMin is private and static, so it is reached by reflection and invoked with a
		// null target.
		Method downsample = ImageRepair.class.getDeclaredMethod("downsampleByMin", Mat.class, Bitmap.class, Mat.class);
		downsample.setAccessible(true);
		Bitmap result = (Bitmap) downsample.invoke(null, mask, Bitmap.wrap(depth, ColorSpace.FORMAT_V1), half);
		// Block (0, 0) holds 7000, 6900, 6990 and the skipped 0, so its minimum is 6900; block (1,
		// 1) has its minimum at (3, 3): 7000 − 300 − 30 = 6670.
		assertEquals(7000 - 100, result.valueAt(0, 0));
		assertEquals(7000 - 300 - 30, result.valueAt(1, 1));
	}
}
