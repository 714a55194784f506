package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Path;

import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/**
 * Locate without a point turns the registered 3D views to the middle of the object's placed box (run under Xvfb).
 * Viewer3D stops on its hidden layout key (initCanvas): the view is its base, registered as ViewerPanel registers its viewer.
 */
class LocateTest {

	private final AbstractUi ui = new AbstractUi();
	private final AudioDevice view = new AudioDevice(ui, false, true, Filter5.VIEW3D) {
		private static final long serialVersionUID = 1L;
	};

	/** Locates the object from a camera off the origin and asserts that the camera then looks at the point. */
	private void assertLocatedAt(SceneObject object, PointD3 point) {
		ui.addViewer(view);
		view.getCanvas().lookAt(new PointD3(0, 0, 5), null, new PointD3(), null, false, false);
		ui.locate(object, null, false, true);
		PointD3 eye = view.getCanvas().getEyePosition();
		Vec3d toPoint = new Vec3d(point.x - eye.x, point.y - eye.y, point.z - eye.z);
		toPoint.normalize();
		Vec3d direction = view.getCanvas().getViewDirection();
		direction.normalize();
		assertEquals(1, direction.dot(toPoint), 1e-6, "the camera looks at " + point + ", along " + direction);
	}

	@Test
	void shownMeshHasItsFilesBoxAndIsLookedAt(@TempDir Path dir) throws Exception {
		Settings project = new Settings();
		Session2.getInstance().open(project);
		try {
			Layer2 layer = ViewerSceneTest.meshLayer(dir, "v 4 -1 -3\nv 6 -1 -3\nv 5 1 -5\nf 1 2 3\n");
			layer.attachTo(view);
			Node4 mesh = layer.getDataset().getNodes().get(0);
			assertEquals(new PointD3(5, 0, -4), mesh.getBoundingBox().getCenter(), "the box of the file's triangle");
			assertLocatedAt(mesh, new PointD3(5, 0, -4));
		} finally {
			Session2.getInstance().close(project);
		}
	}

	@Test
	void cloudAndPlacedNodeAreLookedAtByTheirBoxes() {
		// a cloud's points are in world coordinates: its position is the origin
		Node4 cloud = new Node4() {
		};
		cloud.getParts().add(new Record2("a", new PointF3(4, 1, -6)));
		cloud.getParts().add(new Record2("b", new PointF3(6, 3, -8)));
		assertLocatedAt(cloud, new PointD3(5, 2, -7));

		Node4 placed = new Node4() {
		};
		placed.getParts().add(new Record2("a", new PointF3(-3, 0, 0)));
		placed.getParts().add(new Record2("b", new PointF3(-5, 2, 0)));
		Matrix4Store placement = new Matrix4Store();
		placement.setIdentity();
		placement.setTranslation(new Vector3d(0, 0, -10));
		placed.setTransform(placement);
		assertLocatedAt(placed, new PointD3(-4, 1, -10));
	}

	@Test
	void wheelAfterFocusOnASmallNodeZoomsTowardsIt() {
		// a node a fifth of a unit across, focused as Viewer3D's locate focuses it: the camera stands a fraction of a unit away
		Node4 small = new Node4() {
		};
		small.getParts().add(new Record2("a", new PointF3(5, 2, -7)));
		small.getParts().add(new Record2("b", new PointF3(5.1f, 2.1f, -7.1f)));
		Picture canvas = view.getCanvas();
		canvas.setSize(240, 240);
		canvas.lookAt(new PointD3(0, 0, 5), null, new PointD3(), null, false, false);
		canvas.focus(small.getBoundingBox(), small.getOuterMatrix(), false);
		PointD3 center = small.getBoundingBox().transformed(small.getOuterMatrix()).getCenter();
		double before = canvas.getEyePosition().distance(center);

		// one notch of the wheel towards the screen, in the middle of the canvas, as the canvas hands it to the view
		ItemSelection notch = new ItemSelection(MouseEventKind.MOUSE_WHEEL_MOVED, canvas, 120, 120, 0);
		notch.wheelRotation = -1;
		view.handlePointer(notch);

		PointD3 eye = canvas.getEyePosition();
		Vec3d toCenter = new Vec3d(center.x - eye.x, center.y - eye.y, center.z - eye.z);
		assertTrue(toCenter.dot(canvas.getViewDirection()) > 0, "the node is still ahead of the camera at " + eye);
		assertTrue(canvas.isVisible(center.x, center.y, center.z), "the node is still in view");
		assertEquals(before / 1.05, eye.distance(center), 1e-6, "a notch brings the camera a twentieth nearer");
	}

	@Test
	void focusOnAWideCanvasShowsTheWholeBox() {
		// a cube focused on a canvas four times wider than tall: its corners stay inside the shorter, vertical opening
		Node4 cube = new Node4() {
		};
		cube.getParts().add(new Record2("a", new PointF3(-1, -1, -1)));
		cube.getParts().add(new Record2("b", new PointF3(1, 1, 1)));
		Picture canvas = view.getCanvas();
		canvas.setSize(400, 100);
		canvas.lookAt(new PointD3(0, 0, 5), null, new PointD3(), null, false, false);
		canvas.focus(cube.getBoundingBox(), cube.getOuterMatrix(), false);
		for (int corner = 0; corner < 8; corner++) {
			PointD3 p = new PointD3((corner & 1) * 2 - 1, (corner & 2) - 1, (corner & 4) / 2 - 1);
			assertTrue(canvas.isVisible(p.x, p.y, p.z), "corner " + p + " in view from " + canvas.getEyePosition());
		}
	}

	@Test
	void unplacedBillboardWritesTheOriginForItsPoint() {
		// a single-point object has no box until it is placed
		ByteBuffer buffer = ByteBuffer.allocate(12);
		assertTrue(new QuadBillboardObject().writeTo(buffer));
		assertEquals(ByteBuffer.allocate(12), buffer.flip());
	}
}
