package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick questions about the switched-on features and the kind of build that runs, on top of
 * {@link FeatureSwitches}.
 */
public class Flags extends FeatureSwitches {

    /**
     * @return the names of the features that are on now; never null
     */
    public static String[] current() {
        List<String> names = new ArrayList<>();
        for (Feature2 feature : Feature2.values()) {
            if (feature.isEnabled()) {
                names.add(feature.getName());
            }
        }
        // An empty array, never null, when no feature is on.
        return names.toArray(new String[0]);
    }

    /**
     * @return if the debug feature is on
     */
    public static boolean isDebugEnabled() {
        return Feature2.DebugMode.isEnabled();
    }

    public static boolean isImportEnabled() {
        return Feature2.Import.isEnabled();
    }

    public static boolean isExportAvailable() {
        return Feature2.Export.isEnabled();
    }

    /**
     * @return true when the classes are not loaded from a jar, as when running from a development workspace
     */
    public static boolean isDevelopment() {
        java.security.CodeSource source = Flags.class.getProtectionDomain().getCodeSource();
        // A null source or location gives false. The check is case-sensitive, so a location ending
        // in ".JAR" counts as development.
        return source != null && source.getLocation() != null && !source.getLocation().getPath().endsWith(".jar");
    }
}
