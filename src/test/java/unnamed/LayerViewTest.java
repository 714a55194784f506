package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.math.PointD3;
import app.math.PointF3;

/**
 * A layer shown in the 3D view and a pick of what the view's nodes draw (run under Xvfb). As in ViewerSceneTest,
 * the view is built from its base, AudioDevice: Viewer3D stops on its hidden layout constraint in initCanvas.
 */
class LayerViewTest {

	@TempDir
	Path dir;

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

	/** Whether a pixel next to the canvas's pixel comes to differ from the background (a corner's colour) within 5 s. */
	private static boolean drawnAt(Picture canvas, int x, int y) throws Exception {
		Robot robot = new Robot();
		return soon(() -> {
			Point p = canvas.getLocationOnScreen();
			BufferedImage around = robot.createScreenCapture(new Rectangle(p.x + x - 1, p.y + y - 1, 3, 3));
			int background = robot.getPixelColor(p.x + 2, p.y + 2).getRGB();
			for (int i = 0; i < 9; i++)
				if (around.getRGB(i % 3, i / 3) != background)
					return true;
			return false;
		});
	}

	/** The first shape under the node, null for none. */
	private static Shape3D shapeIn(Node node) {
		if (node instanceof Shape3D)
			return (Shape3D) node;
		for (int i = 0; node instanceof Group && i < ((Group) node).numChildren(); i++)
			if (shapeIn(((Group) node).getChild(i)) != null)
				return shapeIn(((Group) node).getChild(i));
		return null;
	}

	@Test
	void shownLayerDrawsTheMeshOfItsFile() throws Exception {
		Path obj = Files.writeString(dir.resolve("tri.obj"), "v -1 -1 -3\nv 1 -1 -3\nv 0 1 -3\nf 1 2 3\n");
		Settings project = new Settings();
		Session2.getInstance().open(project);
		try {
			AudioDevice view = showView();
			Picture canvas = view.getCanvas();
			Layer2 layer = new Layer2(new Controller2());
			layer.configure("tri", obj.toString(), false);
			layer.attachTo(view);

			Shape3D shape = shapeIn(canvas.getRootGroup());
			assertTrue(shape != null && shape.getGeometry() instanceof GeometryArray, "the layer's branch holds a shape");
			float[] corners = new float[9];
			((GeometryArray) shape.getGeometry()).getCoordinates(0, corners);
			assertArrayEquals(new float[] { -1, -1, -3, 1, -1, -3, 0, 1, -3 }, corners, "the file's triangle");
			assertTrue(drawnAt(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2), "the triangle is drawn");
		} finally {
			Session2.getInstance().close(project);
		}
	}

	@Test
	void clickSelectsAPointTheNodeDraws() throws Exception {
		AudioDevice view = showView();
		Picture canvas = view.getCanvas();
		Archive group = new Archive(null);
		Node4 node = new Node4() {
		};
		node.getParts().add(new Record2("p", new PointF3(0, 0, -3)));
		group.add(node);
		view.build(group, false, 1, 0, true, true);
		Coordinate2 pixel = canvas.project(new PointD3(0, 0, -3));
		assertTrue(drawnAt(canvas, (int) pixel.x, (int) pixel.y), "the point is drawn");

		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, (int) pixel.x, (int) pixel.y, 1, false, MouseEvent.BUTTON1)));
		assertTrue(soon(() -> Session2.getInstance().getSelection() == node), "the click on the point selects its node");
	}
}
