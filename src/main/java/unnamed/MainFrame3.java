package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A window showing a view of the scene with three display switches, toggled by
 * the keys 1, 2 and 3, and the item selected in it.
 */
public class MainFrame3 extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by all windows of this class.
     */
    private static Counter[] pendingArgs;

    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    private Node4 selectedItem;
    private Runnable viewerRefresh;

    public MainFrame3(String title) {
        super(title);
        JRootPane root = getRootPane();
        // The keys work whichever component of the window has the focus; each action's name is its
        // key in both maps, so the names must differ.
        bind(root, KeyEvent.VK_1, new ToggleFirstFlagAction(this, "toggleFirst"));
        bind(root, KeyEvent.VK_2, new ToggleSecondFlagAction(this, "toggleSecond"));
        bind(root, KeyEvent.VK_3, new ToggleThirdFlagAction(this, "toggleThird"));
    }

    private static void bind(JRootPane root, int key, javax.swing.Action action) {
        Object name = action.getValue(javax.swing.Action.NAME);
        // Modifiers 0: only the plain key matches, not the key with Shift or Ctrl.
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, 0), name);
        root.getActionMap().put(name, action);
    }

    public static Counter[] getPendingArgs() {
        return pendingArgs;
    }

    public static void setPendingArgs(Counter[] args) {
        pendingArgs = args;
    }

    public boolean getFirstFlag() { return firstFlag; }
    /**
     * The setters do not redraw; call refreshViewer afterwards.
     */
    public void setFirstFlag(boolean flag) { firstFlag = flag; }
    public boolean getSecondFlag() { return secondFlag; }
    public void setSecondFlag(boolean flag) { secondFlag = flag; }
    public boolean getThirdFlag() { return thirdFlag; }
    public void setThirdFlag(boolean flag) { thirdFlag = flag; }

    public Node4 getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Node4 item) {
        selectedItem = item;
        refreshViewer(false);
    }

    /** Sets how the view is redrawn (it reads the switches when it draws). */
    public void setViewerRefresh(Runnable refresh) {
        viewerRefresh = refresh;
    }

    /** Redraws the view; {@code relayout} also lays the window out again. */
    public void refreshViewer(boolean relayout) {
        // Without a refresh set, the window is only repainted.
        if (viewerRefresh != null) {
            viewerRefresh.run();
        }
        if (relayout) {
            getContentPane().revalidate();
        }
        repaint();
    }
}
