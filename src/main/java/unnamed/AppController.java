package unnamed;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** What the application offers all its parts: the palette shapes and exports take their colours from by index. */
public final class AppController {

	/**
	 * Indices count in this order, from 0 for white to 12 for blue; reordering changes every
	 * stored colour index.
	 */
	private static final List<Color> COLORS = Collections.unmodifiableList(Arrays.asList(Color.WHITE, Color.LIGHT_GRAY,
			Color.GRAY, Color.DARK_GRAY, Color.BLACK, Color.RED, Color.PINK, Color.ORANGE, Color.YELLOW, Color.GREEN,
			Color.MAGENTA, Color.CYAN, Color.BLUE));

	private AppController() {
	}

	/** The palette, in the order colour indices count. */
	public static List<Color> getColors() {
		return COLORS;
	}
}
