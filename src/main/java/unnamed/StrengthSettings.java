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

    private static final double detail = AppContext.getDefaultSize();
    private static volatile double offset = AppContext.getDefaultOffset();
    private static volatile FadeMode fadeMode = FadeMode.SMOOTH;

    private StrengthSettings() {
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
        if (mode != null)
            fadeMode = mode;
    }

    public static double getOffset() {
        return offset;
    }

    public static void setOffset(double value) {
        offset = value;
    }
}
