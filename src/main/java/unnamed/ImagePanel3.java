/*
 * Paints a fixed image scaled to fit the panel, anchored at the top-left corner.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

final class ImagePanel3 extends JPanel {

	private final BufferedImage image;

	ImagePanel3(BufferedImage imageData)
	{
		image = imageData;
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		// fitToSize gives the target size from the image and panel sizes; the whole image is drawn
		// into that rectangle, with transparent pixels filled black.
		Dimension panel = this.getSize();
		Dimension i = ColorUtil.fitToSize(image.getWidth(), image.getHeight(), panel);
		int w = image.getWidth();
		int h = image.getHeight();
		g.drawImage(image, 0, 0, i.width, i.height, 0, 0, w, h, Color.black, null);
	}
}
