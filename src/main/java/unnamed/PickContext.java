package unnamed;

/** Where a pick result came from, kept with the payload of a {@link PickNode}. */
public enum PickContext {
    /** an item of the scene (layer, shape, marker) */
    ITEM,
    /** a face of a mesh */
    MESH_FACE,
    /** a point picked in the octree of a point cloud */
    OCTREE_CONTEXT,
    /** a point selected by pixel in the rendered image */
    PIXEL_SELECT,
    /** a panoramic image */
    PANORAMIC
}
