package unnamed;

import java.util.List;

/**
 * A plugin loaded by the {@link PluginManager} from a jar or a folder: the main class named by the jar
 * implements this and has a public no-argument constructor.
 */
public interface Plugin {

    /** The name the plugin is registered under: its class name. */
    default String getClassName() {
        return getClass().getName();
    }

    /** Whether the plugin may be installed (a disabled plugin is rejected). */
    boolean isEnabled();

    /** Called once the plugin is registered, with the class loader of its jar. */
    void load(ClassLoader classLoader);

    /** Hands the plugin the program that hosts it (may be null) and the manager that loaded it. */
    void accepts(PluginHost host, PluginManager manager);

    /** Whether the plugin finished loading and can be used. */
    boolean isReady();

    /** Adds the menu entries the plugin offers for the target object. */
    void collectInto(Object target, List<MenuEntry> entries);
}
