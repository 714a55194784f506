/*
 * Drives the 3D view on a real screen: a base view is shown in a 240 by 240 frame, content goes
 * under the canvas's root group or through build and attachTo, and input arrives as synthetic
 * mouse, wheel, key and drop events sent on the event thread. Results are read back from the
 * canvas's camera matrix, eye position, field of view and projections, from the session
 * singleton's selection, and from screen pixels sampled with Robot. Rendering and camera motion
 * run asynchronously, so checks poll through soon for about five seconds or sleep a fixed time
 * before comparing. The layer tests open a project on the session and close it in finally. The
 * last tests check tile placement, octree release, reparenting, label visits and interaction trees
 * without any window.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.ColorCube;
import org.jogamp.vecmath.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;

/**
 * The 3D view (run under Xvfb): its canvas shows the scene of its root group, picks in it, moves the camera
 * when dragged, and shows a layer's group and file. Viewer3D stops on its hidden layout constraint in initCanvas, so
 * the view is built from its base, AudioDevice, whose canvas Viewer3D lays out.
 */
class ViewerSceneTest {

	/**
	 * Set on the event thread by showView and disposed after each test; JUnit makes a fresh
	 * instance per test, so it stays null in tests that never show a view.
	 */
	private JFrame frame;

	/**
	 * Most tests need no context, so they pass null.
	 */
	private AudioDevice showView() throws Exception {
		return showView(null);
	}

	private AudioDevice showView(AppContext3 context) throws Exception {
		AudioDevice view = new AudioDevice(context, false, true, Filter5.VIEW3D) {
			private static final long serialVersionUID = 1L;
		};
		// as Viewer3D sets its canvas up: the canvas's own controls off, the view's move controllers move the camera
		view.getCanvas().getControls().setEnabled(false);
		view.setRotationEnabled(false);
		view.setPanEnabled(false);
		// invokeAndWait returns only once the frame is visible, so callers can read the canvas's
		// size and screen location right away.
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
		// Null when the test built its view without showing it, as the drop and tile tests do.
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
	}

	/** Whether the condition comes true within 5 s (once seen true, a redrawn frame can't take it back). */
	private static boolean soon(java.util.function.BooleanSupplier condition) throws Exception {
		// 50 tries 100 ms apart give about 5 s, and one more check follows the last sleep.
		for (int i = 0; i < 50; i++) {
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** Whether the canvas's middle pixel on screen comes to show (or not) the background, a corner's colour. */
	private static boolean middleShowsBackground(Picture canvas, boolean background) throws Exception {
		// Robot reads the real screen, so these checks need a display such as Xvfb.
		Robot robot = new Robot();
		return soon(() -> {
			Point p = canvas.getLocationOnScreen();
			int middle = robot.getPixelColor(p.x + canvas.getWidth() / 2, p.y + canvas.getHeight() / 2).getRGB();
			// The pixel at (2, 2) inside the canvas stands for the background; comparing the match
			// with the wanted flag lets one loop wait either for something to appear (false) or to
			// leave (true).
			return (middle == robot.getPixelColor(p.x + 2, p.y + 2).getRGB()) == background;
		});
	}

	/**
	 * Every event lands at the canvas's vertical middle with one click and no popup trigger, and
	 * is dispatched on the event thread, so the listeners have run when this returns.
	 */
	private static void send(Picture canvas, int id, int x, int modifiers, int button) throws Exception {
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
				modifiers, x, canvas.getHeight() / 2, 1, false, button)));
	}

	/** Drags 60 pixels to the right with the button; answers whether the camera moved while the button was held. */
	private static boolean dragMoves(Picture canvas, int button) throws Exception {
		Matrix4Store before = canvas.getMatrix();
		// getMaskForButton gives the held-button mask, for example BUTTON3 gives
		// BUTTON3_DOWN_MASK, which tells drag handlers which button is down.
		int x = canvas.getWidth() / 2, mask = InputEvent.getMaskForButton(button);
		send(canvas, MouseEvent.MOUSE_PRESSED, x, mask, button);
		send(canvas, MouseEvent.MOUSE_DRAGGED, x + 60, mask, button);
		// The button stays held for 400 ms so the camera can move before the matrices are
		// compared.
		Thread.sleep(400);
		boolean moved = !before.equals(canvas.getMatrix());
		// The release carries no modifiers and ends the drag, leaving the view idle for later
		// checks.
		send(canvas, MouseEvent.MOUSE_RELEASED, x + 60, 0, button);
		return moved;
	}

	@Test
	void cubeIsDrawnPickedAndDragTurnsTheCamera() throws Exception {
		AudioDevice view = showView();
		Picture canvas = view.getCanvas();

		// a cube of side 1 three units in front of the camera (which looks down -z from the origin)
		ColorCube cube = new ColorCube(0.5);
		// Java 3D lets live geometry be intersected only with this capability, and the pick below
		// intersects it.
		cube.getGeometry().setCapability(Geometry.ALLOW_INTERSECT);
		Transform3D place = new Transform3D();
		place.setTranslation(new Vector3d(0, 0, -3));
		TransformGroup placed = new TransformGroup(place);
		placed.addChild(cube);
		BranchGroup shape = new BranchGroup();
		shape.addChild(placed);
		// Java 3D only lets a BranchGroup be added under a live group, hence the extra BranchGroup
		// around the placed cube.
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
		// The button stays down until the cube has left the middle, because middleShowsBackground
		// waits while the drag still holds.
		send(canvas, MouseEvent.MOUSE_PRESSED, x, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		send(canvas, MouseEvent.MOUSE_DRAGGED, x + 60, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		assertTrue(middleShowsBackground(canvas, true), "the cube left the middle of the view");
		send(canvas, MouseEvent.MOUSE_RELEASED, x + 60, 0, MouseEvent.BUTTON1);
		assertNotEquals(before, canvas.getMatrix(), "the drag moved the camera");
		// Two snapshots 300 ms apart, taken after a 600 ms settle, would differ if any motion went
		// on after the release.
		Thread.sleep(600);
		Matrix4Store released = canvas.getMatrix();
		Thread.sleep(300);
		assertEquals(released, canvas.getMatrix(), "the camera stops once the button is released");

		// The wheel event sits at (x, x) with wheel rotation 2 and unit scroll amount 1; any
		// change of the matrix from the released one counts as a zoom.
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, x, x, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2)));
		assertTrue(soon(() -> !released.equals(canvas.getMatrix())), "the wheel zooms");
	}

	@Test
	void wheelInAPanoramaNarrowsTheFieldOfViewInPlace() throws Exception {
		// PovWindow (behind its hidden keys) shows its panorama from the centre: its canvas is panoramic
		Picture canvas = showView().getCanvas();
		canvas.setPanoramic(true);
		PointD3 eye = canvas.getEyePosition();
		double fov = canvas.getFieldOfView();
		// Wheel rotation -2 zooms in by two notches.
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, 20, 30, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -2)));
		assertTrue(soon(() -> canvas.getFieldOfView() < fov), "the wheel zooms in: a narrower field of view");
		// Each notch divides the field of view by 1.05, so a field of 1.0 becomes 1 / 1.1025,
		// about 0.907, after two notches.
		assertEquals(fov / Math.pow(1.05, 2), canvas.getFieldOfView(), 1e-9);
		assertEquals(eye, canvas.getEyePosition(), "the camera stays at the panorama's centre");
	}

	@Test
	void filesDroppedOnTheCanvasGoToTheViewsFileDrop(@TempDir Path dir) throws Exception {
		// PovWindow (behind its hidden keys) takes dropped image files through handleFileDrop
		List<java.io.File> files = List.of(dir.resolve("a.jpg").toFile()), dropped = new ArrayList<>();
		// The view is not shown: the drop goes straight to its canvas's DropTarget.
		AudioDevice view = new AudioDevice(null, false, true, Filter5.POV) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean handleFileDrop(DropTargetDropEvent event, List<java.io.File> list, EntryListener listener) {
				// addAll returns true for a non-empty list, so the handler reports the drop as
				// handled.
				return dropped.addAll(list);
			}
		};
		// An array, so the anonymous event can record the flag its dropComplete receives.
		boolean[] completed = new boolean[1];
		DropTarget target = view.getCanvas().getDropTarget();
		// The event's overrides replace its context's transfer calls: it hands out a fixed file
		// list, ignores acceptDrop and records the completion flag.
		target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_COPY,
				DnDConstants.ACTION_COPY) {
			private static final long serialVersionUID = 1L;

			@Override
			public Transferable getTransferable() {
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return DataFlavor.javaFileListFlavor.equals(flavor);
					}

					// The same list is returned whatever flavor is asked for; only
					// javaFileListFlavor is offered.
					public Object getTransferData(DataFlavor flavor) {
						return files;
					}
				};
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return getTransferable().isDataFlavorSupported(flavor);
			}

			@Override
			public void acceptDrop(int action) {
			}

			@Override
			public void dropComplete(boolean success) {
				completed[0] = success;
			}
		});
		// List equality compares elements, so the immutable list equals the ArrayList the handler
		// filled.
		assertEquals(files, dropped, "the view's file drop gets the files");
		assertTrue(completed[0], "and the drop completes");
	}

	/** Holds the key down on the canvas for half a second; answers how far the camera went meanwhile. */
	private static PointD3 holdKey(Picture canvas, int code) throws Exception {
		PointD3 before = canvas.getEyePosition();
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED,
				System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
		// The 100 ms after the release let the last movement step land before the eye position is
		// read again.
		Thread.sleep(100);
		PointD3 moved = canvas.getEyePosition();
		// sub works in place, turning the later eye position into the displacement from before.
		moved.sub(before);
		return moved;
	}

	@Test
	void arrowKeyFliesForwardTillReleased() throws Exception {
		Picture canvas = showView().getCanvas();
		PointD3 moved = holdKey(canvas, KeyEvent.VK_UP);
		// In 500 ms held, the camera must go more than 0.1 units along -z.
		assertTrue(moved.z < -0.1, "the up arrow flies along the view (-z): " + moved);
		PointD3 released = canvas.getEyePosition();
		Thread.sleep(300);
		assertEquals(released, canvas.getEyePosition(), "released, the camera stays");
	}

	@Test
	void pageUpFliesUp() throws Exception {
		PointD3 moved = holdKey(showView().getCanvas(), KeyEvent.VK_PAGE_UP);
		assertTrue(moved.y > 0.1, "page up rises: " + moved);
		// Rising must not change the camera's position along the view axis.
		assertEquals(0, moved.z, 1e-9, "and keeps the distance along the view");
	}

	@Test
	void rightDragTurnsInPlace() throws Exception {
		Picture canvas = showView().getCanvas();
		Matrix4Store away = canvas.getMatrix();
		// The camera first moves off the origin to (1, 0, 2), so a turn in place can be told apart
		// from a turn around the origin.
		away.setTranslation(new Vector3d(1, 0, 2));
		canvas.setMatrix(away, null, true);
		PointD3 eye = canvas.getEyePosition();
		assertTrue(dragMoves(canvas, MouseEvent.BUTTON3));
		assertEquals(0, eye.distance(canvas.getEyePosition()), 1e-9, "the camera stays where it is");
		// After a 60 pixel drag to the right, the view direction gains a positive x part.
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
		// Within 6 pixels of the 60 dragged; y must not move, since the drag is horizontal.
		assertEquals(60, after.x - before.x, 6, "the point follows the pointer 60 pixels to the right");
		assertEquals(0, after.y - before.y, 1e-6);
	}

	@Test
	void clickSelectsTheObjectUnderThePointer() throws Exception {
		AudioDevice view = showView();
		Picture canvas = view.getCanvas();
		Node4 node = new Node4() {
		};
		// The point at (0, 0, -3) lies on the view axis, so it projects near the canvas's middle.
		Coordinate2 pixel = showPoint(view, node, new PointD3(0, 0, -3));

		click(canvas, (int) pixel.x, (int) pixel.y, 0);
		assertTrue(soon(() -> Session2.getInstance().getSelection() == node), "the click on the point selects its node");
		// x = 5 at mid-height is far to the left of the point at the middle.
		send(canvas, MouseEvent.MOUSE_CLICKED, 5, 0, MouseEvent.BUTTON1);
		assertTrue(soon(() -> Session2.getInstance().getSelection() == null), "a click beside it selects nothing");
	}

	@Test
	void clickBesideThePointInTheProgramsViewKeepsItsVertexPicked() throws Exception {
		AudioDevice view = showView(new AbstractUi());
		Picture canvas = view.getCanvas();
		Node4 node = new Node4() {
		};
		Coordinate2 pixel = showPoint(view, node, new PointD3(0, 0, -3));
		// the point is drawn one pixel wide: a click two pixels beside it, within the views' pick width (5)
		click(canvas, (int) pixel.x + 2, (int) pixel.y, 0);
		assertTrue(soon(() -> Session2.getInstance().getSelection() == node), "the click selects the point's node");
		Thread.sleep(300);
		// Index 0 is the node's only part, the point added by showPoint.
		assertEquals(0, node.getSelectedIndex(), "and its vertex beside the pointer");
	}

	@Test
	void leftDragTurnsAroundThePointClickedLast() throws Exception {
		// the view of the program's window, whose context keeps the session the click centres
		AudioDevice view = showView(new AbstractUi());
		Picture canvas = view.getCanvas();
		// The session starts centred on the origin, so the orbit has to use the clicked point
		// rather than an earlier centre.
		Session2.getInstance().centerOn(new PointD3(), null);
		Node4 node = new Node4() {
		};
		// Off the view axis, so turning around it differs from turning around the eye or the
		// origin.
		PointD3 point = new PointD3(1, 0, -3);
		Coordinate2 pixel = showPoint(view, node, point);
		click(canvas, (int) pixel.x, (int) pixel.y, 0);
		assertTrue(soon(() -> Session2.getInstance().getSelection() == node), "the click selects the point's node");

		PointD3 eye = canvas.getEyePosition();
		assertTrue(dragMoves(canvas, MouseEvent.BUTTON1));
		assertTrue(eye.distance(canvas.getEyePosition()) > 0.1, "the camera goes round the point: " + canvas.getEyePosition());
		// The orbit keeps the eye's distance to the point, and the point's screen x stays within
		// 1e-6 pixels.
		assertEquals(point.distance(eye), point.distance(canvas.getEyePosition()), 1e-6, "at its distance");
		assertEquals(pixel.x, canvas.project(point).x, 1e-6, "which stays where it was seen");
	}

	@Test
	void shiftClickShowsTheMenuOfTheNodeUnderThePointer() throws Exception {
		AudioDevice view = showView();
		Picture canvas = view.getCanvas();
		Node4 node = new Node4() {
			@Override
			public void addMenuItems(ActionGroup menu) {
				// its entry as SceneObject.visit makes it, without the icon of its kind (a hidden name)
				menu.addItem(new ContextActionItem(this, new ContextKey("p"), null, false));
			}
		};
		Coordinate2 pixel = showPoint(view, node, new PointD3(0, 0, -3));

		click(canvas, (int) pixel.x, (int) pixel.y, InputEvent.SHIFT_DOWN_MASK);
		// popupMenu is static on AudioDevice, so the check finds the menu the last shift-click
		// made.
		assertTrue(soon(() -> AudioDevice.popupMenu() != null && AudioDevice.popupMenu().getTargets().contains(node)),
				"the shift-click makes the menu of the point's node");
		assertTrue(soon(AudioDevice::isMenuVisible), "and shows it");
	}

	@Test
	void ctrlClickOnANoteMakesItThePicksNote() throws Exception {
		AudioDevice view = showView();
		Picture canvas = view.getCanvas();
		Annotation note = new Annotation();
		Coordinate2 pixel = showPoint(view, note, new PointD3(0, 0, -3));

		click(canvas, (int) pixel.x, (int) pixel.y, InputEvent.CTRL_DOWN_MASK);
		// The pick's scene node must record the note as its source.
		assertTrue(soon(() -> view.getSceneNode().source == note), "the ctrl-click keeps the note as the pick's");
		assertEquals(note, Session2.getInstance().getSelection(), "and selects it");
	}

	/** A layer of a mesh file (tri.obj in the folder) holding the OBJ text, configured as the program configures one, not yet shown. */
	static Layer2 meshLayer(Path dir, String obj) throws Exception {
		Layer2 layer = new Layer2(new Controller2());
		// Files.writeString returns the file's path, whose string is given to configure as the
		// file to read.
		layer.configure("tri", Files.writeString(dir.resolve("tri.obj"), obj).toString(), false);
		return layer;
	}

	/** Gives the node the point, shows it in the view in a group of its own and gives its pixel once it is drawn. */
	private static Coordinate2 showPoint(AudioDevice view, Node4 node, PointD3 point) throws Exception {
		// A group of its own holds the node, so build shows only this point.
		Archive group = new Archive(null);
		// The point is stored as a float part named "p"; it is the part whose index later reads 0.
		node.getParts().add(new Record2("p", new PointF3(point)));
		group.add(node);
		// A false second argument shows the group; layerGroupGoesUnderTheRoot checks that true
		// hides it.
		view.build(group, false, 1, 0, true, true);
		Coordinate2 pixel = view.getCanvas().project(point);
		assertTrue(drawnAt(view.getCanvas(), (int) pixel.x, (int) pixel.y), "the point is drawn");
		return pixel;
	}

	/** A left click at the canvas's pixel, with the modifiers (shift, ctrl) held, as AWT hands it to the canvas. */
	private static void click(Picture canvas, int x, int y, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/** Whether a pixel next to the canvas's pixel comes to differ from the background (a corner's colour) within 5 s. */
	private static boolean drawnAt(Picture canvas, int x, int y) throws Exception {
		Robot robot = new Robot();
		return soon(() -> {
			Point p = canvas.getLocationOnScreen();
			// A 3 by 3 capture centred on the projected pixel, because the point is drawn one
			// pixel wide and rounding the projection can shift it by a pixel.
			BufferedImage around = robot.createScreenCapture(new Rectangle(p.x + x - 1, p.y + y - 1, 3, 3));
			int background = robot.getPixelColor(p.x + 2, p.y + 2).getRGB();
			// i % 3 is the column and i / 3 the row, so i = 4 is the centre pixel.
			for (int i = 0; i < 9; i++)
				if (around.getRGB(i % 3, i / 3) != background)
					return true;
			return false;
		});
	}

	@Test
	void centringTheCameraLeavesItInPlace() throws Exception {
		// Viewer3D.applyMoveMode (behind its hidden layout key) centres the camera on the point at the zoom distance ahead
		Picture canvas = showView().getCanvas();
		Matrix4Store before = canvas.getMatrix();
		PointD3 ahead = new PointD3(0, 0, -canvas.getZoomDistance());
		// Centring on a point that already lies at the zoom distance straight ahead must leave the
		// camera matrix unchanged.
		canvas.setPosition(ahead.x, ahead.y, ahead.z, null);
		assertEquals(before, canvas.getMatrix(), "the camera stays where it is");
		assertEquals(ahead, canvas.getCenter(null), "centred on the point");
	}

	@Test
	void anEdgeBehindTheCameraIsNotPickedAtTheMiddleOfTheCanvas() throws Exception {
		// the camera at z = 5 looks down -z: an edge at z = -10 lies under the middle pixel, its mirror at z = 10 behind the camera
		Picture canvas = showView().getCanvas();
		// The camera at (0, 0, 5) looks at the origin, down -z.
		canvas.lookAt(new PointD3(0, 0, 5), null, new PointD3(), null, false, false);
		// Both segments cross the view axis; one that projected points without checking which side
		// of the camera they lie on would put the edge behind under the middle pixel (120, 120) as
		// well. The index is 0 for the first segment and -1 for none, within 3 pixels.
		assertEquals(0, SnapSupport.nearestSegmentIndex(120, 120, List.of(new PointD3(-1, 0, -10), new PointD3(1, 0, -10)), null, false, canvas, 3),
				"the edge ahead is picked");
		assertEquals(-1, SnapSupport.nearestSegmentIndex(120, 120, List.of(new PointD3(-1, 0, 10), new PointD3(1, 0, 10)), null, false, canvas, 3),
				"the edge behind is not");
	}

	@Test
	void layerGroupGoesUnderTheRoot() throws Exception {
		AudioDevice view = showView();
		Archive group = new Archive(null);
		Node4 node = new Node4() {
		};
		node.getParts().add(new Record2("p", new PointF3(0, 0, -3)));
		group.add(node);
		// The root may already hold other children, so counts are taken relative to this.
		int children = view.getCanvas().getRootGroup().numChildren();

		view.build(group, true, 1, 0, true, true);
		assertEquals(children, view.getCanvas().getRootGroup().numChildren(), "a hidden group is not shown");

		view.build(group, false, 1, 0, true, true);
		assertEquals(children + 1, view.getCanvas().getRootGroup().numChildren(), "the group's node is shown");

		// Building the same group again replaces its branch rather than adding a second one.
		view.build(group, false, 1, 0, true, true);
		assertEquals(children + 1, view.getCanvas().getRootGroup().numChildren(), "built again, it is shown once");
		view.build(group, true, 1, 0, true, true);
		assertEquals(children, view.getCanvas().getRootGroup().numChildren(), "hidden, it goes");
	}

	/** The first shape under the node, null for none. */
	private static Shape3D shapeIn(Node node) {
		if (node instanceof Shape3D)
			return (Shape3D) node;
		// The loop stops at once for a node that is not a Group, so a leaf that is not a shape
		// gives null; children are searched depth first in order.
		for (int i = 0; node instanceof Group && i < ((Group) node).numChildren(); i++)
			if (shapeIn(((Group) node).getChild(i)) != null)
				return shapeIn(((Group) node).getChild(i));
		return null;
	}

	@Test
	void shownLayerDrawsTheMeshOfItsFileAndAClickSelectsIt(@TempDir Path dir) throws Exception {
		// The session singleton is opened on a project here and closed in finally, so later tests
		// do not see it.
		Settings project = new Settings();
		Session2.getInstance().open(project);
		try {
			AudioDevice view = showView();
			Picture canvas = view.getCanvas();
			// One triangle at z = -3 that covers the canvas's middle.
			Layer2 layer = meshLayer(dir, "v -1 -1 -3\nv 1 -1 -3\nv 0 1 -3\nf 1 2 3\n");
			layer.attachTo(view);

			Shape3D shape = shapeIn(canvas.getRootGroup());
			assertTrue(shape != null && shape.getGeometry() instanceof GeometryArray, "the layer's branch holds a shape");
			float[] corners = new float[9];
			((GeometryArray) shape.getGeometry()).getCoordinates(0, corners);
			assertArrayEquals(new float[] { -1, -1, -3, 1, -1, -3, 0, 1, -3 }, corners, "the file's triangle");
			assertTrue(middleShowsBackground(canvas, false), "the triangle is drawn");

			// send clicks at mid-height, so this click lands on the canvas's middle pixel.
			send(canvas, MouseEvent.MOUSE_CLICKED, canvas.getWidth() / 2, 0, MouseEvent.BUTTON1);
			Node4 mesh = layer.getDataset().getNodes().get(0);
			assertTrue(soon(() -> Session2.getInstance().getSelection() == mesh), "a click on the triangle selects its node");
		} finally {
			Session2.getInstance().close(project);
		}
	}

	@Test
	void aLayerInMillimetresShownTwiceKeepsItsSizeInMetres(@TempDir Path dir) throws Exception {
		Settings project = new Settings();
		Session2.getInstance().open(project);
		try {
			AudioDevice view = showView();
			// Coordinates in millimetres: 2000 mm is 2 m and -3000 mm is -3 m.
			Layer2 layer = meshLayer(dir, "v 0 0 -3000\nv 2000 0 -3000\nv 0 2000 -3000\nf 1 2 3\n");
			layer.setUnits(LengthUnit.MILLIMETER);
			layer.attachTo(view);
			// Attaching a second time must leave the node's size in metres as the first attach set
			// it.
			layer.attachTo(view);
			Node4 mesh = layer.getDataset().getNodes().get(0);
			// The bounding box is taken through the node's outer matrix, so it is measured in the
			// scene's metres.
			PointD3 max = mesh.getBoundingBox().transformed(mesh.getOuterMatrix()).getMax();
			assertEquals(2, max.x, 1e-4, "the file's 2000 mm are 2 m");
			assertEquals(-3, mesh.getBoundingBox().transformed(mesh.getOuterMatrix()).getMin().z, 1e-4);
		} finally {
			Session2.getInstance().close(project);
		}
	}

	@Test
	void aTilePlacementWhoseLayerIsClearedWhileItReadsTheViewEndsBusy() {
		// An array, so the view's override can reach the placer, which is made after the view.
		TiledPlacer[] placer = new TiledPlacer[1];
		AudioDevice view = new AudioDevice(null, false, true, Filter5.VIEW3D) {
			private static final long serialVersionUID = 1L;

			@Override
			public Picture getPicture() {
				placer[0].reset(true); // the scene clears the layer from its own thread, past runTask's check of it
				return super.getPicture();
			}
		};
		placer[0] = new TiledPlacer(view);
		// A layer is set so that runTask passes its check, and the getPicture override then clears
		// it mid-task.
		placer[0].layer = new Item2();
		placer[0].runTask();
		// Clearing the layer during the task must still leave the view no longer busy.
		assertFalse(view.isBusy(), "the view is no longer busy");
	}

	@Test
	void releasingAnOctreeUnloadsEveryLoadedNode() {
		OctreeNode2 root = new OctreeNode2(new BoundingBox2()), child = new OctreeNode2(new BoundingBox2());
		root.setChild((byte) 0, child);
		// One byte of data on each node marks both as loaded before the pass.
		root.setData(new byte[1]);
		child.setData(new byte[1]);
		root.refreshDepthFirst();
		assertFalse(root.isLoaded(), "the root lets go of its data");
		assertFalse(child.isLoaded(), "and so does the node below it");
	}

	@Test
	void aNodeMovedToNoParentLeavesItsParentAndBecomesARoot() {
		Node3 parent = new Node3(), child = new Node3();
		parent.addChild(child);
		// Moving to null detaches the child rather than moving it under another parent.
		child.moveTo(null);
		assertTrue(parent.getChildren().isEmpty(), "the parent no longer holds it");
		assertEquals(child, child.getRoot(), "it is a root of its own");
	}

	@Test
	void aLabelHoldingAChartItemThatIsNoActivityIsVisitedThroughIt() {
		LabelNode label = new LabelNode();
		// A plain ChartItem comes first, so the visit has to get past it to reach the activity
		// that holds the node.
		label.getRows().add(new ChartItem());
		Activity holding = new Activity();
		Node4 node = new Node4() {
		};
		holding.getOrCreateItem(node, false);
		label.getRows().add(holding);
		assertFalse(label.visit(node), "the activity past the plain item holds the node");
	}

	/** The root nodes of an interaction tree, and the children added to them, know their tree. */
	@Test
	void interactionNodesKnowTheirTree() {
		InteractionTree tree = new InteractionTree(null);
		// setItems gets a mutable copy of a one-item list; the tree's first node is made from that
		// item.
		tree.setItems(new ArrayList<>(List.of(new Item())));
		InteractionNode root = tree.getNodes().get(0);
		// This child is added after setItems, and must still report the same tree as its root.
		root.addChild(new Item());
		assertEquals(tree, root.getTree());
		assertEquals(tree, root.getChildren().get(0).getTree());
	}
}
