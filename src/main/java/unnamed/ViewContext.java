package unnamed;

/**
 * How a view shows the items: in perspective, in a parallel projection, or as a section (a parallel
 * projection whose clipping the user fixed), in which an item is drawn in the frame of its surface.
 */
public class ViewContext {

	public static final int PERSPECTIVE = 0, PARALLEL = 1, SECTION = 2;

	/** One of {@link #PERSPECTIVE}, {@link #PARALLEL} and {@link #SECTION}. */
	public final int mode;

	public ViewContext(Picture picture) {
		// No picture, or any projection but orthographic, means perspective.
		if (picture == null || picture.getProjectionMode() != ProjectionMode.ORTHOGRAPHIC)
			mode = PERSPECTIVE;
		else
			mode = picture.isAutoClip() ? PARALLEL : SECTION;
	}

	public boolean isSectionView() {
		return mode == SECTION;
	}

	/** The frame the item is drawn and picked in: its surface's when it has one, else the one it was placed in. */
	public ExportProfile frameFor(Item item) {
		ExportProfile frame = item.getSurfaceFrame();
		// Falls back to the frame the item was placed in.
		return frame != null ? frame : item.baseFrame;
	}
}
