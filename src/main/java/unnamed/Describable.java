/*
 * One-method contract for objects that can render themselves as a String description.
 */
package unnamed;

public interface Describable {
    public abstract String describe();
}
