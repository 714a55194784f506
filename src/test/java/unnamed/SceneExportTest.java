package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

class SceneExportTest
{
	/**
	 * The eye stands 1.8 above the origin, and every test ray starts there.
	 */
	private static final PointD3 EYE = new PointD3(0, 1.8, 0);

	private static Vec3d toward(double x, double y, double z)
	{
		Vec3d ray = new Vec3d(x - EYE.x, y - EYE.y, z - EYE.z);
		ray.normalize();
		return ray;
	}

	/** SceneExporter.main's tube, box and wall (its axes turned as it turns them), cast at as its panorama casts. */
	@Test
	void theExportersTubeBoxAndPlaneAreFoundAlongTheRayAndHitOnTheirSurface()
	{
		BezierCurve curve = new BezierCurve(null, null);
		// The tube's axis runs from y −2 to 2 at x 5, z −1, with radius 1. Its side nearest the
		// eye is at x 4, where the normal points back along −x.
		curve.setAxis(new PointD3(5, -2, -1), new PointD3(5, 2, -1), 1.0);
		curve.update();
		curve.setColor(Color.GREEN, false, false);
		ExportProfile at = new ExportProfile();
		at.setOrigin((Tuple3d) new PointD3(0, 1, -1));
		// A ray from the eye at 1.8 down toward (0, 1, −1) meets this box's top face at y 1.1,
		// with the normal +y.
		Node4 box = Bounds2.create(at, null, 0.5, 0.2, 0.5, "", -1.0f, false, false, false, false, false);
		box.setColor(Color.BLUE, false, false);
		Plane plane = new Plane(null, null);
		ExportProfile side = new ExportProfile();
		side.setOrigin((Tuple3d) new PointD3(5, 2, 0));
		// The normal −x turns the 10 by 4 wall toward the eye at the origin.
		side.setNormal(new Vec3d(-1, 0, 0), false);
		plane.setFrame(side, 10.0, 4.0);
		plane.update();
		List<Pickable> objects = new ArrayList<>(List.of(curve, box, plane));
		Drawable scene = new Drawable(objects, Drawable.UNIT_SIZE, null);

		Vec3d ray = toward(4, 0, -1);
		assertTrue(scene.candidates(EYE, ray).contains(curve));
		Point2 hit = curve.intersect(EYE, ray);
		// the ray enters the tube (axis x 5, z -1, radius 1) at its near side
		assertArrayEquals(new double[] { 4, 0, -1 }, new double[] { hit.getX(), hit.getY(), hit.getZ() }, 1e-5);
		assertArrayEquals(new float[] { -1, 0, 0 }, new float[] { hit.getNormal().x, hit.getNormal().y, hit.getNormal().z }, 1e-5f);
		assertEquals(Color.GREEN, hit.getMaterial());

		ray = toward(0, 1, -1);
		assertTrue(scene.candidates(EYE, ray).contains(box));
		hit = box.intersect(EYE, ray);
		assertEquals(1.1, hit.getY(), 1e-6);
		assertEquals(1, hit.getNormal().y, 1e-6);
		assertEquals(Color.BLUE, hit.getMaterial());

		// the plane's own pick reads its outline under hidden keys (PolygonPixelSource), so it is only found here
		assertTrue(scene.candidates(EYE, toward(5, 2, 0)).contains(plane));
	}

	/** PanoramaRenderer.renderScene's samples of a depth all round, clipped to the directions of a 1 m square 2 m ahead (+x). */
	@Test
	void theRenderedSamplesLieOnlyInThePyramidTowardTheCorners()
	{
		java.awt.image.BufferedImage depth = new java.awt.image.BufferedImage(400, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// Every pixel holds a depth, so every direction has a sample before clipping.
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 200; y++)
				depth.setRGB(x, y, 5000);
		// The square is at x 2 with sides ±0.5, so |y/x| and |z/x| stay within 0.25; 0.26 allows
		// the edges.
		List<PointD3> corners = List.of(new PointD3(2, -0.5, -0.5), new PointD3(2, 0.5, -0.5), new PointD3(2, 0.5, 0.5), new PointD3(2, -0.5, 0.5));
		List<ColoredVertex> samples = app.image.Bitmap.of(depth, app.image.ImageEncoder.DEFAULT_CONTAINER)
				.renderSamples(null, 0, null, null, corners, 1, true, "", null);
		assertTrue(samples.size() > 10, "samples: " + samples.size());
		for (ColoredVertex v : samples)
			assertTrue(v.getX() > 0 && Math.abs(v.getY() / v.getX()) < 0.26 && Math.abs(v.getZ() / v.getX()) < 0.26,
					"not toward the square: " + v.getX() + " " + v.getY() + " " + v.getZ());
	}

	/** SceneExporter's hits go into its depth panorama (ImageTools.exportFrame) where SphereMap places them, y up, and read back. */
	@Test
	void aHitOfTheDepthPanoramaLandsWhereSphereMapPlacesItAndReadsBack()
	{
		app.image.Bitmap depth = app.image.Bitmap.of(new java.awt.image.BufferedImage(400, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), app.image.ColorSpace.STANDARD);
		for (PointD3 hit : List.of(new PointD3(0, 3, 0.01), new PointD3(-3, 0.5, 0), new PointD3(1, -1, 2), new PointD3(2, 0.3, -1)))
		{
			depth.addPoint((float) hit.x, (float) hit.y, (float) hit.z, app.image.PointQuality.STANDARD);
			app.math.PointD2 at = SphereMap.worldToSphere(hit.x, hit.y, hit.z, 400, 200);
			// Columns wrap around the panorama, and a row of 200 at the very bottom is clamped to
			// 199.
			int x = Math.floorMod((int) at.x, 400), y = Math.min(199, (int) at.y);
			// The stored depth is the distance from the origin, compared to three decimals.
			assertEquals(Math.round(hit.distance(new PointD3()) * 1000), Math.round(depth.depthAt(x, y) * 1000), "at " + x + "," + y);
			PointD3 back = new PointD3();
			assertTrue(depth.sampleInto(null, x, y, null, back));
			// A point read back from its pixel may be off by the pixel's angular size, hence 5% of
			// the distance.
			assertTrue(back.distance(hit) < 0.05 * hit.distance(new PointD3()), hit + " read back as " + back);
		}
		// The first hit, (0, 3, 0.01), is nearly straight up, so it lands in row 0.
		assertTrue(java.util.stream.IntStream.range(0, 400).anyMatch(x -> depth.depthAt(x, 0) > 0), "straight up is the top row");
	}

	/** PanoramaRenderer.renderScene from after its hidden item path: the item's pose, from its file or the identity. */
	@Test
	void anItemMadeFromAPathTakesItsPoseWithItsFilesOrTheIdentity(@TempDir Path dir) throws Exception
	{
		// The rows are a 3 × 4 pose: identity rotation and translation (1, 2, 3). Its inverse maps
		// (1, 2, 5) to (0, 0, 2).
		Path posed = Files.writeString(dir.resolve("scene.txt"), "1 0 0 1\n0 1 0 2\n0 0 1 3\n");
		Item2 sceneItem = new Item2(posed, null);
		assertTrue(sceneItem.loadContainer() != null);
		Matrix4Store xb = new Matrix4Store(sceneItem.getTransform());
		xb.invert();
		PointD3 corner = new PointD3(1, 2, 5);
		xb.transform(corner);
		assertArrayEquals(new double[] { 0, 0, 2 }, new double[] { corner.x, corner.y, corner.z }, 1e-12);

		// No pose file exists beside this path, so its transform stays the identity.
		Item2 plain = new Item2(dir.resolve("plain.png"), null);
		plain.loadContainer();
		Matrix4Store identity = new Matrix4Store();
		identity.setIdentity();
		assertEquals(identity, plain.getTransform());
	}

	/** SceneExporter's colour panorama (ImageRenderer) shows a sphere at the column where its depth panorama places it (SphereMap). */
	@Test
	void theColourPanoramaShowsASphereAtItsDepthColumn(@TempDir Path dir) throws Exception
	{
		SphereShape sphere = new SphereShape(null, null);
		sphere.setCenter(new PointF3(3, 1.8f, 4), null, false);
		sphere.setMeasure(1, false);
		sphere.update();
		sphere.setColor(Color.RED, false, false);
		Matrix4Store view = ArrayUtils.newMatrix();
		view.setTranslation(new Vec3d(0, 1.8, 0));
		// renderToFile is private, so it is reached through reflection.
		java.lang.reflect.Method render = SceneExporter.class.getDeclaredMethod("renderToFile", Drawable.class, Path.class,
				String.class, Matrix4Store.class, int.class, boolean.class, boolean.class, Vec3d.class, double.class);
		render.setAccessible(true);
		// the header and the depth image take names of their own beside the colour image scan.png (their suffixes are hidden)
		render.invoke(null, new Drawable(new ArrayList<Pickable>(List.of(sphere)), Drawable.UNIT_SIZE, null), dir, "scan.png", view, 1,
				true, false, new Vec3d(0, -1, 0), 0.2);
		java.awt.image.BufferedImage colour = javax.imageio.ImageIO.read(dir.resolve("scan.png").toFile());
		// The sphere's centre is at eye height 1.8 and the view is raised by 1.8. Its direction
		// from the eye is therefore (3, 0, 4), on the horizon row 128 of a 256-high image.
		int depthColumn = (int) SphereMap.worldToSphere(3, 0, 4, 512, 256).x;
		// Only pixels with a nonzero alpha were drawn. The middle of those columns must lie within
		// 2 of the depth column.
		int[] seen = java.util.stream.IntStream.range(0, 512).filter(x -> colour.getRGB(x, 128) >>> 24 != 0).toArray();
		assertTrue(seen.length > 0 && Math.abs((seen[0] + seen[seen.length - 1]) / 2 - depthColumn) <= 2,
				"sphere at depth column " + depthColumn + ", colour columns " + java.util.Arrays.toString(seen));
	}
}
