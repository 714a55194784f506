/*
 * An AutoCloseable whose close throws no checked exception, so handles fit try-with-resources and
 * can be lambdas.
 */
package unnamed;

@FunctionalInterface
public interface TimerHandle extends AutoCloseable {
    @Override
    void close();
}
