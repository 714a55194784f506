package unnamed;

/**
 * An object that runs named commands of its own for scripts: {@link InteractionNode#evaluate} hands an
 * expression to its item through this when the item is scriptable.
 */
public interface Scriptable {
    /**
     * Runs the named command.
     *
     * @param name the command
     * @param args its arguments
     * @return the result of the command, or null
     */
    Object invoke(String name, String... args);
}
