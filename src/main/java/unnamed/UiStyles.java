/*
 * Static Swing helpers for a desktop UI: grid and layout constraint factories, recursive enable
 * and popup-menu walks over component trees, colour derivation, button and border styling, focus
 * and window lookup, and taskbar progress. Nearly every text key, property name, layout spec and
 * UI colour key comes from the private strings table. That table is filled by the static
 * initializer when the class loads, so every method sees it already decoded. The only mutable
 * shared state is defaultColor, which setForegroundByState reads, and the public paddingBorder,
 * which configureButton applies to every button it styles.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Taskbar;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class UiStyles {
    /**
     * Public and non-final, so reassigning it changes the border of every button configured after
     * that point, but not of buttons already built.
     */
    public static Border paddingBorder = BorderFactory.createEmptyBorder(7, 7, 7, 7);
    /**
     * The left and right Insets objects are shared by reference with every GridBagConstraints
     * built below, so mutating one result's insets changes them all.
     */
    private static final Insets leftInsets = new Insets(5, 0, 5, 5);
    private static final Insets rightInsets = new Insets(5, 5, 5, 0);
    /**
     * Stays null until setDefaultColor or resetDefaultColor is called, so setForegroundByState's
     * fallback colour can be null before then.
     */
    private static Color defaultColor;
    private static final Color successColor = Color.GREEN;
    private static final Color warningColor = new Color(220, 170, 0);
    private static final Color errorColor = Color.RED;

    private UiStyles() {
    }

    /**
     * Builds a one-cell constraint styled as a two-column form. Column 0 is a label cell: anchor
     * WEST (17), fill BOTH (1), weightx 0.1 and leftInsets. Any other column is a field cell:
     * anchor EAST (13), fill HORIZONTAL (2), weightx 1.0 and rightInsets. Every row gets weighty
     * 1.0, so the extra height is shared evenly.
     */
    public static GridBagConstraints createGridConstraints(int col, int row) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = col;
        gridBagConstraints.gridy = row;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.anchor = col == 0 ? 17 : 13;
        gridBagConstraints.fill = col == 0 ? 1 : 2;
        gridBagConstraints.insets = col == 0 ? leftInsets : rightInsets;
        gridBagConstraints.weightx = col == 0 ? 0.1D : 1.0D;
        gridBagConstraints.weighty = 1.0D;
        return gridBagConstraints;
    }

    /**
     * Same column-0 versus other-column styling as the two-argument form, but spanning colSpan by
     * rowSpan cells. The style depends only on the starting column, so a span starting at 0 still
     * gets label styling.
     */
    public static GridBagConstraints createGridConstraints(int col, int row, int colSpan, int rowSpan) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = col;
        gridBagConstraints.gridy = row;
        gridBagConstraints.gridwidth = colSpan;
        gridBagConstraints.gridheight = rowSpan;
        gridBagConstraints.anchor = col == 0 ? 17 : 13;
        gridBagConstraints.fill = col == 0 ? 1 : 2;
        gridBagConstraints.insets = col == 0 ? leftInsets : rightInsets;
        gridBagConstraints.weightx = col == 0 ? 0.1D : 1.0D;
        gridBagConstraints.weighty = 1.0D;
        return gridBagConstraints;
    }

    public static void addTextChangeListener(JTextComponent component, ChangeListener listener) {
        addTextChangeListener(component, listener, false);
    }

    /**
     * The notifier is registered on the component's current document. A property listener
     * re-registers it whenever the component raises the change event named by strings[14], so one
     * listener survives setDocument calls.
     */
    public static void addTextChangeListener(JTextComponent component, ChangeListener listener, boolean notifyOnInstall) {
        Objects.requireNonNull(component);
        Objects.requireNonNull(listener);
        var notifier = new DocumentChangeNotifier(listener, component, notifyOnInstall);
        component.addPropertyChangeListener(strings[14], event -> {
            Document oldDocument = (Document) event.getOldValue();
            Document newDocument = (Document) event.getNewValue();
            if (oldDocument != null) {
                // Detaching from the old document first keeps a replaced document from still
                // calling the notifier.
                oldDocument.removeDocumentListener(notifier);
            }
            if (newDocument != null) {
                newDocument.addDocumentListener(notifier);
            }
            // Reports the swap itself as a change, with a null event, because the new document's
            // text may differ even though it was never edited.
            notifier.changedUpdate(null);
        });
        Document document = component.getDocument();
        if (document != null) {
            document.addDocumentListener(notifier);
        }
    }

    /**
     * Returns the component if it is a JFrame, otherwise repeats the test on the window that
     * contains it. Reaching null at any step throws the IllegalArgumentException.
     */
    public static Frame toFrame(Component component) {
        if (component == null) {
            throw new IllegalArgumentException(strings[29]);
        }
        if (component instanceof JFrame)
            return (JFrame) component;
        return toFrame(SwingUtilities.windowForComponent(component));
    }

    /**
     * Climbs parents until one is a Window. If the top is reached without one, or the argument is
     * null, it returns JOptionPane's shared root frame instead, so the result is never null.
     */
    public static Window getWindowAncestor(Component component) {
        if (component == null) {
            return JOptionPane.getRootFrame();
        }
        if (component instanceof Window) {
            return (Window) component;
        }
        return getWindowAncestor(component.getParent());
    }

    /**
     * Wraps the display item and the numeric value in a FileCell held by a PropertyHolder2, then
     * binds the model property prop to it. Reads pass a null BindingContext, writes pass null and
     * true, and access is always ENABLED. The bound field is laid out with createDefaultSpec.
     */
    public static EditableField createBoundField(Model model, DisplayItem display, double value, String prop, LocalizedText description) {
        PropertyHolder2<FileCell<DisplayItem>> fileCellPropertyHolder2 = new PropertyHolder2<>(new FileCell<>(display, value));
        BindingFactory.Binding field = BindingFactory.<PropertyHolder2<FileCell<DisplayItem>>, Object, AccessMode>bind(
                model,
                prop,
                validator -> validator.getValue((BindingContext) null),
                (validator, v) -> validator.setValue(null, v, true),
                validator -> AccessMode.ENABLED
        );
        MigLayoutProvider provider = createDefaultSpec();
        BindingSpec spec = new BindingSpec(
                description,
                field,
                fileCellPropertyHolder2,
                provider
        );
        return new EditableField(spec);
    }

    public static Border createTitledLineBorder(Color color, String title) {
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(color), title);
    }

    /**
     * Gives every JComponent at any depth below the container the same popup menu. The container
     * itself is left unchanged.
     */
    public static void setPopupMenu(Container container, JPopupMenu menu) {
        Component[] components = container.getComponents();
        for (Component component : components) {
            if (component instanceof JComponent) {
                JComponent jComponent = (JComponent) component;
                jComponent.setComponentPopupMenu(menu);
            }
            if (component instanceof Container) {
                setPopupMenu((Container) component, menu);
            }
        }
    }

    /**
     * Applies enabled to every JComponent descendant, depth first. The container's own state is
     * left unchanged.
     */
    public static void setEnabledRecursively(Container container, boolean enabled) {
        Component[] components = container.getComponents();
        for (Component component : components) {
            if (component instanceof JComponent) {
                JComponent component1 = (JComponent) component;
                component1.setEnabled(enabled);
            }
            if (component instanceof Container) {
                setEnabledRecursively((Container) component, enabled);
            }
        }
    }

    /**
     * Any descendant whose name equals strings[19] is disabled whatever enabled says. Its children
     * are still visited with the requested value.
     */
    public static void setEnabledSkippingNamed(Container container, boolean enabled) {
        Component[] components = container.getComponents();
        for (Component component : components) {
            if (component instanceof JComponent) {
                String name = ((JComponent) component).getName();
                if (name != null && name.equals(strings[19])) {
                    ((JComponent) component).setEnabled(false);
                } else {
                    ((JComponent) component).setEnabled(enabled);
                }
            }
            if (component instanceof Container) {
                setEnabledSkippingNamed((Container) component, enabled);
            }
        }
    }

    /**
     * Direct children get enabled. A JPanel child whose tooltip equals strings[6] has its whole
     * subtree disabled. Every other container child has its subtree set through
     * setEnabledRecursively, so tagged panels deeper than one level are not checked.
     */
    public static void setEnabledSkippingTaggedPanels(Container container, boolean enabled) {
        Component[] components = container.getComponents();
        for (Component component : components) {
            if (component instanceof JComponent) {
                JComponent component1 = (JComponent) component;
                component1.setEnabled(enabled);
            }
            if (component instanceof Container) {
                JPanel panel;
                // Non-panel containers keep this empty tooltip, so they never match the tag and
                // take the requested state.
                String tooltip = "";
                if (component instanceof JPanel) {
                    panel = (JPanel) component;
                    tooltip = panel.getToolTipText();
                }
                if (tooltip != null && tooltip.equals(strings[6])) {
                    setEnabledRecursively((Container) component, false);
                } else {
                    setEnabledRecursively((Container) component, enabled);
                }
            }
        }
    }

    /**
     * A null targetClass skips nothing, which makes this behave like setEnabledRecursively.
     */
    public static <T extends Component> void setEnabledForClass(Container container, boolean enabled, Class<T> targetClass) {
        Component[] components = container.getComponents();
        for (Component component : components) {
            // Components of the target class and their children are left untouched.
            if (targetClass != null && targetClass.isInstance(component)) {
                continue;
            }
            if (component instanceof JComponent) {
                ((JComponent) component).setEnabled(enabled);
            }
            if (component instanceof Container) {
                setEnabledForClass((Container) component, enabled, targetClass);
            }
        }
    }

    public static void setDefaultColor(Color newDefaultColor) {
        defaultColor = newDefaultColor;
    }

    /**
     * The accent, highlight and border colours come from the current look-and-feel defaults under
     * keys in the strings table. UIManager returns null for a missing key.
     */
    public static Color getAccentColor() {
        return UIManager.getColor(strings[21]);
    }

    public static Color getHighlightColor() {
        return UIManager.getColor(strings[5]);
    }

    public static Color getBorderColor() {
        return UIManager.getColor(strings[12]);
    }

    public static void resetDefaultColor() {
        defaultColor = getAccentColor();
    }

    public static Color adjustColor(Color base, ColorChannel channel) {
        return adjustColor(base, channel, 0.1F, 0.2F);
    }

    /**
     * Works in 0–1 float space: the chosen channel rises by lift, capped at 1, and the other two
     * fall by drop, floored at 0. Example, BLUE with 0.1/0.2 on (51,102,204): 0.2/0.4/0.8 becomes
     * 0.0/0.2/0.9, which is (0,51,230). The base alpha is not carried over, so the result is
     * opaque.
     */
    public static @Nullable Color adjustColor(Color base, ColorChannel channel, float lift, float drop) {
        float r = base.getRed() / 255.0F;
        float g = base.getGreen() / 255.0F;
        float b = base.getBlue() / 255.0F;
        switch (channel) {
            case RED:
                return new Color(
                        Math.min(r + lift, 1.0F),
                        Math.max(g - drop, 0.0F),
                        Math.max(b - drop, 0.0F)
                );
            case GREEN:
                return new Color(
                        Math.max(r - drop, 0.0F),
                        Math.min(g + lift, 1.0F),
                        Math.max(b - drop, 0.0F)
                );
            case BLUE:
                return new Color(
                        Math.max(r - drop, 0.0F),
                        Math.max(g - drop, 0.0F),
                        Math.min(b + lift, 1.0F)
                );
            // ALPHA has no RGB channel to lift, so it falls through to the null result along with
            // any other value.
            case ALPHA:
            default:
                return null;
        }
    }

    public static Color getLinkColor() {
        // A blue lift of 0.9 saturates blue for any accent whose blue component is at least about
        // 26 of 255. The 0.4 drop darkens red and green strongly.
        return adjustColor(getAccentColor(), ColorChannel.BLUE, 0.9F, 0.4F);
    }

    public static Color getContrastColor(Color c) {
        // Weighted luma with 299/587/114 per thousand. Pure red gives 76.2, which is below 128, so
        // white text. Yellow (255,255,0) gives 225.9, so black text.
        double brightness = (299 * c.getRed() + 587 * c.getGreen() + 114 * c.getBlue()) / 1000.0F;
        if (brightness >= 128.0D) {
            return Color.black;
        }
        return Color.white;
    }

    // 1 = success, 2 = warning, 3 = error, anything else uses the default color.
    public static void setForegroundByState(JComponent component, int state) {
        // Warning uses a dark amber rather than pure yellow. Unknown states, including 0, fall
        // back to defaultColor.
        Color color;
        switch (state) {
            case 1:
                color = successColor;
                break;
            case 2:
                color = warningColor;
                break;
            case 3:
                color = errorColor;
                break;
            default:
                color = defaultColor;
                break;
        }
        component.setForeground(color);
    }

    public static MigLayoutProvider createPrimarySpec() {
        return new MigLayoutProvider(strings[16], strings[28], strings[25]);
    }

    public static MigLayoutProvider createSecondarySpec() {
        return new MigLayoutProvider(strings[7], strings[20], strings[15]);
    }

    public static MigLayoutProvider createDefaultSpec() {
        return new MigLayoutProvider(strings[13], strings[11], strings[27]);
    }

    /** The default layout with rows that grow, for items holding several lines of text. */
    public static MigLayoutProvider textAreaLayout() {
        // Starts from a new provider built from the default spec, so overriding rows here leaves
        // later createDefaultSpec results unchanged.
        return new MigLayoutProvider(createDefaultSpec()).setRowConstraints("[grow,fill]");
    }

    public static MigLayoutProvider createHoverSpec() {
        return new MigLayoutProvider(strings[18], strings[3], strings[4]);
    }

    public static MigLayoutProvider createCopySpec() {
        return new MigLayoutProvider(createDefaultSpec())
                .setRowConstraints(strings[0]);
    }

    public static MigLayoutProvider createTitleSpec() {
        return new MigLayoutProvider(strings[23], strings[22], strings[8]);
    }

    public static MigLayoutProvider createFooterSpec() {
        return new MigLayoutProvider(strings[30], strings[26], strings[17]);
    }

    public static MigLayoutProvider createLabelSpec() {
        return new MigLayoutProvider(strings[1], strings[9], strings[2]);
    }

    /**
     * A read-only JTextArea handler with empty localized texts. The last argument comes from the
     * strings table.
     */
    public static ComponentHandler createTextAreaStyle() {
        return new ComponentHandler(
                LocalizedText.EMPTY,
                LocalizedText.EMPTY,
                AccessMode.READ_ONLY,
                JTextArea.class,
                null,
                true,
                null,
                strings[24]
        );
    }

    /**
     * Labels are always enabled. Text components stay enabled, so their content can still be
     * selected, and only their editability follows the mode. Any other component is enabled only
     * for ENABLED.
     */
    public static void setEnabledState(JComponent component, AccessMode mode) {
        if (component instanceof JLabel) {
            component.setEnabled(true);
        } else if (component instanceof JTextComponent) {
            component.setEnabled(true);
            JTextComponent textComponent = (JTextComponent) component;
            boolean edit = mode == AccessMode.ENABLED;
            textComponent.setEditable(edit);
        } else {
            boolean enabledx = mode == AccessMode.ENABLED;
            component.setEnabled(enabledx);
        }
    }

    public static JButton createButton(String text, String iconPath, int size, String tooltip) {
        return configureButton(text, iconPath, size, tooltip, new JButton());
    }

    public static JToggleButton createToggleButton(String text, String iconPath, int size, String tooltip) {
        return configureButton(text, iconPath, size, tooltip, new JToggleButton());
    }

    /**
     * The rollover icon is loaded from the same path at 1.2× size, truncated, so hovering enlarges
     * it: size 20 gives 24 and size 15 gives 18. A zero margin with the 7-pixel padding border
     * fixes the spacing. Because the content area is not filled, only the icon and text are
     * painted over the background.
     */
    public static <T extends AbstractButton> T configureButton(String text, String iconPath, int size, String tooltip, T button) {
        button.setText(text);
        button.setIcon(IconLoader.loadScaledIcon(iconPath, size));
        button.setRolloverIcon(IconLoader.loadScaledIcon(iconPath, (int) (size * 1.2D)));
        button.setHorizontalAlignment(0);
        button.setVerticalAlignment(0);
        button.setToolTipText(tooltip);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(paddingBorder);
        button.setFocusPainted(false);
        button.setOpaque(true);
        button.setContentAreaFilled(false);
        return button;
    }

    /**
     * Returns false only when the window or the percent is null. Otherwise it sets NORMAL state
     * and the truncated value, for example 42.9 becomes 42, and returns true.
     */
    public static boolean setTaskbarProgress(@Nullable Window window, @Nullable Float percent) {
        if (window == null || percent == null) {
            return false;
        }
        Taskbar taskbar = Taskbar.getTaskbar();
        taskbar.setWindowProgressState(window, Taskbar.State.NORMAL);
        taskbar.setWindowProgressValue(window, percent.intValue());
        return true;
    }

    public static void attachPathListener(@NotNull Component component, @NotNull Component toDetach, @NotNull Path toOpen) {
        // The mouse listener goes on toDetach, while component and toOpen are handed to the
        // PathLinkListener.
        toDetach.addMouseListener(new PathLinkListener(toOpen, component));
    }

    /**
     * True when the component is the keyboard focus owner or one of its ancestors. It walks up
     * from the focus owner, so it is false when nothing in the application has focus.
     */
    public static boolean hasFocusWithin(@NotNull Component component) {
        Component focusOwner;
        for (focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(); focusOwner != null; focusOwner = focusOwner.getParent()) {
            if (focusOwner == component) {
                return true;
            }
        }
        return false;
    }

    public static TitledBorder createTitledBorder(String title) {
        // The title is treated as a message key and resolved through BundleMessages. The font is
        // bold (1) at 14 points, and the title is left-justified (1) on the top edge (2) of a
        // 2-pixel gray line.
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY, 2), BundleMessages.lookup(title), 1, 2, new Font(strings[10], 1, 14));
    }

    /**
     * Filled once by the static initializer below. Indexes 0–30 are referenced by the methods
     * above.
     */
    private static final String[] strings;

    // Decodes two packed tables; every segment after the first is prefixed by its length.
    static {
        // Every slot starts as an empty string, so any index not reached by the packed text still
        // holds a non-null value.
        String[] arrayOfString = new String[31];
        int b = 0;
        String string1 = "";
        int n = string1.length();
        // Holds the length of the first segment of the first table. The length of each later
        // segment is read from the character just before it.
        char b1 = '\u001d';
        int i = -1;
        int key = 33;
        boolean lastTable = false;
        java.util.Arrays.fill(arrayOfString, "");
        // The decode loop runs only when the packed text has content.
        if (string1.length() > 0)
        while (true) {
            // Skips the length character. With a first length of 29, the first segment is chars
            // 0–28 and char 29 gives the next length. That segment then starts at 30.
            i++;
            char[] c = string1.substring(i, i + b1).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over each character's position within its segment,
                // restarting at 0 for every segment.
                switch (index % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                // Each character is XORed with key^mask. The same operation applied twice restores
                // the input.
                c[index] = (char) (c[index] ^ (key ^ mask));
                index++;
            } while (index < c.length);
            // Interning lets equal decoded strings share one instance.
            arrayOfString[b++] = new String(c).intern();
            i += b1;
            if (i < n) {
                b1 = string1.charAt(i);
                continue;
            }
            // Once the first table's text runs out, the state is reset for the second table, with
            // its own first length and key. When the second table also runs out, the loop ends.
            if (lastTable) {
                break;
            }
            string1 = "";
            n = string1.length();
            b1 = '\u0015';
            i = -1;
            key = 41;
            lastTable = true;
        }
        strings = arrayOfString;
    }
}
