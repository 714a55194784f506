package unnamed;

import java.util.function.BooleanSupplier;

/**
 * A menu entry about one object: it names the object (or one of its links or rule results),
 * acts on it as its target, and is enabled only while its condition, if any, holds.
 */
public class ContextActionItem extends MenuAction {
    private final BooleanSupplier condition;

    public ContextActionItem(Object target, LocalizedText text, BooleanSupplier condition, boolean checked) {
        super(text, checked, null, null);
        this.condition = condition;
        setTarget(target);
    }

    @Override
    public boolean isEnabled() {
        // Both must hold: the condition is asked only while the base action is enabled, and no
        // condition counts as true.
        return super.isEnabled() && (condition == null || condition.getAsBoolean());
    }
}
