package unnamed;

/**
 * An object that evaluates a named expression with its arguments by itself, instead of being resolved from the
 * outside by {@link Exporter}.
 */
public interface Evaluator {

    /**
     * @param name name of the expression or property to evaluate
     * @param args the parts of the expression's path
     * @return the value, or null if this object does not know the name
     */
    Object evaluate(String name, String... args);

    /**
     * Evaluates a path of parts: the first part names the expression, the others are its arguments.
     * @return the value, or null if the path is empty or the name unknown
     */
    default Object evaluateArguments(String... args) {
        // Null or no parts yields null, the same answer as an unknown name.
        if (args == null || args.length == 0) {
            return null;
        }
        // The rest is copied into a new array, so a single part passes an empty argument array,
        // never null.
        return evaluate(args[0], java.util.Arrays.copyOfRange(args, 1, args.length));
    }
}
