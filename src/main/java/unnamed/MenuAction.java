package unnamed;

import javax.swing.Icon;

/**
 * A plain entry of a popup menu: a text, an optional icon (an icon or the name
 * of an icon resource), a check mark and the action run when it is chosen.
 */
public class MenuAction implements MenuEntry, CheckableMenu {

    private LocalizedText text;
    private Object icon;
    private Runnable action;
    private boolean enabled = true;
    private boolean checked;
    /**
     * -1 means the entry has no shortcut key.
     */
    private int key = -1;
    private BindingFactory tooltip;

    public MenuAction(Object text, boolean checked, Object icon, Runnable action) {
        this.text = text(text);
        this.checked = checked;
        this.icon = icon;
        this.action = action;
    }

    public MenuAction(Object text, boolean checked, Object icon, Runnable action, int key) {
        this(text, checked, icon, action);
        this.key = key;
    }

    public MenuAction(Object text, Object icon, Runnable action) {
        this(text, false, icon, action);
    }

    public MenuAction(Object text, Runnable action) {
        this(text, false, null, action);
    }

    /**
     * Null becomes LocalizedText.EMPTY; any other object that is not a LocalizedText is wrapped
     * through its toString.
     */
    private static LocalizedText text(Object text) {
        if (text instanceof LocalizedText) {
            return (LocalizedText) text;
        }
        return text == null ? LocalizedText.EMPTY : new LocalizedText(text.toString());
    }

    @Override
    public MenuEntry setText(LocalizedText text) {
        this.text = text(text);
        return this;
    }

    @Override
    public String getText() {
        return text == null ? "" : text.toString();
    }

    /** Whether the entry acts on a target object. */
    @Override
    public boolean getContext() {
        return tooltip != null;
    }

    /** Sets the object the entry acts on (kept as the entry's tooltip source). */
    @Override
    public void setContext(Object target) {
        // A target that is not a BindingFactory clears the tooltip.
        this.tooltip = target instanceof BindingFactory ? (BindingFactory) target : null;
    }

    public void setTarget(Object target) {
        setContext(target);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public MenuAction withChecked(boolean checked) {
        // Same as setChecked, but it returns this so calls can be chained.
        this.checked = checked;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public MenuEntry setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public MenuEntry setIcon(Icon icon) {
        this.icon = icon;
        return this;
    }

    /** The icon; an icon name is loaded (once) from the icon resources. */
    @Override
    public Icon getIcon() {
        // The loaded icon replaces the name in the field, so the resource is read on the first
        // call only; an empty name is never loaded and gives null.
        if (icon instanceof String && !((String) icon).isEmpty()) {
            icon = IconLoader.loadIconFromDir("", (String) icon, 16);
        }
        return icon instanceof Icon ? (Icon) icon : null;
    }

    @Override
    public MenuEntry setTooltip(BindingFactory tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    @Override
    public BindingFactory getTooltip() {
        return tooltip;
    }

    /** The action to run; does nothing while the entry is disabled or has no action. */
    @Override
    public Runnable getAction() {
        // A new wrapper on every call. It reads enabled when it runs, not when it is fetched, so
        // disabling the entry afterwards still blocks the action.
        return () -> {
            if (enabled && action != null) {
                action.run();
            }
        };
    }

    /** Enables the entry only when the access allows changes (none given counts as enabled). */
    public MenuEntry setAccess(AccessMode access) {
        // Any other access mode disables the entry.
        return setEnabled(access == null || access == AccessMode.ENABLED);
    }

    /** The shortcut key of the entry, or -1. */
    public int getKey() {
        return key;
    }

    @Override
    public String toString() {
        return getText();
    }
}
