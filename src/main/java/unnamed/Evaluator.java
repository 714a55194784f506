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
}
