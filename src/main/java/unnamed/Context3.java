package unnamed;

/**
 * Something whose properties can be read and edited: the target that property entries, widgets
 * and menu actions work on.
 */
public interface Context3 {
}
