package unnamed;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scene node that carries a list of image files (photos of the object it stands for), shown and edited in
 * the {@link ImageListDialog}.
 */
public class ImageNode extends Node4 {

	/**
	 * Holds no null and no path twice, because addImage is the only code that adds to it.
	 */
	private final List<Path> imagePaths = new ArrayList<>();

	public ImageNode() {
	}

	public ImageNode(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	/** The image files, in their order. */
	public List<Path> getImagePaths() {
		// A read-only view, so every change has to go through addImage or removeImage, which can
		// tell listeners.
		return Collections.unmodifiableList(imagePaths);
	}

	/**
	 * Adds an image file; a file already in the list is not added again.
	 *
	 * @param first whether it goes to the front of the list instead of the end
	 * @param notify whether listeners are told the node changed
	 */
	public void addImage(Path path, boolean first, boolean notify) {
		// contains compares with Path.equals, so one file given by a relative path and by an
		// absolute path counts as two entries.
		if (path == null || imagePaths.contains(path))
			return;
		if (first)
			imagePaths.add(0, path);
		else
			imagePaths.add(path);
		if (notify)
			fireChange(ChangeKind.ITEM_MODIFIED, true);
	}

	public void removeImage(int index, boolean notify) {
		// An index out of range is ignored, and no listener is told.
		if (index < 0 || index >= imagePaths.size())
			return;
		imagePaths.remove(index);
		if (notify)
			fireChange(ChangeKind.ITEM_MODIFIED, true);
	}

	/** Reads the image file, or null if it can't be read. */
	public BufferedImage loadImage(Path path) {
		return path == null ? null : ColorUtil.read(path);
	}
}
