/*
 * Builds menu actions from a label, an icon, a checked flag, an active flag and a Runnable, and
 * appends separators to entry lists. The overloads taking an icon name load the icon and pass it
 * to the matching overload taking an ImageIcon. That overload constructs the MenuAction and sets
 * its checked state. Instances only hold a required context that subclasses can read.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

public class MenuFactory {

    /**
     * Never null, because the constructor rejects null with a NullPointerException.
     */
    private @NotNull AppContext3 context;

    protected @NotNull AppContext3 getContext() {
        return context;
    }

    public MenuFactory(@NotNull AppContext3 context) {
        this.context = Objects.requireNonNull(context);
    }

    @Deprecated
    public static MenuAction createItem(String text, String icon,
                                         boolean isSelected, boolean isActive, Runnable action) {
        ImageIcon icon2 = null;
        // A null or empty name leaves the icon null instead of loading one; otherwise the icon is
        // loaded from the directory "" at size 16.
        if (icon != null && !icon.equals("")) {
            icon2 = IconLoader.loadIconFromDir("", icon, 16);
        }
        return createItem(text, icon2, isSelected, isActive, action);
    }

    public static MenuAction createItem(LocalizedText text, String icon,
                                         boolean isSelected, boolean isActive, Runnable action) {
        ImageIcon icon2 = null;
        if (icon != null && !icon.equals("")) {
            icon2 = IconLoader.loadIconFromDir("", icon, 16);
        }
        return createItem(text, icon2, isSelected, isActive, action);
    }

    @Deprecated
    public static MenuAction createItem(String text, ImageIcon icon,
            boolean isSelected, boolean isActive, Runnable action) {
        MenuAction item = new MenuAction(text, isActive, icon, action);
        // The return value of withChecked is discarded, so the caller receives item itself.
        item.withChecked(isSelected);
        return item;
    }

    public static MenuAction createItem(LocalizedText text, ImageIcon icon,
             boolean isSelected, boolean isActive, Runnable action) {
        MenuAction item = new MenuAction(text, isActive, icon, action);
        item.withChecked(isSelected);
        return item;
    }

    /**
     * Appends to the given list in place and returns that same list, so calls can be chained.
     */
    public static List<MenuEntry> addSeparator(List<MenuEntry> menu) {
        menu.add(new Separator());
        return menu;
    }
}
