package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The settings of the media window (the tree of tagged files), read from {@link AppConfig#source}
 * under {@code media.}: the tags shown as columns, their labels and descriptions (the icon of each
 * tag), the filter keys, and the zoom range of the previews.
 */
public final class SettingsHolder {

    /** The icon resource of each tag, by tag. */
    public static ConfigStore descriptions = new ConfigStore();
    /** What the window put in its tab: the tree, the table, the panel, the title and the icon. */
    public static ConfigStore tabState;

    private SettingsHolder() {
    }

    private static String key(String name) {
        return "media." + name;
    }

    /** The tags shown, each a name optionally followed by {@code :width}. */
    public static String[] getTags() {
        // A missing or blank setting gives a single "name" column.
        String text = AppConfig.source.getString(key("tags"), null);
        if (text == null || text.isBlank())
            return new String[] {"name"};
        // Items are split on commas and trimmed. "a,,b" keeps an empty tag between the two.
        return Arrays.stream(text.split(",")).map(String::trim).toArray(String[]::new);
    }

    /** Whether a row shows all the descriptions of its file, not only the first. */
    public static boolean isCompact() {
        return AppConfig.source.getBoolean(key("compact"), false);
    }

    /** The number of columns of the table. */
    public static int getDepth() {
        // By default the depth follows the tag count, so it matches getColumns unless it is set.
        return AppConfig.source.getInt(key("depth"), getTags().length);
    }

    /** Reads the descriptions of the tags again. */
    public static void reset() {
        // This replaces the static store. Code that kept the old store keeps the old descriptions.
        descriptions = MarkupParser.parseDocument(AppConfig.source.getString(key("descriptions"), null));
    }

    /** The column labels: the tag names without their widths. */
    public static ArrayList<String> getColumns() {
        ArrayList<String> labels = new ArrayList<>();
        for (String tag : getTags())
            labels.add(tag.split(":")[0]);
        return labels;
    }

    /** The further settings of the table. */
    public static ConfigStore getSettings() {
        // The text is parsed again on every call, giving a new store each time.
        return MarkupParser.parseDocument(AppConfig.source.getString(key("settings"), null));
    }

    /** The filter keys of the window, null for the default ones. */
    public static String getSeparator() {
        return AppConfig.source.getString(key("filters"), null);
    }

    public static float getZoomMin() {
        return AppConfig.source.getFloat(key("zoomMin"), 1);
    }

    public static float getZoomMax() {
        return AppConfig.source.getFloat(key("zoomMax"), 20);
    }
}
