package unnamed;

import javax.swing.Icon;

/** The tabs of the {@link SettingsDialog}, in the order they are added. */
public enum SettingsTab {
    /**
     * The declaration order is the tab order, and fromIndex maps by position, so reordering these
     * changes which tab an index gives.
     */
    GENERAL("General", "general"),
    SHARING("Sharing", "sharing"),
    BINDINGS("Bindings", "bindings"),
    INTERFACE("Interface", "interface"),
    SYSTEM("System", "system");

    private final String title;
    private final String iconName;

    SettingsTab(String title, String iconName) {
        this.title = title;
        this.iconName = iconName;
    }

    public String title() {
        return title;
    }

    /** Name of the icon file of the tab, without folder and extension. */
    public String iconName() {
        return iconName;
    }

    public Icon icon() {
        // The icon is loaded again on every call, at size 24.
        return IconLoader.loadIconFromDir("", iconName, 24);
    }

    /** The tab at the index, or null. */
    public static SettingsTab fromIndex(int index) {
        SettingsTab[] tabs = values();
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < tabs.length ? tabs[index] : null;
    }
}
