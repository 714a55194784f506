/*
 * Mouse-following sprite for all devices that shows one settable image; its default image is that
 * same image, so a null picture stays null.
 */
package unnamed;

import java.awt.Image;

public class ImageHolderSprite extends ComponentSprite {
	private Image picture;

	public ImageHolderSprite(Image p) {
		this.setPicture(p);
	}

	@Override
	protected Image createDefaultImage() {
		return this.getImage();
	}

	@Override
	public Image getImage() {
		return picture;
	}

	public void setPicture(Image picture) {
		this.picture = picture;
	}
}
