package unnamed;

/** How a texture's image is laid out for display: one flat picture or the six faces of a cube map. */
public enum TextureTarget {
	FLAT,
	CUBE_MAP
}
