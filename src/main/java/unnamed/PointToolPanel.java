/*
 * Edits a direction value through interactive scene tools, with its own button row and layout.
 * Each tool button stops any running tool, stores a new tool in the shared tool field, and starts
 * it through AppContext4 with a callback for its result. Scene clicks and hovers reach
 * handleSelection and handleTarget, which feed the running tool and the optional preview listener.
 * Vector results go through addDirection, which turns them into a unit vector and writes it as the
 * DIRECTION3 value. endEditing clears the tool and origin, which releases isLocked.
 */
package unnamed;

import app.math.PointD3;
import app.math.Vec3d;
import app.math.Vec3f;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.logging.log4j.Logger;

public class PointToolPanel extends VectorInputPanel {

	/**
	 * Text table read by index across the class; all 19 slots hold a string once the static block
	 * finishes.
	 */
	private static final String[] strings5;

	static {
		// Pre-filled with empty strings below, so slots the decoding loop does not reach are never
		// null.
		String[] decoded = new String[19];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char partLength = '\r';
		int position = -1;
		int key = 99;
		boolean lastSource = false;

		// each part is xor-ed with the key and a salt chosen by the character's position
		java.util.Arrays.fill(decoded, "");
		// Each part starts right after a length character, and the first part's length comes from
		// the initial partLength. After the first source ends, the loop switches once to a second
		// source with its own key and first length, then stops.
		if (source.length() > 0)
		while (true) {
			position++;
			char[] chars = source.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int salt;
				switch (index % 7) {
					case 0:
						salt = 53;
						break;
					case 1:
						salt = 21;
						break;
					case 2:
						salt = 25;
						break;
					case 3:
						salt = 49;
						break;
					case 4:
						salt = 115;
						break;
					case 5:
						salt = 29;
						break;
					default:
						salt = 117;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ salt));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			// The character right after a part gives the next part's length; the position++ at the
			// top of the loop skips over it.
			if ((position += partLength) < sourceLength) {
				partLength = source.charAt(position);
				continue;
			}
			if (lastSource) {
				break;
			}
			source = "";
			sourceLength = source.length();
			partLength = '\u0019';
			position = -1;
			key = 110;
			lastSource = true;
		}

		strings5 = decoded;
	}

	/**
	 * Each button stays null when its AccessMode was HIDDEN, hence the null checks in
	 * updateEnabled.
	 */
	private AbstractButton firstButton;
	private AbstractButton secondButton;
	private AbstractButton thirdButton;
	private AbstractButton fourthButton;

	/**
	 * Non-null only while a tool started by this panel is running; set by onActivate and
	 * activateSecondTool, and cleared in endEditing.
	 */
	@Nullable
	protected Tool           tool;
	protected PointD3        origin;
	protected Direction     handler;
	/**
	 * Optional preview sink that gets start, end and direction while two points are picked.
	 */
	protected ValueBinding listener;

	public void setListener(ValueBinding listener) {
		this.listener = listener;
	}

	/**
	 * The panel counts as locked for as long as a tool is active.
	 */
	@Override
	public boolean isLocked() {
		return tool != null;
	}

	public PointToolPanel(@NotNull LocalizedText title, boolean debug, boolean hasDirections, Model dim,
			AccessMode action, JPanel parent) {
		// The enabled flag passed up is true only for AccessMode.ENABLED.
		super(title, action == AccessMode.ENABLED, dim, action, parent);
	}

	@Override
	protected void buildLayout() {
		// Each column gets an equal integer share of 100; a dimension of 3 gives 33, since the
		// division truncates.
		String s = String.format(strings5[1], 100 / this.dimension);
		int[] flags = ComponentHandler.getFlags();
		StringBuilder row = new StringBuilder();
		int n3 = 0;
		boolean condition;
		if (flags == null) {
			condition = false;
		} else {
			condition = true;
		}

		String col;
		// Alternates between append and bound check, so the row text holds one copy of s per
		// dimension.
		while (true) {
			if (condition) {
				if (n3 >= this.dimension) {
					break;
				}

				condition = false;
			} else {
				row.append(s);
				n3 += 1;

				condition = true;
			}
		}

		col = strings5[7];
		this.layoutBuilder = new MigLayoutProvider(strings5[9], row.toString(), col);
		this.setLayout(this.layoutBuilder.createLayout());
	}

	@Override
	protected void addEditButton() {
		super.addEditButton();
		// All four tool buttons are shown and enabled, and they go into the edit panel.
		this.createButtons(this.panel, AccessMode.ENABLED, AccessMode.ENABLED, AccessMode.ENABLED, AccessMode.ENABLED);
	}

	@Override
	public void updateEnabled() {
		super.updateEnabled();
		boolean enabled = state == AccessMode.ENABLED;
		if (this.firstButton != null) {
			this.firstButton.setEnabled(enabled);
		}
		if (this.secondButton != null) {
			this.secondButton.setEnabled(enabled);
		}
		if (this.thirdButton != null) {
			this.thirdButton.setEnabled(enabled);
		}
		if (this.fourthButton != null) {
			this.fourthButton.setEnabled(enabled);
		}
	}

	private void createButtons(JPanel parent, AccessMode beginState, AccessMode directionState, AccessMode f1State,
			AccessMode f2State) {
		String r;
		String x;
		boolean f;
		// When there is no parent, the buttons are added to this panel itself.
		if (parent == null) {
			parent = this;
		}
		x = strings5[13];
		r = x;
		f = true;
		if (beginState != AccessMode.HIDDEN) {
			List list = ButtonFactory.toList(strings5[2], strings5[10], strings5[11]);
			EditorAction a = new EditorAction(this, "");
			this.firstButton = new ButtonFactory(LocalizedText.EMPTY, new LocalizedText(strings5[3]),
					list, Integer.valueOf(16), beginState, Boolean.valueOf(f), JButton.class).withStyle(r)
					.withAction(a).build();
			parent.add(this.firstButton);
		}
		if (directionState != AccessMode.HIDDEN) {
			List list2 = ButtonFactory.toList(strings5[0]);
			// Order of the buttons: edit, two-point pick, vector tool, flip.
			Action a2 = ButtonFactory.createAction(this::onActivate);
			this.secondButton = new ButtonFactory(LocalizedText.EMPTY, new LocalizedText(strings5[8]),
					list2, Integer.valueOf(16), directionState, Boolean.valueOf(f), JButton.class).withStyle(r)
					.withAction(a2).build();
			parent.add(this.secondButton);
		}
		if (f1State != AccessMode.HIDDEN) {
			List list3 = ButtonFactory.toList(strings5[15]);
			Action a3 = ButtonFactory.createAction(this::activateSecondTool);
			this.thirdButton = new ButtonFactory(LocalizedText.EMPTY, new LocalizedText(strings5[4]),
					list3, Integer.valueOf(16), f1State, Boolean.valueOf(f), JButton.class).withStyle(r)
					.withAction(a3).build();
			parent.add(this.thirdButton);
		}
		if (f2State != AccessMode.HIDDEN) {
			List list4 = ButtonFactory.toList(strings5[18]);
			Action a4 = ButtonFactory.createAction(this::flipDirection);
			this.fourthButton = new ButtonFactory(LocalizedText.EMPTY, new LocalizedText(strings5[5]),
					list4, Integer.valueOf(16), f2State, Boolean.valueOf(f), JButton.class).withStyle(r)
					.withAction(a4).build();
			parent.add(this.fourthButton);
		}
	}

	/**
	 * Ends this panel's tool and cancels its edit, then also finishes any tool that AppContext4
	 * still holds, so only one tool runs at a time.
	 */
	protected void stopTool(boolean flag) {
		int[] flags = ComponentHandler.getFlags();
		AppContext4 context = AppContext4.getInstance();
		if (this.tool != null) {
			this.cancelEdit(flag);
			context.finishTool(true);
			if (flags != null) {
				return;
			}
		}
		if (context.getCurrentTool() != null) {
			context.finishTool(true);
		}
	}

	@Override
	protected void onActivate() {
		// The previous tool must end before a new one is stored in the tool field.
		this.stopTool(false);
		super.onActivate();
		this.tool = new TwoPointTool();
		// Result callback: a Vec3d becomes the new direction, while other values are logged by
		// their simple class name (or a fixed text for null), returned as FAILED, and end the
		// tool.
		Function<Object, Result> s = o -> {
			int[] flags = ComponentHandler.getFlags();
			Result status;
			if (o instanceof Vec3d) {
				this.addDirection((Vec3d) o);
				status = Result.SUCCESS;
				if (flags != null) {
					this.deactivate();
					return status;
				}
			}
			final Logger logger = Log.LOGGER;
			String e = strings5[6];
			String b = strings5[16];
			if (o != null) {
				b = o.getClass().getSimpleName();
			}
			logger.error(new StringBuilder(e).append(b).toString());
			status = Result.FAILED;
			this.deactivate();
			return status;
		};
		// The origin is passed so that the tool can start from the current point.
		AppContext4.getInstance().startTool(this.tool, this.origin, (Function) s);
	}

	@Override
	protected synchronized void endEditing(boolean flag) {
		super.endEditing(flag);
		// Order matters: the tool must be finished before the field is cleared, and isLocked turns
		// false only after that.
		this.origin = null;
		AppContext4.getInstance().finishTool(flag);
		this.tool = null;
		if (this.listener != null) {
			this.listener.clear();
		}
	}

	protected void flipDirection() {
		// Works on a copy, so the stored point only changes through setAxisValue; (1,0,-2) becomes
		// (-1,0,2).
		PointD3 point3 = new PointD3(this.point);
		point3.negate();
		this.setAxisValue(Model.DIRECTION3, point3, true);
	}

	protected void addDirection(Vec3d vector3) {
		// A zero vector has no direction and could not be normalized, so it is ignored.
		if (vector3.lengthSquared() == 0.0) {
			return;
		}
		// Copied so that the flip and normalize do not change the caller's vector; after flipping,
		// (0,3,4) normalizes to (0,0.6,0.8).
		Vec3d vector2 = new Vec3d(vector3);
		TransformUtils.applyFlipVector(vector2);
		vector2.normalize();
		this.setAxisValue(Model.DIRECTION3, vector2, true);
	}

	@Override
	protected synchronized boolean handleSelection(@Nullable SceneNode selection) {
		int[] flags = ComponentHandler.getFlags();

		if (this.tool == null) {
			Log.LOGGER.error(strings5[17]);
			if (flags != null) {
				return false;
			}
		}

		if (selection == null) {
			return false;
		}

		if (selection.getTarget() == null) {
			return false;
		}

		PointD3 point = selection.getTarget().getShape();
		// The clicked target's shape point reaches the tool as a mouse click event.
		PickNode node = new PickNode(point, MouseAction.MOUSE_CLICK);
		this.tool.dispatchEvent(node);

		if (this.tool.isAtEnd()) {
			this.deactivate();
			if (flags != null) {
				return true;
			}
		}

		// Index 1 means the first point is placed, so the preview gets its anchor and direction.
		if (this.tool.getIndex() == 1) {
			if (this.listener != null) {

				this.listener.setDirection(this.handler);
				this.listener.setStartPoint(point);
			}
		}

		return true;
	}

	@Override
	protected boolean handleTarget(@Nullable SceneNode optionalNode) {

		if (this.tool == null) {
			Log.LOGGER.error(strings5[12]);
			return false;
		}

		// Hover only matters between the first and second click.
		if (this.tool.getIndex() != 1) {
			return false;
		}

		if (optionalNode == null) {
			return false;
		}

		if (optionalNode.getTarget() == null) {
			return false;
		}

		// The first picked point is read back from the tool as a TwoPointTool.
		PointD3 start = ((TwoPointTool) this.tool).getPoint(0);
		PointD3 end = optionalNode.getTarget().getShape();

		if (this.listener != null) {
			this.listener.setEndPoint(end);
		}

		// Live direction from the start point to the hovered point, normalized in addDirection.
		Vec3d vector3 = Geometry2.vectorBetween(start, end);
		this.addDirection(vector3);
		return true;
	}

	protected void activateSecondTool() {

		this.stopTool(false);
		this.tool = new VectorTool();
		Function<Object, Result> s = o -> {

			int[] flags = ComponentHandler.getFlags();
			Result status;
			if (o instanceof Vec3f) {
				// This tool returns a float vector, which is widened to a Vec3d before it is
				// applied.
				this.addDirection(new Vec3d((Vec3f) o));
				status = Result.SUCCESS;
				if (flags != null) {
					this.deactivate();
					return status;
				}
			}
			Log.LOGGER.error(new StringBuilder(strings5[14]).append(o.getClass().getSimpleName()).toString());
			status = Result.FAILED;
			this.deactivate();
			return status;
		};
		// Unlike the two-point tool, this one starts with no origin.
		AppContext4.getInstance().startTool(this.tool, null, (Function) s);
	}

	public Direction getHandler() {
		return this.handler;
	}

	/**
	 * This direction goes to the listener when the first point is picked.
	 */
	public void setHandler(Direction orientation) {
		this.handler = orientation;
	}
}
