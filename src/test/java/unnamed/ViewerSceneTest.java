package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.ColorCube;
import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;

/**
 * The 3D view (run under Xvfb): its canvas shows the scene of its root group, picks in it, moves the camera
 * when dragged, and shows a layer's group. Viewer3D stops on its hidden layout constraint in initCanvas, so
 * the view is built from its base, AudioDevice, whose canvas Viewer3D lays out.
 */
class ViewerSceneTest {

	private JFrame frame;

	private AudioDevice showView() throws Exception {
		AudioDevice view = new AudioDevice(null, false, true, Filter5.VIEW3D) {
			private static final long serialVersionUID = 1L;
		};
		view.getCanvas();
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			frame.add(view);
			frame.setSize(240, 240);
			frame.setVisible(true);
		});
		return view;
	}

	@AfterEach
	void close() throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
	}

	/** Whether the condition comes true within 5 s. */
	private static boolean soon(java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		return condition.getAsBoolean();
	}

	/** Whether the canvas's middle pixel on screen comes to show (or not) the background, a corner's colour. */
	private static boolean middleShowsBackground(Picture canvas, boolean background) throws Exception {
		Robot robot = new Robot();
		return soon(() -> {
			Point p = canvas.getLocationOnScreen();
			int middle = robot.getPixelColor(p.x + canvas.getWidth() / 2, p.y + canvas.getHeight() / 2).getRGB();
			return (middle == robot.getPixelColor(p.x + 2, p.y + 2).getRGB()) == background;
		});
	}

	private static void send(Picture canvas, int id, int x, int modifiers, int button) throws Exception {
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
				modifiers, x, canvas.getHeight() / 2, 1, false, button)));
	}

	/** Drags 60 pixels to the right with the button; answers whether the camera moved while the button was held. */
	private static boolean dragMoves(Picture canvas, int button) throws Exception {
		Matrix4Store before = canvas.getMatrix();
		int x = canvas.getWidth() / 2, mask = InputEvent.getMaskForButton(button);
		send(canvas, MouseEvent.MOUSE_PRESSED, x, mask, button);
		send(canvas, MouseEvent.MOUSE_DRAGGED, x + 60, mask, button);
		Thread.sleep(400);
		boolean moved = !before.equals(canvas.getMatrix());
		send(canvas, MouseEvent.MOUSE_RELEASED, x + 60, 0, button);
		return moved;
	}

	@Test
	void cubeIsDrawnPickedAndDragTurnsTheCamera() throws Exception {
		AudioDevice view = showView();
		Picture canvas = view.getCanvas();

		// a cube of side 1 three units in front of the camera (which looks down -z from the origin)
		ColorCube cube = new ColorCube(0.5);
		cube.getGeometry().setCapability(Geometry.ALLOW_INTERSECT);
		Transform3D place = new Transform3D();
		place.setTranslation(new Vector3d(0, 0, -3));
		TransformGroup placed = new TransformGroup(place);
		placed.addChild(cube);
		BranchGroup shape = new BranchGroup();
		shape.addChild(placed);
		canvas.getRootGroup().addChild(shape);

		assertTrue(middleShowsBackground(canvas, false), "the cube is drawn");

		PickNode hit = PickHelper.pickClosest(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas, null, false, false, true,
				PickHelper.maxDistance, PickHelper.tolerance, null, false).getEffective();
		assertNotNull(hit, "the ray through the middle pixel meets the cube");
		PointD3 p = hit.getShape();
		assertEquals(-2.5, p.z, 1e-3, "on the cube's front face");
		assertEquals(0, p.x, 0.02);
		assertEquals(0, p.y, 0.02);

		Matrix4Store before = canvas.getMatrix();
		int x = canvas.getWidth() / 2;
		send(canvas, MouseEvent.MOUSE_PRESSED, x, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		send(canvas, MouseEvent.MOUSE_DRAGGED, x + 60, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		assertTrue(middleShowsBackground(canvas, true), "the cube left the middle of the view");
		send(canvas, MouseEvent.MOUSE_RELEASED, x + 60, 0, MouseEvent.BUTTON1);
		assertNotEquals(before, canvas.getMatrix(), "the drag moved the camera");
		Thread.sleep(600);
		Matrix4Store released = canvas.getMatrix();
		Thread.sleep(300);
		assertEquals(released, canvas.getMatrix(), "the camera stops once the button is released");

		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, x, x, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2)));
		assertTrue(soon(() -> !released.equals(canvas.getMatrix())), "the wheel zooms");
	}

	/** Holds the key down on the canvas for half a second; answers how far the camera went meanwhile. */
	private static PointD3 holdKey(Picture canvas, int code) throws Exception {
		PointD3 before = canvas.getEyePosition();
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED,
				System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
		Thread.sleep(100);
		PointD3 moved = canvas.getEyePosition();
		moved.sub(before);
		return moved;
	}

	@Test
	void arrowKeyFliesForwardTillReleased() throws Exception {
		Picture canvas = showView().getCanvas();
		PointD3 moved = holdKey(canvas, KeyEvent.VK_UP);
		assertTrue(moved.z < -0.1, "the up arrow flies along the view (-z): " + moved);
		PointD3 released = canvas.getEyePosition();
		Thread.sleep(300);
		assertEquals(released, canvas.getEyePosition(), "released, the camera stays");
	}

	@Test
	void pageUpFliesUp() throws Exception {
		PointD3 moved = holdKey(showView().getCanvas(), KeyEvent.VK_PAGE_UP);
		assertTrue(moved.y > 0.1, "page up rises: " + moved);
		assertEquals(0, moved.z, 1e-9, "and keeps the distance along the view");
	}

	@Test
	void rightDragTurnsInPlace() throws Exception {
		Picture canvas = showView().getCanvas();
		Matrix4Store away = canvas.getMatrix();
		away.setTranslation(new Vector3d(1, 0, 2));
		canvas.setMatrix(away, null, true);
		PointD3 eye = canvas.getEyePosition();
		assertTrue(dragMoves(canvas, MouseEvent.BUTTON3));
		assertEquals(0, eye.distance(canvas.getEyePosition()), 1e-9, "the camera stays where it is");
		assertTrue(canvas.getViewDirection().x > 0.05, "and turns to the right: " + canvas.getViewDirection());
	}

	@Test
	void middleDragPansWithThePointer() throws Exception {
		Picture canvas = showView().getCanvas();
		// a point at the zoom distance ahead, where the pan follows the pointer pixel by pixel
		PointD3 ahead = new PointD3(0, 0, -canvas.getZoomDistance());
		Coordinate2 before = canvas.project(ahead);
		assertTrue(dragMoves(canvas, MouseEvent.BUTTON2));
		Coordinate2 after = canvas.project(ahead);
		assertEquals(60, after.x - before.x, 6, "the point follows the pointer 60 pixels to the right");
		assertEquals(0, after.y - before.y, 1e-6);
	}

	@Test
	void clickSelectsTheObjectUnderThePointer() throws Exception {
		Picture canvas = showView().getCanvas();
		ColorCube cube = new ColorCube(0.5);
		cube.getGeometry().setCapability(Geometry.ALLOW_INTERSECT);
		Node4 object = new Node4() {
		};
		cube.setUserData(object);
		Transform3D place = new Transform3D();
		place.setTranslation(new Vector3d(0, 0, -3));
		TransformGroup placed = new TransformGroup(place);
		placed.addChild(cube);
		BranchGroup shape = new BranchGroup();
		shape.addChild(placed);
		canvas.getRootGroup().addChild(shape);
		assertTrue(middleShowsBackground(canvas, false), "the cube is drawn");

		int x = canvas.getWidth() / 2;
		send(canvas, MouseEvent.MOUSE_CLICKED, x, 0, MouseEvent.BUTTON1);
		assertTrue(soon(() -> Session2.getInstance().getSelection() == object), "the click on the cube selects its object");
		send(canvas, MouseEvent.MOUSE_CLICKED, 5, 0, MouseEvent.BUTTON1);
		assertTrue(soon(() -> Session2.getInstance().getSelection() == null), "a click beside it selects nothing");
	}

	@Test
	void centringTheCameraLeavesItInPlace() throws Exception {
		// Viewer3D.applyMoveMode (behind its hidden layout key) centres the camera on the point at the zoom distance ahead
		Picture canvas = showView().getCanvas();
		Matrix4Store before = canvas.getMatrix();
		PointD3 ahead = new PointD3(0, 0, -canvas.getZoomDistance());
		canvas.setPosition(ahead.x, ahead.y, ahead.z, null);
		assertEquals(before, canvas.getMatrix(), "the camera stays where it is");
		assertEquals(ahead, canvas.getCenter(null), "centred on the point");
	}

	@Test
	void switchedOffRotationOrPanLeavesTheCamera() throws Exception {
		AudioDevice view = showView();
		Picture canvas = view.getCanvas();
		// flying: the left drag turns around the model, the right drag turns in place, the middle drag pans
		view.setRotationEnabled(false);
		assertFalse(dragMoves(canvas, MouseEvent.BUTTON1), "rotation off: the left drag leaves the camera");
		assertFalse(dragMoves(canvas, MouseEvent.BUTTON3), "rotation off: the right drag leaves the camera");
		assertTrue(dragMoves(canvas, MouseEvent.BUTTON2), "rotation off: the middle drag still pans");
		view.setRotationEnabled(true);
		view.setPanEnabled(false);
		assertFalse(dragMoves(canvas, MouseEvent.BUTTON2), "pan off: the middle drag leaves the camera");
		assertTrue(dragMoves(canvas, MouseEvent.BUTTON3), "pan off: the right drag still turns");
	}

	@Test
	void layerGroupGoesUnderTheRoot() throws Exception {
		AudioDevice view = showView();
		Archive group = new Archive(null);
		Node4 node = new Node4() {
		};
		node.getParts().add(new Record2("p", new PointF3(0, 0, -3)));
		group.add(node);
		int children = view.getCanvas().getRootGroup().numChildren();

		view.build(group, true, 1, 0, true, true);
		assertEquals(children, view.getCanvas().getRootGroup().numChildren(), "a hidden group is not shown");

		view.build(group, false, 1, 0, true, true);
		assertEquals(children + 1, view.getCanvas().getRootGroup().numChildren(), "the group's node is shown");

		view.build(group, false, 1, 0, true, true);
		assertEquals(children + 1, view.getCanvas().getRootGroup().numChildren(), "built again, it is shown once");
		view.build(group, true, 1, 0, true, true);
		assertEquals(children, view.getCanvas().getRootGroup().numChildren(), "hidden, it goes");
	}
}
