package unnamed;

import java.awt.AlphaComposite;
import java.awt.Composite;

/** The composites handles and outlines are painted with: see-through normally, opaque when highlighted. */
public final class Composites {

	/**
	 * Drawn at 0.6 alpha over what lies beneath; HIGHLIGHT is fully opaque.
	 */
	public static final Composite NORMAL = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
	public static final Composite HIGHLIGHT = AlphaComposite.SrcOver;

	private Composites() {
	}
}
