package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A submenu entry of a popup menu: a titled list of further entries. */
public class ActionSource extends MenuAction {

    private final List<MenuEntry> entries = new ArrayList<>();

    public ActionSource(Object title) {
        super(title, null);
    }

    public void setEntries(Collection<? extends MenuEntry> items) {
        // Null just clears the entries.
        entries.clear();
        if (items != null) {
            entries.addAll(items);
        }
    }

    /**
     * Same as setEntries.
     */
    public void setItems(Collection<? extends MenuEntry> items) {
        setEntries(items);
    }

    /** Sets the entries from a collection of any objects, keeping the menu entries among them. */
    public void setActions(Collection<?> actions) {
        // Replaces rather than appends, and drops every object that is not a menu entry.
        entries.clear();
        if (actions != null) {
            for (Object a : actions) {
                if (a instanceof MenuEntry) {
                    entries.add((MenuEntry) a);
                }
            }
        }
    }

    public List<MenuEntry> getEntries() {
        // The live list: changing it changes the submenu's entries.
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public boolean isSubmenu() {
        return true;
    }

    /** Runs the first enabled entry (a click on the submenu title). */
    public void actionPerformed(ActionEvent event) {
        // The first entry that is not a separator runs; an empty list does nothing.
        for (MenuEntry entry : entries) {
            if (!entry.isSeparator()) {
                entry.getAction().run();
                return;
            }
        }
    }
}
