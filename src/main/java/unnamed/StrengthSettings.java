package unnamed;

/**
 * How the view turns when the user drags it: the strength of the turn (a factor of its speed), the
 * level of detail kept while moving, whether the turn follows the mouse step by step (MANUAL) or is
 * eased (SMOOTH), and the scroll offset. Shared by the navigation controllers; starts from the
 * defaults the user saved ({@link AppContext}), and the settings dialog saves them back.
 */
public final class StrengthSettings {

    /** The factor of the turning speed. */
    public static volatile double speedFactor = AppContext.getDefaultStrength();

    /**
     * Read once, when the class loads, from the saved default; unlike the other settings it has no
     * setter.
     */
    private static final double detail = AppContext.getDefaultSize();
    /**
     * Volatile so that a value written by one thread, such as the settings dialog, is seen by the
     * navigation controllers without locking.
     */
    private static volatile double offset = AppContext.getDefaultOffset();
    private static volatile FadeMode fadeMode = FadeMode.SMOOTH;

    private StrengthSettings() {
    }

    /** The drag that turns the view: the left mouse button with Shift held. */
    @org.jetbrains.annotations.NotNull
    public static final app.input.KeyBinding TURN_BINDING = new app.input.KeyBinding("turn",
            new LocalizedText("turn"), new app.input.ModifierMask(1024 | 64));

    /** The mouse bindings of turning, for the settings dialog. */
    @org.jetbrains.annotations.NotNull
    public static java.util.List<app.input.KeyBinding> getBindings() {
        // List.of gives an immutable list, so callers cannot add bindings to it.
        return java.util.List.of(TURN_BINDING);
    }

    /** The title of turning's section in the settings dialog. */
    @org.jetbrains.annotations.NotNull
    public static LocalizedText getDefaultKey() {
        return new LocalizedText("turn");
    }

    /** The drag, in pixels, a SMOOTH turn ignores: the pointer may shake that much at rest. */
    private static final double DEAD_ZONE = 3.0D;

    /**
     * The turn of the camera by the drag of the pointer, at the speed (radians per pixel): its
     * orientation turned, without its place, which the caller puts back; null while no drag goes on.
     */
    public static app.math.Matrix4Store computeTransform(Picture view, PointerState input, app.math.PointD3 pivot,
            double speed) {
        // A null range means no drag is going on, and the result is then null.
        final app.math.Vec2d delta = input.getRange();
        if (delta == null || view == null)
            return null;
        // This turns pixels into radians: a 10 pixel drag at speed 0.01 turns the view by 0.1
        // radian.
        delta.scale(speed);
        // With no pivot, the view turns about the origin.
        final app.math.Matrix4Store turn = Picture.rotateAround(view.getMatrix(), delta, pivot != null ? pivot : new app.math.PointD3());
        // The translation is cleared so that only the orientation is left; the caller puts back
        // the camera's place.
        turn.setTranslation(new app.math.Vec3d());
        return turn;
    }

    /**
     * The drag of the pointer (pixels) that turns the view: as it is when the turn follows the pointer
     * step by step (MANUAL); when it is eased (SMOOTH), null within a small dead zone, so a resting
     * pointer leaves the view still. Null while no drag goes on.
     */
    public static app.math.Vec2d computeDelta(Picture view, PointerState input, FadeMode mode) {
        final app.math.Vec2d delta = input.getRange();
        // In MANUAL mode even a tiny drag is returned. A null drag stays null in both modes.
        if (delta == null || mode == FadeMode.MANUAL)
            return delta;
        // A drag of (2, 2) has a length of about 2.83, which is below 3, so a SMOOTH turn ignores
        // it; a drag of (3, 0) passes.
        return delta.length() < DEAD_ZONE ? null : delta;
    }

    public static double getStrength() {
        return speedFactor;
    }

    public static double getDetail() {
        return detail;
    }

    public static FadeMode getFadeMode() {
        return fadeMode;
    }

    public static void setFadeMode(FadeMode mode) {
        // A null mode is ignored, so the fade mode is never null.
        if (mode != null)
            fadeMode = mode;
    }

    public static double getOffset() {
        return offset;
    }

    public static void setOffset(double value) {
        // The value is stored without a range check.
        offset = value;
    }
}
