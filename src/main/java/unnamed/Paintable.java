package unnamed;

import java.awt.Graphics2D;

/** Something drawn over a view's picture, in the view's pixels. */
public interface Paintable {

	/** Draws onto the view's picture; returns whether anything was drawn. */
	boolean draw(Graphics2D g, Filter5 mode, AudioDevice device);

	/** Whether the drawing shows in the view. */
	boolean isVisible(AudioDevice device);
}
