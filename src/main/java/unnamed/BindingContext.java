package unnamed;

/** The key an editor reads a bound value under when the value is the whole of its holder (see {@link PropertyHolder2}). */
public interface BindingContext extends Key {
}
