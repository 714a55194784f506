package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.jogamp.vecmath.Tuple3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
	void thePrattFitFindsTheSideOfAFarSphereThatAScanSees()
	{
		// SphereFit main's sphere (100, 0, 0) of radius 1 with 1 mm of noise, seen from one side (36 and 18 degrees
		// each way); the fit's eigenvalue rounds below 0 there, and the smallest non-negative one is no sphere
		Random random = new Random(0);
		int count = 2000;
		double[] xyz = new double[3 * count];
		for (int i = 0; i < count; i++)
		{
			double azimuth = (random.nextDouble() - 0.5) * 2 * Math.PI * 0.2;
			double elevation = (random.nextDouble() - 0.5) * Math.PI * 0.2;
			double d = 1 + 1e-3 * (random.nextDouble() - 0.5) * 2;
			xyz[3 * i] = 100 + d * Math.cos(azimuth) * Math.cos(elevation);
			xyz[3 * i + 1] = d * Math.sin(azimuth) * Math.cos(elevation);
			xyz[3 * i + 2] = d * Math.sin(elevation);
		}
		// the result's keys are hidden, so all collapse into the last: the RMS distance of the fitted sphere
		assertTrue((Double) SphereFit.fitPratt(xyz, count).get("") < 1e-3);
	}

	@Test
	void theLocalFitOfSphereFitsMainFindsTheSphereFromItsSeedOnTheSurface()
	{
		// SphereFit's main from after its hidden result keys: the sphere at (100, 0, 0) of radius 1, the local
		// fit seeded with a radius of 1 cm on its surface
		double[] xyz = spherePoints(new Random(0), 100, 0, 0, 1);
		List<Point2> points = new ArrayList<>();
		for (int i = 0; i < xyz.length / 3; i++)
			points.add(new FanPoints(xyz[3 * i], xyz[3 * i + 1], xyz[3 * i + 2]));
		SolverBase local = SphereFit.createModel(new PointD3(101, 0, 0), 0.01, points, null);
		assertArrayEquals(new double[] { 100, 0, 0, 1 }, local.getValues(), 1e-4);
		assertTrue(local.getCost() < 1e-4);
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

	/** Points on upright cylinders {x, y, radius} from z 0 to height, 3 mm apart as ShapeFitter's main makes them, with 1 mm of noise. */
	private static List<Point2> cylinderPoints(Random random, double[][] cylinders, double height)
	{
		List<Point2> points = new ArrayList<>();
		for (double[] c : cylinders)
			for (int i = 0; i < (int) (2 * Math.PI * c[2] * height / (0.003 * 0.003)); i++)
			{
				double theta = random.nextDouble() * 2 * Math.PI;
				double r = c[2] + (random.nextDouble() - 0.5) * 0.001;
				points.add(new FanPoints(c[0] + r * Math.cos(theta), c[1] + r * Math.sin(theta), random.nextDouble() * height));
			}
		return points;
	}

	@Test
	void slabsOfThreeCylindersChainIntoTheirAxesAsShapeFittersMainJoinsThem()
	{
		// upright cylinders 1 m apart, points 3 mm apart with 1 mm of noise, cut as ShapeFitter's main cuts them:
		// slabs 0.1 thick along z, circles fitted in 3 mm cells, chained within 5 slabs' thickness
		double[][] cylinders = { { 0, 0, 0.1 }, { 1, 0, 0.3 }, { 0, 1, 0.05 } };
		List<Point2> points = cylinderPoints(new Random(3), cylinders, 0.6);
		List<List<SurfacePatch>> slabs = new ArrayList<>();
		for (int slab = 0; slab < 6; slab++)
		{
			ExportProfile cam = new ExportProfile();
			cam.setOrigin((Tuple3d) new PointD3(0.35, 0.5, slab * 0.1));
			cam.setAxes(Geometry2.unitX(), Geometry2.unitY(), false, false);
			SphereCluster slice = SphereCluster.fromBoundedPoints(cam, 2.0, 2.0, null, points, Constants.SAMPLE_STEP, 0.0, 0.0,
					null, null, true, null, 0.003, 0.1, 0.01, 1.0, Constants.SAMPLE_COUNT);
			if (slice != null && !slice.items.isEmpty())
				slabs.add(slice.items);
		}
		List<List<SurfacePatch>> chains = SphereCluster.chainGroups(slabs, Constants.MIN_CLUSTER_SIZE, 0.5, true, true);
		assertNotNull(chains);
		assertEquals(3, chains.size());
		chains.sort(Comparator.comparingDouble(chain -> chain.get(0).getX() + 2 * chain.get(0).getY()));
		for (int i = 0; i < 3; i++)
		{
			SurfacePatch hi = chains.get(i).get(0), lo = chains.get(i).get(chains.get(i).size() - 1);
			assertEquals(6, chains.get(i).size());
			assertArrayEquals(new double[] { cylinders[i][0], cylinders[i][1], cylinders[i][0], cylinders[i][1], 0.5, cylinders[i][2] },
					new double[] { hi.getX(), hi.getY(), lo.getX(), lo.getY(), Math.abs(lo.getZ() - hi.getZ()), 0.5 * (hi.radius + lo.radius) },
					1e-3);
		}
	}

	@Test
	void taskSchedulersCylinderJobFitsTheSectionAroundItsOrigin(@TempDir Path out)
	{
		// TaskScheduler's main from after its log file (hidden name): a third of a pipe of radius 0.3, points 1 mm
		// apart and 5 mm deep, in a grid, the job's origin the first point near the middle
		Random random = new Random(0);
		Grid grid = new Grid(100, 0.05, (List) null, (Settings) null);
		PointD3 origin = null;
		for (int i = 0; i < (int) (0.3 * 2 * Math.PI * 0.3 * 0.3 / (0.001 * 0.001)); i++)
		{
			double u = (-0.5 + random.nextDouble()) * 0.3 * 2 * Math.PI;
			double a = (-0.5 + random.nextDouble()) * 0.3;
			double r = (-0.5 + random.nextDouble()) * 0.005 + 0.3;
			FanPoints point = new FanPoints(r * Math.cos(u), r * Math.sin(u), a);
			grid.addPoint(point);
			if (origin == null && Math.abs(a) < 0.06)
				origin = point.getPoint();
		}
		RenderRequest request = new RenderRequest();
		request.kind = RenderRequest.MODE_ONE;
		request.outputPath = out.toString();
		request.origin = origin;
		request.items = new ArrayList<>(List.of(grid));
		List<Marker2> reports = new ArrayList<>();
		ProgressListener2 listener = progress -> reports.add(progress.getSource());
		TaskScheduler.addListener(listener);
		try
		{
			TaskScheduler.buildResult(request, 1);
		}
		finally
		{
			TaskScheduler.removeListener(listener);
		}
		Marker2 outcome = reports.get(reports.size() - 1);
		assertEquals(Status2.DONE_SUCCESS, outcome.getState());
		BezierCurve cylinder = (BezierCurve) outcome.getData();
		assertEquals(0.6, cylinder.getDiameter(false), 2e-3);
		assertEquals(1, Math.abs(cylinder.getDirection(false).z), 1e-4);
		// the section the probe tube took (PROBE_DIAMETER long), not the 2 mm axis the fit starts from
		assertTrue(cylinder.getLength(false) >= Constants.PROBE_DIAMETER, "length " + cylinder.getLength(false));
		for (int end = 0; end < 2; end++)
			assertEquals(0, Math.hypot(cylinder.getEndPoint(end, false).x, cylinder.getEndPoint(end, false).y), 1e-3);
	}

	@Test
	void aSamplesSphericalColumnsGiveTheirVectorAndItsCartesianOnesAreCopied() throws Exception
	{
		// the data set's attribute and tag keys are hidden, so all are empty; the document lets such names through
		org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.setStrictErrorChecking(false);
		org.w3c.dom.Element element = document.createElement("set");
		element.setAttribute("", "0");
		org.w3c.dom.Element channels = document.createElement("");
		for (String name : new String[] { "a", "b", "c" })
			channels.appendChild(document.createElement(name));
		element.appendChild(channels);
		Column2 sample = new Column2(new XmlDataSet(null, element), 1);
		sample.values[0][0] = 2;
		sample.values[1][0] = Math.PI / 2;
		sample.values[2][0] = Math.PI / 2;

		PointD3 vector = new PointD3();
		sample.fillVector(0, new int[] { 0, 1, 2 }, true, vector);
		assertArrayEquals(new double[] { 0, 2, 0 }, new double[] { vector.x, vector.y, vector.z }, 1e-12);
		sample.fillVector(0, new int[] { 0, 1, 2 }, false, vector);
		assertArrayEquals(new double[] { 2, Math.PI / 2, Math.PI / 2 }, new double[] { vector.x, vector.y, vector.z }, 1e-12);
	}

	@Test
	void theIndexDrawsTheOutlineOfEachOfItsCells()
	{
		BoundingBox2 bounds = new BoundingBox2();
		bounds.add((app.math.Point3Api) new PointD3(0.2, 0.2, 0.2));
		bounds.add((app.math.Point3Api) new PointD3(2.5, 1, 1));
		org.jogamp.java3d.Group group = new org.jogamp.java3d.Group();
		new Drawable(bounds, Drawable.UNIT_SIZE, null).addShapes(group);
		assertEquals(1, group.numChildren());
	}

	@Test
	void anElbowsBoundingSizeHoldsItsLargestExtent()
	{
		Elbow elbow = new Elbow(null, null);
		elbow.setOuterRadius(2, true);
		elbow.setInnerRadius(0.5, true);
		elbow.setAngle(Math.PI);
		elbow.updateGeometry();
		BoundingBox2 box = elbow.localBounds;
		double largest = Math.max(box.sizeX(), Math.max(box.sizeY(), box.sizeZ()));
		assertTrue(elbow.getBoundingSize() >= largest, elbow.getBoundingSize() + " < " + largest);
	}

	@Test
	void aTubeStandingUprightOnAPlaneGivesACutOfItsRadiusInLength()
	{
		// a tube of radius 1 from the origin along (1, 1, 1), the plane through (1, 1, 1) square to it
		BezierCurve curve = new BezierCurve(null, null);
		curve.setAxis(new PointD3(0, 0, 0), new PointD3(2, 2, 2), 1.0);
		curve.update();
		Plane plane = new Plane(null, null);
		ExportProfile frame = new ExportProfile();
		frame.setOrigin((Tuple3d) new PointD3(1, 1, 1));
		frame.setNormal(new Vec3d(1, 1, 1), false);
		plane.setFrame(frame, 10.0, 4.0);
		plane.update();
		CylinderBody cut = CylinderTool.buildBody(curve, plane);
		double along = 3 / Math.sqrt(3);
		// 3 along the axis from the cut's base: 2 beyond its far end
		assertEquals(2, cut.distance(1 + along, 1 + along, 1 + along), 1e-9);
	}

	@Test
	void theHullOnAPlaneLeavesItsReferencePointWhereItWas()
	{
		List<PointD3> points = List.of(new PointD3(0, 0, 0), new PointD3(1, 0, 0), new PointD3(1, 1, 0), new PointD3(0, 1, 0),
				new PointD3(0.5, 0.5, 0));
		PointD3 face = new PointD3(0.5, 0.5, 3);
		assertEquals(4, ConvexHull.convexHullOnPlane(points, face).size());
		assertEquals(new PointD3(0.5, 0.5, 3), face);
	}

	@Test
	void aCurveEndJoinedToItsNearestCurveTakesNoSecondFillet()
	{
		// three pipes of radius 0.1 pointing away from one corner, joined as ShortcutController joins them: a's end
		// lies 0.42 from b's, c's 0.45 from b's and 0.86 from a's, so b's end takes a's fillet and c is left alone
		BezierCurve a = new BezierCurve(null, null), b = new BezierCurve(null, null), c = new BezierCurve(null, null);
		a.setAxis(new PointD3(0.3, 0, 0), new PointD3(2, 0, 0), 0.1);
		b.setAxis(new PointD3(0, 0.3, 0), new PointD3(0, 2, 0), 0.1);
		c.setAxis(new PointD3(-0.4, 0.5, 0), new PointD3(-1.6, 2, 0), 0.1);
		List<FilletArc> fillets = FilletArc.findFillets(List.of(a, b, c), Constants.INS_DEFAULT_LENGTH, Constants.TOLERANCE, 0.5,
				false, 1.0);
		assertEquals(1, fillets.size());
	}

	@Test
	void emptyPointListsGiveNoFrameAnInfiniteErrorAndNoLine()
	{
		assertEquals(null, FrameFitter.computeFrame(new ArrayList<PointD3>(), null));
		assertEquals(Double.POSITIVE_INFINITY, FrameFitter.meanSquaredError(new ArrayList<PointD3>(), null, null, new double[3], new double[3]));
		assertEquals(false, GeometryMath.isNearLine(new double[0], 0.05));
	}

	@Test
	void cellsAcrossACellBorderJoinOneCluster()
	{
		// two points 0.2 apart on either side of the border between cells 0 and 1 of a grid of 1 m cells
		Grid grid = new Grid(100, 1.0, List.of(new FanPoints(0.9, 0.5, 0.5), new FanPoints(1.1, 0.5, 0.5)), null);
		assertTrue(grid.buildClusters());
		assertEquals(2, grid.getCluster(1).getItems().size());
	}
}
