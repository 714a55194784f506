package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.jogamp.vecmath.Tuple3d;
import org.junit.jupiter.api.Test;

import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

class FittingTest
{
	/** Points on the sphere, 5 mm apart as SphereFit's main makes them, with up to 0.1 mm of noise. */
	private static double[] spherePoints(Random random, double cx, double cy, double cz, double r)
	{
		int count = (int) (4 * Math.PI * r * r / (0.005 * 0.005));
		double[] xyz = new double[3 * count];
		for (int i = 0; i < count; i++)
		{
			double azimuth = (random.nextDouble() - 0.5) * 2 * Math.PI;
			double elevation = (random.nextDouble() - 0.5) * Math.PI;
			double d = r + 1e-4 * (random.nextDouble() - 0.5) * 2;
			xyz[3 * i] = cx + d * Math.cos(azimuth) * Math.cos(elevation);
			xyz[3 * i + 1] = cy + d * Math.sin(azimuth) * Math.cos(elevation);
			xyz[3 * i + 2] = cz + d * Math.sin(elevation);
		}
		return xyz;
	}

	@Test
	void twoNoisySpheresComeBackThroughTheAlgebraicPrattAndModelFits()
	{
		Random random = new Random(0);
		for (double[] sphere : new double[][] { { 2, -1, 3, 0.5 }, { -10, 4, 0.5, 2 } })
		{
			double[] xyz = spherePoints(random, sphere[0], sphere[1], sphere[2], sphere[3]);
			int count = xyz.length / 3;
			// the result's keys are hidden, so all collapse into one: the last, the RMS distance of the fitted sphere
			assertTrue((Double) SphereFit.fitAlgebraic(xyz, count).get("") < 1e-4);
			assertTrue((Double) SphereFit.fitPratt(xyz, count).get("") < 1e-4);

			List<Point2> points = new ArrayList<>();
			for (int i = 0; i < count; i++)
				points.add(new FanPoints(xyz[3 * i], xyz[3 * i + 1], xyz[3 * i + 2]));
			LimitedJob job = new LimitedJob(true, 0.0, 2.0);
			job.setGrid(new Grid(100, 0.05, points, null));
			job.setup(new PointD3(sphere[0] + sphere[3], sphere[1], sphere[2]), null);
			for (int axis = 1; axis <= 2; axis++)
			{
				SolverBase model = SphereFit.fitModel(job, null, false, 0, null, 2.0f, axis, null, 0);
				assertNotNull(model, "axis " + axis);
				assertArrayEquals(sphere, model.getValues(), 1e-3, "axis " + axis);
			}
		}
	}

	@Test
	void aSlabGivesItsFrameAndThePlanesMeanSquareError()
	{
		Random random = new Random(1);
		List<Point2> slab = new ArrayList<>();
		for (int i = 0; i < 20000; i++)
			slab.add(new FanPoints(1 + (random.nextDouble() - 0.5) * 10, 2 + (random.nextDouble() - 0.5) * 3,
					3 + (random.nextDouble() - 0.5) * 0.2));

		FitResult frame = FrameFitter.computeFrame(slab, null);
		assertArrayEquals(new double[] { 1, 2, 3 }, new double[] { frame.pivot.x, frame.pivot.y, frame.pivot.z }, 0.05);
		assertEquals(1, Math.abs(frame.pivots[frame.count].z), 1e-3);
		assertEquals(1, Math.abs(frame.pivots[frame.index].x), 1e-3);

		double[] normal = new double[3];
		double[] centre = new double[3];
		// a uniform thickness of 0.2 has a variance of 0.2^2 / 12 about the mid-plane
		assertEquals(0.2 * 0.2 / 12, FrameFitter.meanSquaredError(slab, null, null, normal, centre), 1e-4);
		assertEquals(1, Math.abs(normal[2]), 1e-3);
	}

	@Test
	void aRayThroughTheCentreOfASphereHitsItsSurface()
	{
		SphereShape sphere = new SphereShape(null, null);
		sphere.setCenter(new PointF3(5, 0, 0), null, false);
		sphere.setMeasure(1.1, false);
		sphere.update();
		PointD3 eye = new PointD3(0, 1.8, 0);
		Vec3d ray = new Vec3d(5, -1.8, 0);
		ray.normalize();

		List<Pickable> scene = new ArrayList<>();
		scene.add(sphere);
		assertTrue(new Drawable(scene, Drawable.UNIT_SIZE, null).candidates(eye, ray).contains(sphere));
		Point2 hit = sphere.intersect(eye, ray);
		assertNotNull(hit);
		double along = Math.hypot(5, 1.8) - 1.1;
		assertArrayEquals(new double[] { eye.x + along * ray.x, eye.y + along * ray.y, 0 },
				new double[] { hit.getX(), hit.getY(), hit.getZ() }, 1e-5);
		assertEquals(-1, hit.getNormal().dot(new app.math.Vec3f(ray)), 1e-5);
	}

	@Test
	void aSliceOfTwoCylindersGivesTheirCirclesAsShapeFittersMainCutsThem()
	{
		Random random = new Random(2);
		double[][] cylinders = { { 0, 0, 0.1 }, { 1, 0, 0.3 } };
		List<Point2> points = new ArrayList<>();
		for (double[] c : cylinders)
			for (int i = 0; i < (int) (2 * Math.PI * c[2] * 0.2 / (0.003 * 0.003)); i++)
			{
				double theta = random.nextDouble() * 2 * Math.PI;
				double r = c[2] + (random.nextDouble() - 0.5) * 0.001;
				points.add(new FanPoints(c[0] + r * Math.cos(theta), c[1] + r * Math.sin(theta), random.nextDouble() * 0.2));
			}
		ExportProfile slice = new ExportProfile();
		slice.setOrigin((Tuple3d) new PointD3(0.5, 0, 0.1));
		slice.setAxes(Geometry2.unitX(), Geometry2.unitY(), false, false);

		SphereCluster found = SphereCluster.fromBoundedPoints(slice, 2.0, 1.0, null, points, Constants.SAMPLE_STEP, 0.0,
				0.0, null, null, true, null, 0.003, 0.1, 0.01, 1.0, Constants.SAMPLE_COUNT);
		assertNotNull(found);
		List<SurfacePatch> circles = new ArrayList<>(found.items);
		circles.sort(Comparator.comparingDouble(SurfacePatch::getX));
		assertEquals(2, circles.size());
		for (int i = 0; i < 2; i++)
			assertArrayEquals(cylinders[i], new double[] { circles.get(i).getX(), circles.get(i).getY(), circles.get(i).radius },
					1e-3);
	}
}
