package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** Views of records side by side, as tabs; each view is found by its name. */
public class RecordBrowser extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTabbedPane selector = new JTabbedPane();
    private final HashMap<String, Integer> indexMap = new HashMap<>();

    public RecordBrowser() {
        super(new BorderLayout());
        add(selector, BorderLayout.CENTER);
    }

    /** Adds a view as the last tab, found by the name. */
    public void addView(String name, Component view) {
        // This is the tab count before adding, which is the new tab's index. Adding a name again
        // points it at the newer tab, and the old tab stays.
        indexMap.put(name, selector.getTabCount());
        selector.addTab(name, view);
    }

    /** The tab index of each view, by name. */
    public HashMap<String, Integer> getIndexMap() {
        // This is the live map, not a copy.
        return indexMap;
    }

    /** The tabs. */
    public JTabbedPane getSelector() {
        return selector;
    }
}
