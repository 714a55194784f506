package unnamed;

/** What changed on an item, as told by a {@link Binding5}. */
public enum DescriptorType {
	/** The detection run on the item has finished; its results can be shown. */
	DETECTION_FINISHED
}
