package unnamed;

import java.awt.Color;
import java.awt.Paint;

/**
 * A button that stays on or off: each release switches it, and it shows the selected icon while on
 * (the button that folds and unfolds a nested group).
 */
public class StateButton extends IconButton {
    private final Icon selectedIcon;
    private boolean selected;

    public StateButton(Icon icon, Icon pressedIcon, Icon selectedIcon, Color background, LocalizedText label,
                       EventType2 pressEvent, EventType2 releaseEvent) {
        super(icon, pressedIcon, background, label, pressEvent, releaseEvent);
        this.selectedIcon = selectedIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public Paint getPaint() {
        // While pressed, the pressed look wins over the selected icon.
        return selected && !isPressed() ? selectedIcon : super.getPaint();
    }

    @Override
    public boolean handle(EventType2 kind, ItemSelection selection) {
        boolean wasPressed = isPressed();
        boolean handled = super.handle(kind, selection);
        // The state flips only when a handled event ends a press, so pressing alone never switches
        // it.
        if (handled && wasPressed && !isPressed())
            selected = !selected;
        return handled;
    }
}
