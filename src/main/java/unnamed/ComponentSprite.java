/*
 * Sprite that follows the mouse on each audio device, drawn at the mouse position and pulled back
 * so it stays inside the device's area. It is shown only on devices its predicate accepts.
 * Visibility changes register it as an overlay with the shared application context and may trigger
 * a refresh.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.function.Predicate;

public abstract class ComponentSprite extends ImageSprite {
	private final Predicate<AudioDevice> filter;
	private final AppContext3 lifecycle;

	/**
	 * Every public constructor funnels here with a predicate: one exact device, devices of one
	 * mode, or all devices.
	 */
	protected ComponentSprite(Predicate<AudioDevice> filter) {
		super(null);
		this.filter = filter;
		this.lifecycle = AppContext3.getInstance();
	}

	public ComponentSprite(AudioDevice filter) {
		this(d -> d == filter);
	}

	public ComponentSprite(Filter5 type) {
		this(d -> d.getMode() == type);
	}

	public ComponentSprite() {
		this(d -> true);
	}

	/**
	 * Only the upper limits are clamped. With a boundary 800 wide and a sprite 32 wide, x is at
	 * most 768, but negative positions pass through unchanged.
	 */
	private final Point clampToBounds(Point pos, Dimension boundary) {
		if (pos == null) {
			return null;
		}

		Dimension sprite = this.getSize();

		Point ret = new Point();
		ret.x = Math.min(pos.x, boundary.width - sprite.width);
		ret.y = Math.min(pos.y, boundary.height - sprite.height);

		return ret;
	}

	protected Dimension getSize() {
		return ComponentSprite.sizeOf(getImage());
	}

	@Override
	protected Point computeLocation(AudioDevice ad) {
		if (ad.isMouseInside()) {
			return this.clampToBounds(ad.getMousePosition(), ad.getSize());
		} else {
			return null;
		}
	}

	@Override
	protected Image getImage() {
		Image result = super.getImage();
		// When the base class holds no image, the subclass supplies one.
		return (result == null ? createDefaultImage() : result);
	}

	protected abstract Image createDefaultImage();

	@Override
	public boolean isVisible(AudioDevice dev) {
		return this.filter.test(dev);
	}

	@Override
	public void setVisible(boolean v) {
		String[] names = CursorSpec.getNames();

		// Unchanged visibility returns early, so showing twice does not add the overlay again.
		if (v == visible) {
			return;
		} else {
			super.setVisible(v);
			if (this.lifecycle != null) {
				if (v) {
					this.lifecycle.addOverlay(this);
					// When showing and cursor names exist, the refresh is skipped; hiding
					// refreshes whenever a context exists.
					if (names != null)
						return;
				}
				this.lifecycle.refresh();
			}
		}
	}
}
