package unnamed;

import java.io.File;

/**
 * A source image to be cut into tiles: which page of which file it is, its colour mode and image format;
 * it takes the progress of the work and its log text.
 */
public abstract class Buffers {

	/**
	 * Shared by every instance. getFlags returns this live array, so writes through it reach all
	 * users. setFlags replaces the array itself.
	 */
	private static int[] flags = new int[2];

	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] values) {
		flags = values;
	}

	public abstract int getPageNumber();

	public abstract String getFileName();

	public abstract ColorMode getColorMode();

	/** The image file. */
	public abstract File getFile();

	/** The format the tiles of the image are written in. */
	public abstract ImageFormat getFormat();

	/** The progress of the work on the image, in percent. */
	public abstract void setProgress(int percent);

	/** The latest line of the work's log. */
	public abstract void setLog(String text);
}
