/*
 * Base for sprites that paint one image at a location the subclass chooses for each audio device.
 * Drawing is skipped when no location is given; otherwise the whole image is copied at that point.
 * Visibility is a plain flag that starts true.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

public abstract class ImageSprite implements Paintable {
	private Image image = null;

	protected boolean visible;

	public void setVisible(boolean v) {
		visible = v;
	}

	public ImageSprite(Image image) {
		this.image = image;
		visible = true;
	}

	@Override
	public boolean draw(Graphics2D destination, Filter5 mode, AudioDevice dev) {

		Point pPos = computeLocation(dev);
		if (pPos == null) {
			return false;
		}

		Image img = getImage();
		Dimension dim = ImageSprite.sizeOf(img);
		// Source and destination rectangles both match the image size, so the image is never
		// scaled; both paths return false.
		destination.drawImage(img, pPos.x, pPos.y, pPos.x + dim.width, pPos.y + dim.height, 0, 0, dim.width, dim.height,
				null);

		return false;
	}

	/**
	 * A null image measures 0 by 0 instead of failing.
	 */
	protected static Dimension sizeOf(Image aImage) {
		if (aImage != null) {
			return new Dimension(aImage.getWidth(null), aImage.getHeight(null));
		} else {
			return new Dimension(0, 0);
		}
	}

	@Override
	public boolean isVisible(AudioDevice dev) {
		return visible;
	}

	protected abstract Point computeLocation(AudioDevice ad);

	protected Image getImage() {
		return image;
	}

	protected void setImage(Image pImage) {
		image = pImage;
	}
}
