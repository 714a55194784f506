package unnamed;

/** Something that stands for an element of the data (a person of a record, ...): the element itself. */
public interface ElementHolder {

	/** The element, target of the context menu. */
	Object getElement();
}
