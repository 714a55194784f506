/*
 * Builds Swing buttons in two ways. An instance holds one button's description: the constructors
 * flatten the icon arguments into one list, and createButton instantiates the button class by
 * reflection and hands it to applyTo. The static helpers skip the instance and pass a new button,
 * its icon list and loosely typed folder and size arguments to setUp. Both paths end in setIcons,
 * which assigns list positions 0 to 3 to the normal, pressed, rollover and selected icon. The only
 * mutable state is the style and action of an instance, changed by withStyle and withAction.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * Describes a button (label, description, icons, size, state, kind, action) and
 * builds Swing buttons from such descriptions. The static helpers build the
 * toolbar buttons used all over the program; icon lists hold, in this order, the
 * normal, pressed, rollover and selected icon (as icons or as icon paths).
 */
public class ButtonFactory {

    /** The icon size used when a button's size doesn't tell one. */
    public static final int DEFAULT_ICON_SIZE = 24;

    public final Object label;
    public final Object description;
    public final List<?> icons;
    public final int size;
    /**
     * Never null. applyTo enables the button only for ENABLED and hides it only for HIDDEN, so any
     * other mode gives a visible but disabled button.
     */
    public final AccessMode access;
    public final boolean selected;
    public final Class<? extends AbstractButton> type;
    private final Cursor cursor;
    private final String command;
    /**
     * Used only when it is a String, as the directory the icon paths are loaded from.
     */
    private Object style;
    private Action action;

    public ButtonFactory(Object label, Object description, Object icons, int size, AccessMode access,
            Object selected, Class<? extends AbstractButton> type) {
        // Anything but Boolean.TRUE, including null, counts as not selected; no single leading
        // icon is given.
        this(label, description, null, icons, size, access, Boolean.TRUE.equals(selected), type, null, null, null);
    }

    public ButtonFactory(Object label, Object description, Object icons, int size, AccessMode access,
            boolean selected, Class<? extends AbstractButton> type, Cursor cursor, String command, Object action) {
        this(label, description, null, icons, size, access, selected, type, cursor, command, action);
    }

    public ButtonFactory(Object label, Object description, String icon, String icons, int size, AccessMode access,
            boolean selected, Cursor cursor, String command, Action action) {
        this(label, description, icon, icons, size, access, selected, JButton.class, cursor, command, action);
    }

    public ButtonFactory(Object label, Object description, String icon, Object icons, int size, AccessMode access,
            boolean selected, Class<? extends AbstractButton> type, Cursor cursor, String command, Object action) {
        this.label = label;
        this.description = description;
        // Builds the icon list: the single icon comes first, then the icons are spread if they are
        // a List or an array, or added as one item. For example, icon "a" with icons ["b","c"]
        // gives ["a","b","c"], so "b" becomes the pressed icon. A null or empty icon and null
        // icons add nothing.
        List<Object> all = new ArrayList<>();
        if (icon != null && !icon.isEmpty()) {
            all.add(icon);
        }
        if (icons instanceof List) {
            all.addAll((List<?>) icons);
        } else if (icons instanceof Object[]) {
            all.addAll(Arrays.asList((Object[]) icons));
        } else if (icons != null) {
            all.add(icons);
        }
        this.icons = all;
        this.size = size;
        this.access = access == null ? AccessMode.ENABLED : access;
        this.selected = selected;
        this.type = type == null ? JButton.class : type;
        this.cursor = cursor;
        this.command = command;
        // An action argument that is not a Swing Action, such as a command string, is dropped.
        this.action = action instanceof Action ? (Action) action : null;
    }

    /**
     * Changes this instance and returns it for chaining; no copy is made.
     */
    public ButtonFactory withStyle(Object style) {
        this.style = style;
        return this;
    }

    public ButtonFactory withAction(Action action) {
        this.action = action;
        return this;
    }

    /** Builds a button of the described kind. */
    public AbstractButton createButton() {
        AbstractButton button;
        try {
            // Needs an accessible no-argument constructor. Any reflective failure is logged and a
            // plain JButton is used instead, so the button may not be of the described type.
            button = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.LOGGER.warn("cannot create " + type.getName(), e);
            button = new JButton();
        }
        applyTo(button);
        return button;
    }

    public AbstractButton build() {
        return createButton();
    }

    /** Puts the described label, icons, tooltip, state and action on a button. */
    public void applyTo(AbstractButton button) {
        if (button == null) {
            return;
        }
        // The action is set first because setAction copies the action's text and icon onto the
        // button, and the calls that follow replace them. Even an empty label replaces the
        // action's name.
        if (action != null) {
            button.setAction(action);
        }
        String text = text(label);
        button.setText(text);
        String tip = text(description);
        // An empty description becomes null, which removes the tooltip altogether.
        button.setToolTipText(tip.isEmpty() ? null : tip);
        setIcons(button, icons, style instanceof String ? (String) style : "", size);
        // Only buttons with icons and no text get a square preferred size, padded by 8: size 24
        // gives 32 by 32.
        if (size > 0 && !icons.isEmpty() && text.isEmpty()) {
            button.setPreferredSize(new Dimension(size + 8, size + 8));
        }
        if (cursor != null) {
            button.setCursor(cursor);
        }
        if (command != null) {
            button.setActionCommand(command);
        }
        button.setSelected(selected);
        button.setEnabled(access == AccessMode.ENABLED);
        button.setVisible(access != AccessMode.HIDDEN);
    }

    // ---- icon lists -------------------------------------------------------

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        // Copies into an ArrayList so the result can grow, unlike the fixed-size list from
        // Arrays.asList.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static List<String> toList(String... paths) {
        return listOf(paths);
    }

    public static List<String> asList(String... paths) {
        return listOf(paths);
    }

    /** The normal and the selected icon path. */
    public static List<String> iconPaths(String normal, String selected) {
        return listOf(normal, selected);
    }

    /** Loads icons from their resource paths; a path that can't be loaded stays a path. */
    public static List<Object> loadIcons(String... paths) {
        List<Object> result = new ArrayList<>();
        for (String path : paths) {
            // Null or empty paths stay in the result as they are, and the list may mix Icon and
            // String entries. The icon helper below accepts both kinds and skips nulls.
            Icon icon = path == null || path.isEmpty() ? null : IconLoader.loadIconFromString(path, DEFAULT_ICON_SIZE);
            result.add(icon != null ? icon : path);
        }
        return result;
    }

    /**
     * Null parts are left out: ("save", null, ".png") gives "save.png", and a null base counts as
     * empty.
     */
    public static String composeIconName(String base, String state, String extension) {
        StringBuilder sb = new StringBuilder(base == null ? "" : base);
        if (state != null) {
            sb.append(state);
        }
        if (extension != null) {
            sb.append(extension);
        }
        return sb.toString();
    }

    /**
     * Each action event runs the task; the event itself is not passed on.
     */
    public static Action createAction(Runnable task) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                task.run();
            }
        };
    }

    // ---- buttons from an icon list -----------------------------------------

    public static JButton createButton(Object label, List<?> icons, Object folder, Object command, Action action,
            Object tooltip, Object size) {
        // The folder argument is read by its type: a String is the icon directory, a ButtonGroup
        // is joined, and a Dimension sets the preferred and icon size.
        return setUp(new JButton(), label, icons, folder, command, action, tooltip, size);
    }

    public static JButton create(Object label, List<?> icons, Object folder, Object command, Action action,
            Object tooltip, Object size) {
        return createButton(label, icons, folder, command, action, tooltip, size);
    }

    public static JToggleButton createToggleButton(Object label, List<?> icons, Object folder, Object command,
            Action action, Object tooltip, Object size) {
        return setUp(new JToggleButton(), label, icons, folder, command, action, tooltip, size);
    }

    public static JToggleButton createToggleButton(Object label, List<?> icons, Object folder, Object tooltip,
            Object size, boolean selected) {
        // Built with no command and no action; only the selection state is set afterwards.
        JToggleButton button = setUp(new JToggleButton(), label, icons, folder, null, null, tooltip, size);
        button.setSelected(selected);
        return button;
    }

    public static JRadioButton createRadioButton(Object label, Object icons, Object folder, Object command,
            Action action, Object tooltip, Object size) {
        // A non-List icons value becomes a one-item list; a null one is then skipped by setIcons.
        List<?> list = icons instanceof List ? (List<?>) icons : listOf(icons);
        return setUp(new JRadioButton(), label, list, folder, command, action, tooltip, size);
    }

    // ---- buttons from the four icon states ---------------------------------

    public static JButton createButton(Object label, String normal, String pressed, String rollover,
            String selected, String name, String command, Action action, Object tooltip, Object size) {
        // The four states fill list positions 0 to 3 in order. The folder is empty, so the paths
        // are loaded as given, and name becomes the component name.
        return setUp(new JButton(), label, listOf(normal, pressed, rollover, selected), "", command, action,
                tooltip, size, name);
    }

    public static JButton create(Object label, String normal, String pressed, String rollover, String selected,
            String name, String command, Action action, Object tooltip, Object size) {
        return createButton(label, normal, pressed, rollover, selected, name, command, action, tooltip, size);
    }

    public static JButton keep(Object label, String normal, String pressed, String rollover, String selected,
            String name, String command, Action action, Object tooltip, Object size) {
        return createButton(label, normal, pressed, rollover, selected, name, command, action, tooltip, size);
    }

    public static JRadioButton createRadioButton(Object label, String normal, String pressed, String rollover,
            String selected, String name, String command, Action action, Object tooltip, Object size) {
        return setUp(new JRadioButton(), label, listOf(normal, pressed, rollover, selected), "", command, action,
                tooltip, size, name);
    }

    public static JRadioButton createIconRadioButton(Object label, String normal, String pressed, String rollover,
            String selected, String name, String command, Action action, Object tooltip, Object size) {
        JRadioButton button = createRadioButton(label, normal, pressed, rollover, selected, name, command, action,
                tooltip, size);
        // Without a painted border only the radio button's icons show.
        button.setBorderPainted(false);
        return button;
    }

    private static <B extends AbstractButton> B setUp(B button, Object label, List<?> icons, Object folder,
            Object command, Action action, Object tooltip, Object size) {
        return setUp(button, label, icons, folder, command, action, tooltip, size, null);
    }

    private static <B extends AbstractButton> B setUp(B button, Object label, List<?> icons, Object folder,
            Object command, Action action, Object tooltip, Object size, String name) {
        // The action goes first here too, so the later text and tooltip calls win over it.
        if (action != null) {
            button.setAction(action);
        }
        button.setText(text(label));
        String tip = text(tooltip);
        button.setToolTipText(tip.isEmpty() ? null : tip);
        if (name != null && !name.isEmpty()) {
            button.setName(name);
        }
        // A command that is not a non-empty String is ignored.
        if (command instanceof String && !((String) command).isEmpty()) {
            button.setActionCommand((String) command);
        }
        if (folder instanceof ButtonGroup) {
            ((ButtonGroup) folder).add(button);
        }
        // With Insets or no size the icon size stays 0, and the icon helper then loads at
        // DEFAULT_ICON_SIZE.
        int iconSize = 0;
        if (size instanceof Number) {
            iconSize = ((Number) size).intValue();
            button.setPreferredSize(new Dimension(iconSize, iconSize));
        } else if (size instanceof Dimension) {
            Dimension d = (Dimension) size;
            // The icon fits the shorter side: a 40 by 30 size loads icons at 30.
            iconSize = Math.min(d.width, d.height);
            button.setPreferredSize(d);
        } else if (size instanceof Insets) {
            button.setMargin((Insets) size);
        }
        // Applied after the size argument, so a Dimension folder overrides both the preferred size
        // and the icon size that size gave.
        if (folder instanceof Dimension) {
            button.setPreferredSize((Dimension) folder);
            iconSize = Math.min(((Dimension) folder).width, ((Dimension) folder).height);
        }
        setIcons(button, icons, folder instanceof String ? (String) folder : "", iconSize);
        // The button is not focusable, so clicking it leaves keyboard focus where it was.
        button.setFocusable(false);
        return button;
    }

    private static void setIcons(AbstractButton button, List<?> icons, String folder, int size) {
        // Reads at most four entries and ignores any more. A null or unloadable entry is skipped
        // and leaves that state's icon unchanged.
        for (int i = 0; icons != null && i < icons.size() && i < 4; i++) {
            Icon icon = icon(icons.get(i), folder, size);
            if (icon == null) {
                continue;
            }
            switch (i) {
                case 0 -> button.setIcon(icon);
                case 1 -> button.setPressedIcon(icon);
                case 2 -> button.setRolloverIcon(icon);
                // Only index 3 reaches this branch, because the loop stops before 4.
                default -> button.setSelectedIcon(icon);
            }
        }
    }

    private static Icon icon(Object item, String folder, int size) {
        if (item instanceof Icon) {
            return (Icon) item;
        }
        if (item instanceof String && !((String) item).isEmpty()) {
            // A size of zero or less loads the icon at DEFAULT_ICON_SIZE, 24.
            return IconLoader.loadIconFromDir(folder == null ? "" : folder, (String) item, size > 0 ? size : DEFAULT_ICON_SIZE);
        }
        return null;
    }

    private static String text(Object text) {
        // Any label object is shown by its toString, and null gives an empty text.
        return text == null ? "" : text.toString();
    }
}
