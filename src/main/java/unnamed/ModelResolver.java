package unnamed;

/** Finds the model object an item of a filtered list stands for. */
@FunctionalInterface
public interface ModelResolver {

	/** The model object of the item, or null when it stands for none. */
	Object resolve(Object item);
}
