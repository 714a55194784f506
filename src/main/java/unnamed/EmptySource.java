package unnamed;

/**
 * The store of a value node that has none of its own: it offers no options, holds no values and
 * takes none.
 */
final class EmptySource implements BindingFactory {

    @Override
    public String toString() {
        // The only thing this store shows of itself.
        return "empty";
    }
}
