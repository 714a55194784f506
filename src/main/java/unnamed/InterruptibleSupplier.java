/*
 * A value producer that, unlike Supplier, may throw InterruptedException.
 */
package unnamed;

public @FunctionalInterface
interface InterruptibleSupplier<T> {
    T compute() throws InterruptedException;
}
