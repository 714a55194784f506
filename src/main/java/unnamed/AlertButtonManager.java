package unnamed;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The notification button of the main window: keeps the alerts and progress
 * rows of running tasks, shows their number on the button and lists them in a
 * popup when the button is pressed.
 */
public class AlertButtonManager extends ReporterFactory {

    /** The size of the popup listing the alerts. */
    static Dimension popupSize = new Dimension(360, 240);

    /**
     * Made on first use by getInstance, under the class lock.
     */
    private static AlertButtonManager instance;

    /** The alerts shown, under their keys, oldest first. */
    final Map<String, EntryListener> entries = new LinkedHashMap<>();
    /** The button the popup opens from. */
    final JButton anchor = new JButton();
    /** The window the popup is sized against. */
    final JWindow window = new JWindow();
    /** The keyword the listed alerts are filtered by ("" for all). */
    String statusText = "";
    ToolPopupMenu popupMenu;
    SuggestionPanel panel;

    private final List<SliderRow> rows = new ArrayList<>();
    private int nextKey;

    public AlertButtonManager() {
        anchor.setFocusable(false);
        anchor.addActionListener(e -> {
            // The button toggles: with the popup shown (panel set) it hides it, else it shows it.
            if (panel == null) {
                showPopup();
            } else {
                hidePopup();
            }
        });
        window.addMouseListener(new PressEditorMouseListener(this));
        refreshStatus();
    }

    public static synchronized AlertButtonManager getInstance() {
        if (instance == null) {
            instance = new AlertButtonManager();
        }
        return instance;
    }

    public JButton getAnchor() {
        return anchor;
    }

    /** A new alert with the message (and optionally the progress in percent), not shown yet. */
    public EntryListener createAlert(Object[] args) {
        // The alert is not listed until showAlert is called with it.
        EntryListener alert = create(null, null, null);
        post(alert, args);
        return alert;
    }

    /** Shows the alert on the button and in the popup. */
    public void showAlert(EntryListener alert) {
        if (alert == null) {
            return;
        }
        // Keys count up, so each call gets a fresh key and the same alert shown twice is listed
        // twice.
        entries.put(String.valueOf(nextKey++), alert);
        submit(alert);
        refreshStatus();
    }

    /** Shows the progress row of a running task. */
    public void addRow(SliderRow row) {
        rows.add(row);
        attach(row, null);
        refreshStatus();
    }

    /** Takes away the progress row of a finished task. */
    public void removeRow(SliderRow row) {
        rows.remove(row);
        unregister(row);
        refreshStatus();
    }

    /** Shows the number of alerts and running tasks on the button. */
    void refreshStatus() {
        Runnable update = () -> {
            // Alerts and running rows both count; zero leaves the button blank.
            int count = entries.size() + rows.size();
            anchor.setText(count == 0 ? "" : String.valueOf(count));
            // With no filter keyword the button has no tooltip.
            anchor.setToolTipText(statusText.isEmpty() ? null : statusText);
            if (panel != null) {
                panel.refresh(statusText);
            }
        };
        // Swing components are changed only on the event thread; other threads queue the update.
        if (SwingUtilities.isEventDispatchThread()) {
            update.run();
        } else {
            SwingUtilities.invokeLater(update);
        }
    }

    /** The size of the popup: a quarter of the screen's width, a third of its height. */
    Dimension computeSize() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Never smaller than popupSize: a 1920x1080 screen gives 480x360, a 1024x600 screen
        // 360x240.
        return new Dimension(Math.max(popupSize.width, screen.width / 4),
                Math.max(popupSize.height, screen.height / 3));
    }

    void showPopup() {
        // An anchor not on screen gets no popup, so panel stays null and the next press tries
        // again.
        if (anchor.isShowing()) {
            popupMenu = new ToolPopupMenu(this);
            panel = new SuggestionPanel(this);
        }
    }

    void hidePopup() {
        if (popupMenu != null) {
            popupMenu.setVisible(false);
        }
        // Cleared even when no menu was made, so the next press opens the popup.
        popupMenu = null;
        panel = null;
    }
}
