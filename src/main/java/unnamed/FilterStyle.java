package unnamed;

/** How a canvas shades the points of its scene. */
public enum FilterStyle {
	/** The points in their own colours. */
	PLAIN,
	/** Edge shading on: points are darkened where the depth jumps, so the outlines of shapes stand out. */
	ESON
}
