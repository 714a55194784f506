/*
 * Draws a text into a transparent image of a fixed size and caches it. getImage draws the image on
 * first use, and setColor clears the cache so the next call redraws in the new colour.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** A line of text drawn over the views near the mouse, in a box of the given size, in its colour. */
public class TextSprite extends ComponentSprite {

	private final String text;
	private final int width, height;
	private Color color = Color.BLACK;
	private Image picture;

	public TextSprite(String text, int width, int height) {
		this.text = text == null ? "" : text;
		// The sizes are clamped to at least 1 because BufferedImage rejects a width or height of
		// zero or less.
		this.width = Math.max(1, width);
		this.height = Math.max(1, height);
	}

	public void setColor(Color color) {
		this.color = color == null ? Color.BLACK : color;
		picture = null;
	}

	@Override
	protected Image createDefaultImage() {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// The font is 4 pixels shorter than the box but never under 8. For example, a height
			// of 20 gives a 16-point font.
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, height - 4)));
			g.setColor(color);
			// The baseline is raised by the font's descent so that descenders stay inside the box.
			g.drawString(text, 1, height - g.getFontMetrics().getDescent());
		} finally {
			g.dispose();
		}
		return image;
	}

	@Override
	protected Image getImage() {
		if (picture == null)
			picture = createDefaultImage();
		return picture;
	}
}
