package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Shows or hides the head-up display of a panorama window when its overlay icon is clicked. */
class OverlayClickListener extends MouseAdapter {
    private final PovWindow window;
    private final AppContext3 context;

    /**
     * @param owner   the window holding the icon
     * @param target  the window whose display is toggled (the owner itself for a single window)
     * @param context the application, whose windows are told about the change
     */
    OverlayClickListener(final PovWindow owner, final PovWindow target, final AppContext3 context) {
        // A null target falls back to the owner; only the chosen window is kept.
        this.window = target != null ? target : owner;
        this.context = context;
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        // Only left-button clicks toggle.
        if (e.getButton() != MouseEvent.BUTTON1) return;
        // The casts pick the Settings overloads.
        if (window.isShowingHud()) window.hideHud((Settings) null);
        else window.showHud((Settings) null);
        // Without a context, the other windows are not told.
        if (context != null) context.refresh();
    }
}
