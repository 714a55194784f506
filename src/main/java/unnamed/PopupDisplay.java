package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

/**
 * Shows the context menu of an object: gathers the menu entries the object
 * offers for an {@link InputEvent2} and pops them up where the event happened.
 */
public class PopupDisplay {

    /** Names of the methods by which objects offer menu entries for an event. */
    private static final String[] ENTRY_METHODS = { "getMenuEntries", "createEntries", "collectItems",
            "buildMenuItems", "buildContextMenu", "findPickables", "getActions" };

    private static String[] options;

    private final Component component;
    private final Point location;
    private final List<MenuEntry> entries;

    public PopupDisplay(InputEvent2 event) {
        this(event.component, entriesFor(event), event.location);
    }

    public PopupDisplay(Component component, Collection<? extends MenuEntry> entries, Point location) {
        this.component = component;
        // A missing location pops the menu up at the component's top left corner.
        this.location = location == null ? new Point() : location;
        // The entries are copied, so later changes to the caller's collection do not reach the
        // menu. Null gives an empty list, which show() turns down.
        this.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
    }

    /** The entries the event's target offers for the event (none when it offers none). */
    private static List<MenuEntry> entriesFor(InputEvent2 event) {
        List<MenuEntry> result = new ArrayList<>();
        Object target = event.target;
        if (target == null) {
            return result;
        }
        // getMethods gives the public methods, inherited ones too, in no fixed order.
        for (Method m : target.getClass().getMethods()) {
            // Only methods that take one parameter an InputEvent2 can be passed as, and that
            // return a Collection, are tried.
            if (m.getParameterCount() != 1 || !m.getParameterTypes()[0].isAssignableFrom(InputEvent2.class)
                    || !Collection.class.isAssignableFrom(m.getReturnType())) {
                continue;
            }
            for (String name : ENTRY_METHODS) {
                if (name.equals(m.getName())) {
                    try {
                        // Elements that are not a MenuEntry are dropped. A null collection ends in
                        // the catch below.
                        for (Object o : (Collection<?>) m.invoke(target, event)) {
                            if (o instanceof MenuEntry) {
                                result.add((MenuEntry) o);
                            }
                        }
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        // Entries added before the failure stay in the result.
                        Log.LOGGER.warn("no menu for " + target, e);
                    }
                    // Only the first method found under one of the names is called, even when it
                    // gives no entries.
                    return result;
                }
            }
        }
        return result;
    }

    public List<MenuEntry> getEntries() {
        return entries;
    }

    /** Pops the menu up; returns false when there is nothing to show or nowhere to show it. */
    public boolean show() {
        // A component that is not on screen has no place to pop the menu up at.
        if (entries.isEmpty() || component == null || !component.isShowing()) {
            return false;
        }
        ActionGroup group = new ActionGroup();
        group.addItems(entries);
        // The location is in the component's own coordinates.
        new MenuPopup(group).show(component, location.x, location.y);
        return true;
    }

    public boolean display() {
        return show();
    }

    public boolean open() {
        return show();
    }

    /** The grouping options of context menus; null when entries are not grouped. */
    public static String[] getOptions() {
        return options;
    }

    public static void setOptions(String[] values) {
        options = values;
    }

    /** A submenu with the given title and icon. */
    public static ActionSource create(LocalizedText title, Icon icon) {
        ActionSource source = new ActionSource(title);
        source.setIcon(icon);
        return source;
    }

    /** A submenu with the given title and tooltip text. */
    public static ActionSource createSubmenu(LocalizedText title, Object tooltip) {
        ActionSource source = new ActionSource(title);
        if (tooltip instanceof BindingFactory) {
            source.setTooltip((BindingFactory) tooltip);
        }
        return source;
    }
}
