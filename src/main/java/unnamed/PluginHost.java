package unnamed;

/**
 * The program side that hosts plugins: handed to each {@link Plugin} when the {@link PluginManager}
 * registers it, so that the plugin can reach the program it runs in.
 */
public interface PluginHost {
}
