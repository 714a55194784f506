package unnamed;

/** The file formats point lists are written in, with the extension of each and whether export to it is on. */
public enum PointListFormat {
	/** plain text, one "x y z" line per point */
	XYZ("xyz");

	private final AppResources extension;

	/** Whether points may be exported in the format. */
	public boolean exportEnabled;

	PointListFormat(String extension) {
		// Each constant wraps its extension once, so every user of a format shares one
		// AppResources.
		this.extension = new AppResources(extension);
	}

	public AppResources getExtension() {
		return extension;
	}
}
