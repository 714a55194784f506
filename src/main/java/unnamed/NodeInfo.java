package unnamed;

import java.util.Locale;

/**
 * The storage formats of node files: each names the folder its files go in, the file its tree
 * starts from, and the codec that reads its nodes.
 */
public enum NodeInfo {
	FORMAT_POINT_CLOUD_DEFAULT("cloud", "cloud.bin"),
	OCTREE_V1("octree", "octree.bin"),
	LOCATOR_V1("locator", "locator.bin"),
	/**
	 * Two formats share the "locator" folder and differ only in their start file.
	 */
	LOCATOR_LEGACY("locator", "locator.dat");

	private final String directoryName;
	private final String templateName;
	/**
	 * Not final: it is made on first use by getCodec.
	 */
	private AppResources codec;

	NodeInfo(String directoryName, String templateName) {
		this.directoryName = directoryName;
		this.templateName = templateName;
	}

	public String getDirectoryName() {
		return directoryName;
	}

	public String getTemplateName() {
		return templateName;
	}

	/** The file the point data of the nodes go in, beside the start file: its name with the ".data" extension. */
	public String getDataFileName() {
		int dot = templateName.lastIndexOf('.');
		// Only the last extension is replaced, so "octree.bin" gives "octree.data"; a name with no
		// dot just gets ".data" added.
		return (dot < 0 ? templateName : templateName.substring(0, dot)) + ".data";
	}

	/** The strings of this format by index: 0 the folder, 1 the start file, 2 the format's name. */
	public String getStringAt(int i) {
		switch (i) {
			case 0: return directoryName;
			case 1: return templateName;
			// Locale.ROOT gives the same lower-case name on every system locale, e.g. "octree_v1".
			case 2: return name().toLowerCase(Locale.ROOT);
			// Any other index gives an empty string, not an exception.
			default: return "";
		}
	}

	/** The kind of the node files: the extension of the start file's name. */
	public AppResources getType() {
		return new AppResources(java.nio.file.Paths.get(templateName));
	}

	/** The codec shared by all files of this format, made on first use. */
	public synchronized AppResources getCodec() {
		// Synchronized, so two threads asking at once get the same codec.
		if (codec == null)
			codec = new AppResources();
		return codec;
	}
}
