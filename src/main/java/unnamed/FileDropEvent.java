package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/** A layer was (re)configured or got files dropped on it: the layer and the files, if any. */
public class FileDropEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized event has no file list.
	 */
	private final transient List<File> files;

	public FileDropEvent(Layer2 source, List<File> files) {
		super(source);
		// Null becomes the shared empty list, which is unmodifiable.
		this.files = files == null ? Collections.emptyList() : files;
	}

	@Override
	public Layer2 getSource() {
		return (Layer2) super.getSource();
	}

	/** The files dropped; empty when the layer only changed. */
	public List<File> getFiles() {
		return files;
	}
}
