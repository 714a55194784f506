package unnamed;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * The docking view of a session: the application context the dock panels live
 * in, with the display mode (icon size 16, 32 or 48), the geometry settings of
 * the view, the main frame and its root component.
 */
public class DockView extends AppContext4 {

    /**
     * The modes are icon sizes in pixels. resetDefaults compares the mode with MODE_NORMAL to pick
     * a font scale.
     */
    public static final int MODE_COMPACT = 16;
    public static final int MODE_NORMAL = 32;
    public static final int MODE_FULL = 48;

    /**
     * Shared by all views; null until setCounters is called.
     */
    private static Counter[] counters;
    /**
     * The first font seen for each key becomes its base. Later mode changes scale from that base,
     * so repeated switches never compound.
     */
    private static final Map<Object, Font> baseFonts = new HashMap<>();

    private final Preferences preferences = Preferences.userNodeForPackage(DockView.class);
    private AppContext3 binder;
    private CommandFrame frame;
    private Component rootComponent;
    private Object current;
    private Predicate<Map<String, String>> remoteHandler;
    private Runnable closeHandler;
    /**
     * preferences must stay declared above this field, since field initialisers run in order.
     * Normal mode is used when none is stored.
     */
    private int mode = preferences.getInt("mode", MODE_NORMAL);

    public double widthSetting;
    public double heightSetting;
    public double depthSetting;
    public double offsetSetting;
    public double radiusSetting;

    /** The navigation settings the settings dialog edits: manual turning and its ratio, automatic
     * level of detail and its size, and the speed of the turn. */
    public boolean manualEnabled;
    public int ratio;
    public boolean autoEnabled;
    public int size;
    public float speed;

    private boolean windowMode = true;
    private boolean displayMode = true;
    private boolean readOnly;
    private boolean ready;
    private boolean basicOptionOn;
    private boolean multiItemOn;
    private boolean multiItemBlocked;
    private boolean extraOptionOn;
    private boolean sessionOptionOn;

    public static Counter[] getCounters() {
        return counters;
    }

    public static void setCounters(Counter[] values) {
        counters = values;
    }

    public AppContext3 getBinder() {
        return binder;
    }

    public void setBinder(AppContext3 binder) {
        this.binder = binder;
    }

    /** The session the dock works for: the context it is bound to, or null. */
    public AppContext3 getActiveSession() {
        return binder;
    }

    public CommandFrame getFrame() {
        return frame;
    }

    /** The window the view is shown in, for placing dialogs over it. */
    public Window getWindow() {
        // Tries the frame first, then the window holding the root component, then the context's
        // own frame.
        return frame != null ? frame : getRootComponent() != null ? SwingUtilities.getWindowAncestor(getRootComponent()) : super.getFrame();
    }

    public void setFrame(CommandFrame frame) {
        this.frame = frame;
    }

    /** The component at the root of the view's component tree. */
    public Component getRootComponent() {
        // A root component that was set explicitly wins. Otherwise the frame's root pane is used,
        // and null when neither exists.
        if (rootComponent == null && frame != null) {
            return frame.getRootPane();
        }
        return rootComponent;
    }

    public void setRootComponent(Component rootComponent) {
        this.rootComponent = rootComponent;
    }

    /** The object being worked on in this view, or null. */
    public Object getCurrent() {
        return current;
    }

    public void setCurrent(Object current) {
        this.current = current;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Reads the stored mode and geometry settings of the view. */
    public void reloadConfig() {
        // Each key falls back to the current value, so a missing key leaves its field unchanged.
        mode = preferences.getInt("mode", mode);
        widthSetting = preferences.getDouble("width", widthSetting);
        heightSetting = preferences.getDouble("height", heightSetting);
        depthSetting = preferences.getDouble("depth", depthSetting);
        offsetSetting = preferences.getDouble("offset", offsetSetting);
        radiusSetting = preferences.getDouble("radius", radiusSetting);
    }

    /** Stores the mode and geometry settings of the view. */
    public void saveLayout() {
        // Uses the same keys that reloadConfig reads.
        preferences.putInt("mode", mode);
        preferences.putDouble("width", widthSetting);
        preferences.putDouble("height", heightSetting);
        preferences.putDouble("depth", depthSetting);
        preferences.putDouble("offset", offsetSetting);
        preferences.putDouble("radius", radiusSetting);
    }

    /** Scales the look-and-feel fonts to the mode (normal mode keeps the original sizes). */
    public void resetDefaults() {
        // Only the direction of the scale counts: below normal gives 85%, above normal 125%, with
        // a floor of 9 points. In compact mode a 12-point font becomes 10.2 and an 8-point font
        // becomes 9.
        float scale = mode / (float) MODE_NORMAL;
        // Walks a snapshot of the keys, so the puts made in the loop cannot disturb the iteration.
        for (Object key : UIManager.getLookAndFeelDefaults().keySet().toArray()) {
            Object value = UIManager.get(key);
            if (value instanceof Font) {
                // Later calls read the cached base, not the already scaled font.
                Font base = baseFonts.computeIfAbsent(key, k -> (Font) value);
                float size = Math.max(9f, base.getSize2D() * (scale < 1 ? 0.85f : scale > 1 ? 1.25f : 1f));
                // As a FontUIResource the font counts as a look-and-feel default, so
                // updateComponentTreeUI replaces it on components.
                UIManager.put(key, new FontUIResource(base.deriveFont(size)));
            }
        }
    }

    /** Applies the current look-and-feel defaults to the components of the view. */
    public void applyStyles() {
        Component root = getRootComponent();
        if (root != null) {
            // Components built earlier keep their old fonts until their UI is updated here.
            SwingUtilities.updateComponentTreeUI(root);
        }
    }

    /** The context the view's panels act on: its binder, else the running one. */
    public AppContext3 getController() {
        // An unbound view acts on the running context.
        return binder != null ? binder : AppContext3.getInstance();
    }

    /** The 3D viewer panels of the view: those registered with it and those in its dock. */
    public java.util.List<ViewerPanel> getViewers() {
        java.util.List<ViewerPanel> viewers = new java.util.ArrayList<>();
        // Registered viewers come first, then docked ones not yet listed, and each appears once.
        for (Object o : getRegistered())
            if (o instanceof ViewerPanel && !viewers.contains(o))
                viewers.add((ViewerPanel) o);
        for (bibliothek.gui.Dockable d : getFrontend().listDockables())
            if (d instanceof ViewerPanel && !viewers.contains(d))
                viewers.add((ViewerPanel) d);
        return viewers;
    }

    public ViewerPanel getViewer(int index) {
        // The list is rebuilt on every call. An index outside it throws IndexOutOfBoundsException.
        return getViewers().get(index);
    }

    /** The name of the dock layout in use, or null when none was loaded. */
    public String getDockLayout() {
        return getFrontend().getCurrentSetting();
    }

    /** Lays the dock out as the stored layout of the name says; a layout the dock does not know is left. */
    public void applyDockLayout(String layout) {
        // A null or unknown name leaves the layout as it is, but the view is still refreshed.
        if (layout != null && getFrontend().getSettings().contains(layout))
            getFrontend().load(layout);
        refresh();
    }

    /**
     * The panels hidden by the last minimize. While this is empty, the next call hides panels;
     * otherwise it shows them.
     */
    private final java.util.List<bibliothek.gui.Dockable> minimized = new java.util.ArrayList<>();

    /** Hides the shown panels other than the viewers, or shows those hidden so again. */
    public void minimizePanels() {
        bibliothek.gui.DockFrontend frontend = getFrontend();
        if (minimized.isEmpty()) {
            // Collected before any panel is hidden, so the shown list does not change while it is
            // walked.
            for (bibliothek.gui.Dockable d : frontend.listShownDockables())
                if (!(d instanceof ViewerPanel))
                    minimized.add(d);
            for (bibliothek.gui.Dockable d : minimized)
                frontend.hide(d);
        } else {
            for (bibliothek.gui.Dockable d : minimized)
                frontend.show(d);
            // Cleared after showing, so the next call hides again.
            minimized.clear();
        }
        refresh();
    }

    /** The split pane of the view's main window: the first one in its root component, or null. */
    public javax.swing.JSplitPane getSplitPane() {
        return findSplitPane(getRootComponent());
    }

    private static javax.swing.JSplitPane findSplitPane(Component c) {
        // Searches depth first in component order, so an outer split pane wins over those inside
        // it.
        if (c instanceof javax.swing.JSplitPane)
            return (javax.swing.JSplitPane) c;
        if (c instanceof java.awt.Container)
            for (Component child : ((java.awt.Container) c).getComponents()) {
                javax.swing.JSplitPane found = findSplitPane(child);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Shows or hides the side panel: the left part of the split pane. */
    public void setPanelVisible(boolean visible) {
        javax.swing.JSplitPane split = getSplitPane();
        // Without a split pane or its left part nothing happens, not even a refresh.
        if (split == null || split.getLeftComponent() == null)
            return;
        split.getLeftComponent().setVisible(visible);
        split.resetToPreferredSizes();
        refresh();
    }

    /** Lays out and repaints the view. */
    public void refresh() {
        Component root = getRootComponent();
        if (root != null) {
            root.revalidate();
            root.repaint();
        }
    }

    /** Sets what is done when the user asks to close the view (for example: save, then quit). */
    public void setCloseHandler(Runnable handler) {
        this.closeHandler = handler;
    }

    /** The user asks to close the view: runs the close handler, or closes the window when there is none. */
    public void requestClose() {
        // A handler replaces the default closing, so it must dispose of the window itself if that
        // is wanted.
        if (closeHandler != null) {
            closeHandler.run();
        } else if (frame != null) {
            frame.dispose();
        }
    }

    public void setRemoteHandler(Predicate<Map<String, String>> handler) {
        this.remoteHandler = handler;
    }

    /** Handles a call of another instance of the program (for example a file to open). */
    public boolean handleRemoteCall(Map<String, String> params) {
        // Without a handler or parameters the call is logged and reported as not handled.
        if (remoteHandler == null || params == null) {
            Log.LOGGER.warn("remote call not handled: " + params);
            return false;
        }
        return remoteHandler.test(params);
    }

    /** Whether the view's tool windows are shown (on in the simple and advanced modes). */
    public boolean isWindowMode() { return windowMode; }
    public void setWindowMode(boolean on) { this.windowMode = on; }
    /** Whether the view draws its guides and labels (on in the simple and advanced modes). */
    public boolean isDisplayMode() { return displayMode; }
    public void setDisplayMode(boolean on) { this.displayMode = on; }
    public boolean isReadOnly() { return readOnly; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
    public boolean isReady() { return ready; }
    public void setReady(boolean ready) { this.ready = ready; }
    public boolean isBasicOptionOn() { return basicOptionOn; }
    public void setBasicOptionOn(boolean on) { this.basicOptionOn = on; }
    public boolean isMultiItemOn() { return multiItemOn; }
    public void setMultiItemOn(boolean on) { this.multiItemOn = on; }
    public boolean isMultiItemBlocked() { return multiItemBlocked; }
    public void setMultiItemBlocked(boolean blocked) { this.multiItemBlocked = blocked; }
    public boolean isExtraOptionOn() { return extraOptionOn; }
    public void setExtraOptionOn(boolean on) { this.extraOptionOn = on; }
    public boolean isSessionOptionOn() { return sessionOptionOn; }
    public void setSessionOptionOn(boolean on) { this.sessionOptionOn = on; }
    public void toggleBasicOption() { basicOptionOn = !basicOptionOn; }
    /**
     * While multi-item is blocked, the switch keeps its state.
     */
    public void toggleMultiItem() { if (!multiItemBlocked) multiItemOn = !multiItemOn; }
    public void toggleExtraOption() { extraOptionOn = !extraOptionOn; }
    public void toggleSessionOption() { sessionOptionOn = !sessionOptionOn; }

    /** Switches the axis locks of the pointer off or back on. */
    public void toggleLock() {
        ConstraintDrawer drawer = ConstraintDrawer.getInstance();
        if (drawer != null) drawer.setLocked(!drawer.isLocked());
    }

    /** Makes a drag on the selection translate it, or back to the default drag when it did. */
    public void toggleTranslate() { toggleMode(TransformMode.TRANSLATE); }

    /** Makes a drag on the selection rotate it, or back to the default drag when it did. */
    public void toggleRotate() { toggleMode(TransformMode.ROTATE); }

    private void toggleMode(TransformMode mode) {
        ConstraintDrawer drawer = ConstraintDrawer.getInstance();
        // Choosing the active mode again returns to DEFAULT; any other mode replaces the current
        // one.
        if (drawer != null) drawer.mode = drawer.mode == mode ? TransformMode.DEFAULT : mode;
    }
}
