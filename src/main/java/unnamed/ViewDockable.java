package unnamed;

import bibliothek.gui.dock.DefaultDockable;

/** The dockable that shows the main view of the application, titled with the view's caption. */
public class ViewDockable extends DefaultDockable {

    public ViewDockable() {
        super("View");
        final AudioDevice view = AppContext3.getInstance().getView();
        // With no view yet, the dockable stays empty under the title "View".
        if (view != null) {
            add(view);
            setTitleText(view.getCaption());
        }
    }
}
