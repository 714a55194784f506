/*
 * Wraps a SceneView editor in a panel with a toolbar of four two-icon buttons. Every button sends
 * its clicks to actionPerformed, which picks a starting step from the action command: move mode,
 * range selection, zoom cycling, or marking the model changed. Labels, icon names and layout
 * constraints come from a static string table built when the class loads. Most other methods
 * forward to the editor. The static sessionFlags array is shared by every instance and changes
 * control flow: when it is non-null, actionPerformed stops after the first step it runs, and
 * applyNode skips its synchronous execute after scheduling an asynchronous one.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JPanel;

import app.math.PointD3;

public class SiteEditorPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	private JPanel panel;

	/**
	 * Set from the constructor's model argument. It must be non-null before applyNode,
	 * showHandCursor or clearSelection run, because they use it without a check.
	 */
	private AudioDevice parent;

	/**
	 * Assigned before the constructor's try block, so it is set even if the rest of setup fails.
	 */
	protected final SceneView editor;
	
	private int iconSize = 32;

	/**
	 * Zoom bounces between minZoom and maxZoom, with zoomDelta holding the current direction;
	 * while flags are null, clicks go 200, 300, 400, 300, 200, 300.
	 */
	private int minZoom = 200;
	private int maxZoom = 400;
	private int zoom = 200;
	private int zoomStep = 100;
	private int zoomDelta = 100;

	/**
	 * A three-element array at class load, replaced by a four-element one in the constructor when
	 * the Counter is non-zero; only its nullness is read.
	 */
	private static int[] sessionFlags;

	private static final String[] strings;

	static {
		String[] decoded = new String[40];
		int count = 0;
		setSessionFlags(new int[3]);

		// the table is stored in two blocks of length-prefixed segments
		String data = "";
		int dataLength = data.length();
		int segmentLength = 26;
		int position = -1;
		int key = 70;
		boolean lastBlock = false;

		// Slots the loop does not fill hold an empty string rather than null.
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			position++;
			String segment = data.substring(position, position + segmentLength);
			decoded[count++] = decode(segment, key);
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			data = "";
			dataLength = data.length();
			segmentLength = 4;
			position = -1;
			key = 40;
		}
		strings = decoded;
	}

	/**
	 * Requires a non-empty segment, since the do-while touches index 0 before checking the length.
	 * With key 70 at index 9, the mask is 62 and the character is XORed with 70 ^ 62 = 120.
	 */
	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 77;
				break;
			case 1:
				mask = 103;
				break;
			case 2:
				mask = 62;
				break;
			case 3:
				mask = 48;
				break;
			case 4:
				mask = 43;
				break;
			case 5:
				mask = 101;
				break;
			default:
				mask = 86;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public @NotNull SceneView getEditor() {
		return editor;
	}

	public void setWide(boolean wide) {
		editor.setWide(wide);
	}

	public void setCompact(boolean style) {
		editor.setCompact(style);
	}

	/**
	 * Multiplies the coordinates by the viewport zoom before drawing; at factor 2, (10, 5) becomes
	 * (20, 10).
	 */
	public void drawScaled(PointD3 point, Project2 canvas, float x, float y) {
		if (editor == null) {
			return;
		}
		float scale = editor.getViewport().getZoomFactor();
		editor.draw(point, canvas, x * scale, y * scale);
	}

	/**
	 * Changes only the editor's owner, not parent, so the model used by applyNode and the cursor
	 * methods stays the constructor's one.
	 */
	public void setModel(AudioDevice model) {
		editor.setOwner(model);
	}

	public AudioDevice getModel() {
		return editor.getOwner();
	}

	public BaseCalibration getCurrent() {
		return editor.getShownNode();
	}

	public double getScale() {
		return editor.getScale();
	}

	public void setCurrent(BaseCalibration node) {
		editor.showNode(node, null, null);
	}

	/**
	 * Packs the editor and node into a ConfigStore under two table keys and runs the apply action
	 * with it.
	 */
	public void applyNode(BaseCalibration node) {

		int[] flags = getSessionFlags();

		if (editor != null) {

			Object action = parent.getContext().dispatch(ActionType.APPLY_NODE_IN_SITE_LEVEL_COMPONENT,
					node);

			ConfigStore dr = new ConfigStore();
			dr.set(strings[4], editor);
			dr.set(strings[28], node);

			// The == check compares identity with the cached Boolean.FALSE, so it matches an
			// autoboxed false result.
			if (action == Boolean.valueOf(false)) {
				// Each such call creates its own single-thread executor. With flags unset, the
				// action then also runs on the calling thread below.
				Executors.newSingleThreadExecutor().submit(() -> parent.getContext().execute(
						ActionType.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, dr));
				if (flags != null) {
					return;
				}
			}
			parent.getContext().execute(ActionType.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, dr);
		}
	}

	public SiteEditorPanel(AppContext3 context, BaseCalibration calibrationNode, AudioDevice model) {

		editor =  (new SceneView(context, FilterType.AUTOMATIC, ""));
		try {
			// Registers a second, separate SceneView as a listener, not the editor field.
			context.addListener(new SceneView(context, FilterType.AUTOMATIC, ""));
			editor.finishSetup();
			editor.showNode(calibrationNode, null, null);

			// Uses fallback labels from the table when no model is given.
			String model2 = (model != null) ? model.getTitle() : strings[19];
			String action = (model != null) ? model.getTypeName() : strings[25];
			editor.setName(strings[29] + model2);
			editor.setToolTipText(strings[18] + action);
			editor.setInteractive(true);
			context.registerEditor(editor);

			// Set only after editor setup, so an earlier exception leaves parent null.
			parent = model;
			panel = this;

			new Font(strings[6], Font.PLAIN, 3);
			setLayout(new BorderLayout());

			JPanel toolbar = new JPanel();
			toolbar.setLayout(new BorderLayout(0, 0));

			JPanel leftPanel = new JPanel();
			leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
			toolbar.add(leftPanel, strings[38]);

			JPanel rightPanel = new JPanel();
			rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
			toolbar.add(rightPanel, strings[24]);

			List buttonPaintRange = ButtonFactory.listOf(
					context.getIconLoader().load((Object) strings[8], strings[16]),
					context.getIconLoader().load((Object) strings[37], strings[9]));
			JButton btnRange = ButtonFactory.createButton(LocalizedText.EMPTY, buttonPaintRange,
					"", strings[7], null,
					new LocalizedText(strings[15]), iconSize);
			btnRange.addMouseListener(new EditorButtonMouseListener(this));
			// Each button reports to this panel, whose actionPerformed tells them apart by action
			// command.
			btnRange.addActionListener(this);
			leftPanel.add(btnRange);

			List buttonEditNodes = ButtonFactory.listOf(
					context.getIconLoader().load((Object) strings[17], strings[1]),
					context.getIconLoader().load((Object) strings[30], strings[13]));
			JButton btnNodes = ButtonFactory.createButton(LocalizedText.EMPTY, buttonEditNodes,
					"", strings[34], null, new LocalizedText(strings[26]),
					iconSize);
			btnNodes.addMouseListener(new EditorButtonMouseListener(this));
			btnNodes.addActionListener(this);
			leftPanel.add(btnNodes);

			List buttonLinesPaint = ButtonFactory.listOf(
					context.getIconLoader().load((Object) strings[20], strings[11]),
					context.getIconLoader().load((Object) strings[31], strings[5]));
			JButton btnLines = ButtonFactory.createButton(LocalizedText.EMPTY, buttonLinesPaint,
					"", strings[35], null, new LocalizedText(strings[22]),
					iconSize);
			btnLines.addMouseListener(new EditorButtonMouseListener(this));
			btnLines.addActionListener(this);
			rightPanel.add(btnLines);

			List buttonZoom = ButtonFactory.listOf(
					context.getIconLoader().load((Object) strings[10], strings[0]),
					context.getIconLoader().load((Object) strings[23], strings[27]));
			JButton btnZoom = ButtonFactory.createButton(LocalizedText.EMPTY, buttonZoom, "",
					strings[32], null, new LocalizedText(strings[39]), iconSize);
			btnZoom.addMouseListener(new EditorButtonMouseListener(this));

			btnZoom.addActionListener(this);
			rightPanel.add(btnZoom);

			add(toolbar, strings[14]);

			add(editor, strings[21]);
		} catch (Exception e) {
			Log.LOGGER.error(strings[12]);
			Log.LOGGER.debug(Log.stackTrace(e));
		}

		// Runs even if setup failed, and replaces the flags for every instance.
		if (Counter.getCounter() != 0) {
			setSessionFlags(new int[4]);
		}
	}

	final void showHandCursor() {
		parent.getCanvas().setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	final void clearSelection() {
		parent.applyCursor(CursorRegistry.defaultName);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		int[] flags = getSessionFlags();

		AudioDevice _parent = editor.getOwner();
		String command = e.getActionCommand();

		// each step goes on into the next one only while the session flags are unset
		int step;
		if (command.equals(strings[2])) {
			step = 0;
		} else if (command.equals(strings[3])) {
			step = 1;
		} else if (command.equals(strings[36])) {
			step = 2;
		} else if (command.equals(strings[33])) {
			step = 3;
		} else {
			return;
		}

		// Steps fall through in order, so a lower starting step also runs every later one while
		// flags stay null.
		if (step == 0) {
			editor.toggleMoveMode();
			if (flags != null) {
				return;
			}

			int first = Counter.getCounter();
			first++;
			Counter.setCounter(first);
		}

		if (step <= 1) {
			if (_parent == null) {
				return;
			}
			SceneController2 controller = _parent.getCanvas().getController();
			// Without a controller and delegate, or if selectRange returns false, it returns
			// before zooming or marking the model changed.
			if (controller == null
					|| controller.getDelegate() == null
					|| !editor.selectRange(controller.getDelegate().getMinimum(),
							controller.getDelegate().getMaximum(),
							editor.getScale())) {
				return;
			}
			revalidate();
			editor.updateView();
			if (flags != null) {
				return;
			}
		}

		if (step <= 2) {

			if (_parent == null) {
				return;
			}

			if (zoom >= maxZoom) {
				zoomDelta = -zoomStep;
			}
			if ((zoom < maxZoom || flags == null) && zoom <= minZoom) {
				zoomDelta = zoomStep;
			}

			zoom += zoomDelta;

			_parent.setZoom(zoom, zoom);

			revalidate();

			if (flags != null) {
				return;
			}
		}

		// Step 3 always reaches here; earlier steps reach it only while flags are null.
		Log.LOGGER.debug(command);
		if (_parent != null) {
			_parent.setChanged(true);
		}
		revalidate();
	}

	/**
	 * Replaces the array shared by all panels, which changes how every panel handles clicks and
	 * applyNode.
	 */
	public static void setSessionFlags(int[] flags) {
		sessionFlags = flags;
	}

	public static int[] getSessionFlags() {
		return sessionFlags;
	}
}
