/*
 * Abstract base for key- and mouse-driven camera movement. The constructor binds the arrow keys
 * and keypad arrows to front, back, left and right directions. computeVelocity merges the matrix
 * from computeDirection with the axis vector each subclass supplies through computeAxis, scaled by
 * speed and frame duration, into one transform. The autoRotate flag, fixed at construction,
 * decides whether computeDirection asks StrengthSettings for a single transform or picks a path in
 * computeMovement. Four static drag bindings decide which path runs and whether selection events
 * are accepted.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.input.KeyBinding;
import app.input.ModifierMask;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec2d;
import app.math.Vec3d;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class MoveController extends InputController {

    private static final boolean DEBUG_DISABLED = false;
    private static final double DEFAULT_SPEED = 1.0;
    /**
     * With the default speed of 1.0 this evaluates to 0.5.
     */
    public static final double HALF_SPEED = DEFAULT_SPEED / 2.0D;
    protected static final Vec3d PRIMARY_AXIS = Geometry2.upAxis();
    /**
     * Opposite of PRIMARY_AXIS; FlyController and WalkController pair key 34 with it and key 33
     * with PRIMARY_AXIS.
     */
    protected static final Vec3d SECONDARY_AXIS = Geometry2.negated(PRIMARY_AXIS);

    /**
     * Filled by the static block below; the four bindings and getDefaultKey read fixed indices
     * from it.
     */
    private static final String[] strings;
    @NotNull public static final KeyBinding LEFT_DRAG_BINDING;
    @NotNull public static final KeyBinding CTRL_LEFT_DRAG_BINDING;
    @NotNull public static final KeyBinding RIGHT_DRAG_BINDING;
    @NotNull public static final KeyBinding MIDDLE_DRAG_BINDING;
    static {
        // decodes the string table: two blocks of length-prefixed parts, each with its own seed
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first part; each later part's length is read from the character just
        // before that part.
        char partLength = '\u0018';
        int pos = -1;
        int seed = 36;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            pos++;
            // pos sits one past the length character here, because it is incremented at the top of
            // each pass.
            final char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                // Each character is XORed with seed XOR a mask chosen by index modulo 7, so the
                // masks repeat every seven characters.
                switch (index % 7) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Parts are stored in the order they are read, so the indices used by the bindings
            // depend on that order.
            decoded[count++] = new String(chars).intern();
            // If characters remain, the one at pos gives the next part's length and the loop
            // continues within the same block.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // After the first block runs out, the variables are reset for a second block with its
            // own seed; running out of the second block ends the loop.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0011';
            pos = -1;
            seed = 9;
            lastBlock = true;
        }
        strings = decoded;
        LEFT_DRAG_BINDING = new KeyBinding(strings[6], new LocalizedText(strings[1]), new ModifierMask(1024));
        // 1152 is 1024 plus bit 128, so this mask is the left-drag mask with one more bit set.
        CTRL_LEFT_DRAG_BINDING = new KeyBinding(strings[5], new LocalizedText(strings[4]), new ModifierMask(1152));
        RIGHT_DRAG_BINDING = new KeyBinding(strings[2], new LocalizedText(strings[8]), new ModifierMask(4096));
        MIDDLE_DRAG_BINDING = new KeyBinding(strings[7], new LocalizedText(strings[3]), new ModifierMask(2048));
    }

    /**
     * Declared after the static block, so it is initialized after the bindings, following textual
     * order.
     */
    private static final Set<Integer> KEY_CODES = createKeySet();
    /**
     * Builds a new list of the four drag bindings on each call.
     */
    @NotNull public static List<KeyBinding> getBindings() {
        return CollectionUtils.asList(new KeyBinding[]{LEFT_DRAG_BINDING, CTRL_LEFT_DRAG_BINDING, RIGHT_DRAG_BINDING, MIDDLE_DRAG_BINDING});
    }
    @NotNull public static LocalizedText getDefaultKey() {
        return new LocalizedText(strings[0]);
    }
    /**
     * Returns a new sorted TreeSet on each call, holding the eight KeyEvent codes for the arrows,
     * VK_ADD, VK_SUBTRACT, VK_PAGE_DOWN and VK_PAGE_UP.
     */
    static Set<Integer> createKeySet() {
        return new TreeSet<>(CollectionUtils.asList(new Integer[]{40, 37, 39, 38, 107, 109, 34, 33}));
    }

    /**
     * Set only in the constructor; isEnabled returns it, and it picks the branch in
     * computeDirection and handleKeyPress.
     */
    private boolean autoRotate;

    boolean isEnabled() {
        return this.autoRotate;
    }

    MoveController(final AudioDevice audioDevice, final boolean autoRotate) {
        super(audioDevice);
        this.autoRotate = autoRotate;
        // Each direction is bound twice, to the arrow key and to its keypad counterpart (codes 224
        // to 227), so both give the same movement.
        this.bindDirection(38, Side.FRONT.vector());
        this.bindDirection(224, Side.FRONT.vector());
        this.bindDirection(40, Side.BACK.vector());
        this.bindDirection(225, Side.BACK.vector());
        this.bindDirection(37, Side.LEFT.lateralVector());
        this.bindDirection(226, Side.LEFT.lateralVector());
        this.bindDirection(39, Side.RIGHT.lateralVector());
        this.bindDirection(227, Side.RIGHT.lateralVector());
        // Control (17) and Shift (16) are bound as axes with the origin vector instead of a
        // direction.
        this.bindAxis(17, Vec3d.origin());
        this.bindAxis(16, Vec3d.origin());
    }

    @Override
    protected Matrix4Store computeVelocity(final Matrix4Store transform, final double duration) {
        // keyMovement is null when no drag or direction input gives a transform; the stick vector
        // comes from the subclass.
        final Matrix4Store keyMovement = this.computeDirection(duration);
        final Vec3d stickMovement = this.computeAxis(transform);
        Matrix4Store mouseMovement;
        if (keyMovement == null) {
            // With no key movement and a zero stick vector there is nothing to apply, so null is
            // returned.
            if (stickMovement.lengthSquared() == 0.0D) {
                return null;
            } else {
                // With only stick input, the view's current matrix is copied and used as the base
                // transform.
                mouseMovement = ArrayUtils.copyOf(this.view.getMatrix());
            }
        } else {
            mouseMovement = keyMovement;
        }
        final double speed = this.applySensitivity(StrengthSettings.speedFactor);
        // Stick distance is speed times duration; for example, speed 2 and a 0.5 second frame keep
        // the axis length unchanged.
        stickMovement.scale(speed * duration);
        // If every entry of the base matrix is zero, the view frame's pivot point is added to the
        // offset so the translation is anchored there.
        if (CollectionUtils.allZero(ArrayUtils.toArray(mouseMovement))) {
            final PointD3 pivot = new PointD3();
            this.view.getViewFrame(null, pivot, null, null);
            stickMovement.add(pivot);
        }
        final Matrix4Store stickMovementMatrix = ArrayUtils.identity();
        ArrayUtils.setTranslation(stickMovementMatrix, stickMovement);
        // The stick translation comes first in the product with the base transform.
        return ArrayUtils.multiply(new Matrix4Store[]{stickMovementMatrix, mouseMovement});
    }

    protected abstract Vec3d computeAxis(final Matrix4Store transform);

    @Override
    public boolean draw(final Graphics2D canvas, final Filter5 type, final AudioDevice audio) {
        this.isEnabled();
        return super.draw(canvas, type, audio);
    }

    @Override
    protected boolean handleKeyPress(final KeyEvent e) {
        final int keyCode = e.getKeyCode();
        // A key is consumed when it is one of KEY_CODES while autoRotate is on, when the base
        // class has a binding for it, or when the base handler takes it.
        if ((this.isEnabled() && KEY_CODES.contains(keyCode)) || super.hasKeyBinding(keyCode) ||
          super.handleKeyPress(e)) return true; else return false;
    }

    /**
     * With autoRotate on, a single transform comes from StrengthSettings and duration is not
     * applied; otherwise the binding-driven paths use the transform field, not the caller's
     * transform.
     */
    @Nullable protected final Matrix4Store computeDirection(final double duration) {
        if (this.isEnabled()) {
            // Null while neither left-drag binding is active.
            if (!this.hasActiveInput()) return null;
            final double speed = this.applySensitivity(getSpeed(this.context));
            return StrengthSettings.computeTransform(this.view, this.input, this.getPivot(), speed);
        } else return this.computeMovement(duration, this.transform);
    }

    @Nullable private Matrix4Store computeMovement(final double duration, final Matrix4Store transform) {
        // Precedence is left or Ctrl-left drag, then middle drag, then right drag; null when none
        // is active.
        if (this.hasActiveInput()) {
            final FadeMode fadeMode = StrengthSettings.getFadeMode();
            final Vec2d delta = StrengthSettings.computeDelta(this.view, this.input, fadeMode);
            // A null delta from StrengthSettings means no movement this frame.
            if (delta == null) return null;
            return this.applyAxisMovement(duration, transform, fadeMode, delta, this.context.getModel().getCenter());
        } else if (this.isActive(MoveController.MIDDLE_DRAG_BINDING))
            return this.applyFreeMovement(duration, transform, this.input.getDelta());
        else if (this.isActive(MoveController.RIGHT_DRAG_BINDING))
            return this.computeTurn(duration);
        else return null;
    }

    private boolean hasActiveInput() {
        return this.isActive(MoveController.LEFT_DRAG_BINDING) || this.isActive(MoveController.CTRL_LEFT_DRAG_BINDING);
    }

    /**
     * Rotates the base transform about the model's center by the delta, scaled per fade mode.
     */
    private Matrix4Store applyAxisMovement(final double duration, final Matrix4Store transform, final FadeMode fadeMode,
                                           final Vec2d delta, final PointD3 pivot) {
        double speed;
        Matrix4Store base = transform;
        // MANUAL mode uses the raw speed on the given transform, with no sensitivity and no
        // duration; other modes scale by sensitivity and duration and start from the view's
        // matrix.
        if (fadeMode == FadeMode.MANUAL) {
            speed = getSpeed(this.context);
        } else {
            speed = this.applySensitivity(getSpeed(this.context));
            base = this.view.getMatrix();
            // For example, an adjusted speed of 2 over a 0.25 second frame scales the delta by
            // 0.5.
            speed *= duration;
        }
        delta.scale(speed);
        return Picture.rotateAround(base, delta, pivot);
    }

    private Matrix4Store applyFreeMovement(final double duration, final Matrix4Store base, final Vec2d delta) {
        final double distance = this.view.getZoomDistance();
        // Angle per pixel is field of view divided by view width; for example, 1.0 over 1000
        // pixels gives tan(0.001), about 0.001.
        final double scale = Math.tan((this.view.getFieldOfView()) / (this.view.getWidth()));
        // Multiplying by zoom distance turns pixels into world units; at distance 10 a 50-pixel
        // drag moves about 0.5.
        final Vec2d offset = Geometry2.scaled(delta, scale * distance);
        return Picture.translate(base, offset.getX(), offset.getY(), false);
    }

    private Matrix4Store computeTurn(final double duration) {
        final double speed = this.applySensitivity(getSpeed(this.context)) * duration;
        final Matrix4Store deltaTransform = StrengthSettings.computeTransform(this.view, this.input, this.getPivot(), speed);
        final PointD3 position = this.context.getPosition();
        // Starts from a translation to the context position, then applies the turn when
        // StrengthSettings returns one.
        Matrix4Store transform = ArrayUtils.identity();
        transform.setTranslation(position.toVector());
        if (deltaTransform != null) transform = ArrayUtils.multiply(new Matrix4Store[]{transform, deltaTransform});
        return transform;
    }

    @Override
    protected boolean acceptsEvent(final ItemSelection selection) {
        // Events are accepted only while at least one of the four drag bindings is active.
        if (!this.isActive(MoveController.LEFT_DRAG_BINDING) && !this.isActive(MoveController.CTRL_LEFT_DRAG_BINDING) &&
          !this.isActive(MoveController.RIGHT_DRAG_BINDING) && !this.isActive(MoveController.MIDDLE_DRAG_BINDING)) return false;
        return true;
    }

    /**
     * Static, so it is shared by every controller instance.
     */
    static double maxSpeed = 5D;
    public static int getMaxSpeed() {
        // Truncates to int; for example, 5.7 would give 5.
        return (int) maxSpeed;
    }
    public static void setMaxSpeed(final int speed) {
        maxSpeed = speed;
    }
}
