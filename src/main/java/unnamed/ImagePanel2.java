/*
 * Draws a stored BufferedImage stretched over the whole panel on every repaint and logs a fixed
 * debug message each time. While the static flags array is non-null, each paint also adds one to
 * the shared Counter. setImage can set those flags, so one panel's image change affects counting
 * for every instance.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel2 extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * While null, paintComponent draws only the default background.
	 */
	private BufferedImage image = null;

	/**
	 * Stores the image for the next paint without requesting a repaint. When Counter.getMode()
	 * returns 0, it also installs a new two-element flags array, which turns on counting for all
	 * panels.
	 */
	public void setImage(BufferedImage image) {

		this.image = image;

		if (Counter.getMode() == 0) {
			setFlags(new int[2]);
		}
	}

	/**
	 * Static and shared by every panel; only whether it is null is ever read here, never its
	 * contents.
	 */
	private static int[] flags;

	private static final String PAINT_MESSAGE;

	static {
		if (getFlags() != null) {
			setFlags(new int[2]);
		}

		// decodes the obfuscated message
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0)
		do {
			int mask;
			// The mask repeats every seven characters by index; for example index 8 gives 8 % 7 =
			// 1, so mask 119 is combined with 89.
			switch (index % 7) {
			case 0:
				mask = 105;
				break;
			case 1:
				mask = 119;
				break;
			case 2:
				mask = 41;
				break;
			case 3:
				mask = 11;
				break;
			case 4:
				mask = 80;
				break;
			case 5:
				mask = 36;
				break;
			default:
				mask = 79;
				break;
			}
			chars[index] = (char) (chars[index] ^ (89 ^ mask));
			index++;
		} while (index < chars.length);
		PAINT_MESSAGE = new String(chars).intern();
	}

	@Override
	public void paintComponent(Graphics pen) {

		// Flags are read once before painting, so a setFlags call made during this paint does not
		// change whether this paint counts.
		int[] currentFlags = getFlags();

		super.paintComponent(pen);

		Log.LOGGER.debug(PAINT_MESSAGE);

		if (image != null) {
			// Scales the full source rectangle to the panel's current width and height, so the
			// aspect ratio is not kept.
			pen.drawImage(image, 0, 0, getWidth(), getHeight(), 0, 0,
					image.getWidth(), image.getHeight(), null);
		}

		// Read, increment, then write, so two paints running at once could both store the same
		// value.
		if (currentFlags != null) {
			int count = Counter.getCounter();
			count++;
			Counter.setCounter(count);
		}

	}

	public static void setFlags(int[] flags2) {
		flags = flags2;
	}

	public static int[] getFlags() {
		return flags;
	}
}
