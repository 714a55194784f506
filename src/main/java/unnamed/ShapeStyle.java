package unnamed;

/** How a shape is painted: filled with its colour (and outlined), or only outlined. */
public enum ShapeStyle {
	FILLED,
	OUTLINE
}
