package unnamed;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.input.KeyBinding;
import app.input.ModifierSet;
import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec3d;

/**
 * The base of the ways the user steers a view with keys and the mouse (moving, turning,
 * zooming). A controller belongs to one {@link AudioDevice}; it keeps the keys bound to a
 * direction or an axis and the keys held down, answers the key presses and drags the device
 * passes on, and turns the held keys into a movement of the camera per time step
 * ({@link #computeVelocity}).
 */
public abstract class InputController {

	/** Factor on the speed while Shift (slower) or Ctrl (faster) is held. */
	private static final double MODIFIER_FACTOR = 4.0D;

	/** The view the controller steers. */
	protected final AudioDevice context;
	/** The canvas of the view: its camera. */
	protected final Picture view;
	/** The state of the mouse buttons and the drag, as the view passes its mouse events on. */
	protected final PointerState input = new PointerState();
	/** The camera transform the movement starts from: the camera's placement when a drag starts. */
	protected Matrix4Store transform = ArrayUtils.identity();

	/**
	 * Key code to vector. Direction vectors are in the camera's frame, axis vectors are added as
	 * they are.
	 */
	private final Map<Integer, Vec3d> directions = new HashMap<>();
	private final Map<Integer, Vec3d> axes = new HashMap<>();
	/** The bound keys held down. */
	protected final HeldKeys modifiers = new HeldKeys();

	/** A set of key codes held down. */
	protected static final class HeldKeys {
		/**
		 * A concurrent set, so it can be read and changed from different threads without a lock.
		 */
		private final Set<Integer> codes = ConcurrentHashMap.newKeySet();

		/** Whether any of the keys is held. */
		public boolean hasAny(Integer... keyCodes) {
			// Null codes are skipped.
			for (Integer code : keyCodes)
				if (code != null && codes.contains(code))
					return true;
			return false;
		}
	}

	protected InputController(AudioDevice device) {
		this.context = device;
		this.view = device == null ? null : device.getView();
	}

	/**
	 * The speed the view turns at while dragged, in radians per pixel: the strength the user set,
	 * as half a turn across the width of the view.
	 */
	protected static double getSpeed(AudioDevice context) {
		// A missing device gives width 0, which the divisor below turns into 1.
		int width = context == null ? 0 : context.getWidth();
		// Example: strength 1 and width 800 give π/800 radians per pixel, half a turn across the
		// view.
		return Math.PI * StrengthSettings.getStrength() / Math.max(1, width);
	}

	/** Whether the mouse buttons held match one of the binding's button sets. */
	protected boolean isActive(KeyBinding binding) {
		for (ModifierSet item : binding.getItems())
			if (input.matches(item))
				return true;
		return false;
	}

	/**
	 * The direction the held keys move the camera in: the held direction keys' vectors, turned from
	 * the camera's frame into the world by the transform (when given), plus the held axis keys' vectors.
	 */
	protected Vec3d toAxis(Matrix4Store transform) {
		Vec3d sum = new Vec3d();
		// Direction keys are summed first and turned by the transform together. The axis keys are
		// added afterwards, so the transform never turns them.
		for (Map.Entry<Integer, Vec3d> entry : directions.entrySet())
			if (modifiers.hasAny(entry.getKey()))
				sum.add(entry.getValue());
		if (transform != null)
			transform.transform(sum);
		for (Map.Entry<Integer, Vec3d> entry : axes.entrySet())
			if (modifiers.hasAny(entry.getKey()))
				sum.add(entry.getValue());
		return sum;
	}

	/** Binds the key to a direction the camera moves in while the key is held. */
	protected void bindDirection(int keyCode, Vec3d direction) {
		directions.put(keyCode, new Vec3d(direction));
	}

	/** Binds the key to an axis (a zero axis makes it a modifier of the speed). */
	protected void bindAxis(int keyCode, Vec3d axis) {
		axes.put(keyCode, new Vec3d(axis));
	}

	protected boolean hasKeyBinding(int keyCode) {
		return directions.containsKey(keyCode) || axes.containsKey(keyCode);
	}

	/** A key went down: a bound key is held from now on, others go to {@link #onKeyPressed}. */
	protected boolean handleKeyPress(KeyEvent e) {
		// A bound key never reaches onKeyPressed.
		return hold(e) || onKeyPressed(e);
	}

	/** A bound key is held from now on, till it goes up; answers whether the key is bound. */
	protected boolean hold(KeyEvent e) {
		if (!hasKeyBinding(e.getKeyCode()))
			return false;
		// Only bound keys are recorded, so Shift and Ctrl change the speed only when bound, e.g.
		// as a zero axis.
		modifiers.codes.add(e.getKeyCode());
		return true;
	}

	/** A key went up: it is no longer held. */
	protected boolean handleKeyRelease(KeyEvent e) {
		// True only when the key was held; releasing a key that was not held is not used.
		return modifiers.codes.remove(e.getKeyCode());
	}

	/** A key no binding knows went down; answers whether the controller used it. */
	protected boolean onKeyPressed(KeyEvent e) {
		return false;
	}

	/**
	 * The movement of the camera over the time step from the held direction keys, or null when
	 * no direction key is held.
	 */
	protected Matrix4Store computeVelocity(Matrix4Store transform, double duration) {
		boolean any = false;
		// Only direction keys start a movement. Held axis keys alone give null.
		for (Integer key : directions.keySet())
			any |= modifiers.hasAny(key);
		if (!any)
			return null;
		// null: the direction keys' vectors stay in the camera's frame, and the held axis keys are
		// added as they are.
		Vec3d sum = toAxis(null);
		// Example: strength 2, Shift held and a step of 0.5 give 2/4·0.5, that is 0.25 times the
		// summed vector. Shift and Ctrl together cancel out.
		sum.scale(applySensitivity(StrengthSettings.getStrength()) * duration);
		Matrix4Store step = ArrayUtils.identity();
		step.setTranslation(sum);
		return step;
	}

	/** The speed as the held modifiers change it: Shift slows down, Ctrl speeds up. */
	protected double applySensitivity(double speed) {
		if (modifiers.hasAny(KeyEvent.VK_SHIFT))
			speed /= MODIFIER_FACTOR;
		if (modifiers.hasAny(KeyEvent.VK_CONTROL))
			speed *= MODIFIER_FACTOR;
		return speed;
	}

	/** The point the camera turns and zooms around: the device's target. */
	protected PointD3 getPivot() {
		PointD3 target = context == null ? null : context.getTarget();
		// Without a target the origin is used, so callers never get null.
		return target != null ? target : new PointD3();
	}

	/** Draws what the controller shows over the view; answers whether it drew anything. */
	public boolean draw(Graphics2D canvas, Filter5 type, AudioDevice audio) {
		return false;
	}

	/** Whether the controller takes part in the drag or click. */
	protected boolean acceptsEvent(ItemSelection selection) {
		return false;
	}

	/** A click or touch without a drag; answers whether the controller used it. */
	protected boolean handleTouch(ItemSelection selection) {
		return false;
	}

	/** A button went down: the drag starts from the camera's present placement. */
	protected boolean onDragStart(ItemSelection selection) {
		input.onMouse(selection);
		if (view != null)
			transform = view.getMatrix();
		return acceptsEvent(selection);
	}

	protected boolean onDragOver(ItemSelection selection) {
		input.onMouse(selection);
		return acceptsEvent(selection);
	}

	protected boolean onDrop(ItemSelection selection) {
		// acceptsEvent sees the pointer state from before the release, and handleTouch runs only
		// when the event is accepted.
		boolean accepted = acceptsEvent(selection) && handleTouch(selection);
		input.onMouse(selection);
		return accepted;
	}

	/** The controller became the device's current one: it starts with no key held. */
	public void onShow() {
		// Starts with no key held, so keys held before do not go on moving the camera.
		modifiers.codes.clear();
		input.reset();
	}

	/** The controller is no longer the current one: no key stays held. */
	public void onHide() {
		modifiers.codes.clear();
		input.reset();
	}

	/** Whether the user may switch away from the controller. */
	public boolean canDismiss() {
		return true;
	}
}
