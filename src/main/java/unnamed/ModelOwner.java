package unnamed;

/**
 * Marker for the component that owns a {@link TypedTableModel}; the model keeps it only as a back reference.
 */
interface ModelOwner {
}
