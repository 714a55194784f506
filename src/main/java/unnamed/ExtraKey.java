package unnamed;

/**
 * The keys a single-point scene object lists besides its properties: its place, which is set only by
 * placing the object (with the mouse or from a source point), never as a property.
 */
public enum ExtraKey implements Key {
	/**
	 * Listed beside the properties but changed only by placing the object.
	 */
	CENTER
}
