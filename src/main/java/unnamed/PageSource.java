package unnamed;

import java.io.File;

/**
 * A row of a {@link FileTable}: a file to take in, with its kind, its id, the name it is written
 * out under, its position in the table and its state.
 */
public abstract class PageSource {

	/**
	 * Volatile, so an array set by setFlags is seen by other threads; the caller's array is kept,
	 * not copied.
	 */
	private static volatile int[] flags = new int[0];

	protected final FileTable owner;
	protected final File file;
	private Object kind;
	private String id;
	private String filePath;
	private final int numberPad;
	private int position;
	private String comment;
	private String outputName;
	private int status;
	private int state;
	/**
	 * -1 until the record is placed in a row.
	 */
	private int rowIndex = -1;

	protected PageSource(FileTable owner, File file, ColorMode kind, String id, int numberPad, int position,
			String comment) {
		this.owner = owner;
		this.file = file;
		this.kind = kind;
		// The id and the comment are never null; a missing one becomes the empty string.
		this.id = id == null ? "" : id;
		this.numberPad = numberPad;
		this.position = position;
		this.comment = comment == null ? "" : comment;
		// The written name starts as the id until it is set.
		this.outputName = this.id;
	}

	/** The flags the rows of the file tables are shown with. */
	public static int[] flags() {
		return flags;
	}

	public static void setFlags(int[] values) {
		flags = values == null ? new int[0] : values;
	}

	/** The kind of the file: the colour mode it was opened with, or the type set in the table. */
	public Object getKind() {
		return kind;
	}

	/** The colour mode the file was opened with, or null when its type was set otherwise. */
	public ColorMode getColorMode() {
		return kind instanceof ColorMode ? (ColorMode) kind : null;
	}

	public Object getFileType() {
		return kind;
	}

	public void setFileType(Object type) {
		this.kind = type;
	}

	public String getId() {
		return id;
	}

	public void setId(int id) {
		this.id = String.valueOf(id);
	}

	public String getFileName() {
		return file.getName();
	}

	/** The extension of the file, without the dot; empty when it has none. */
	public String getFileExt() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Only the text after the last dot counts: "a.tar.gz" gives "gz", "name." gives "",
		// ".hidden" gives "hidden".
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The folder of the file, or the path typed in the table. */
	public String getFilePath() {
		// A path typed in the table takes the place of the file's own folder.
		if (filePath != null)
			return filePath;
		File parent = file.getAbsoluteFile().getParentFile();
		// A file at the root has no parent folder and gives the empty string.
		return parent == null ? "" : parent.getPath();
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	/** How many digits the numbers of the written names are padded to. */
	public int getNumberPad() {
		return numberPad;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** Sets the position typed in the table; text that is no number leaves it as it is. */
	public void setPosition(String position) {
		try {
			// Spaces around the number are ignored. Null text throws NullPointerException, which
			// is caught like text that is not a number.
			this.position = Integer.parseInt(position.trim());
		} catch (NumberFormatException | NullPointerException e) {
			Log.LOGGER.warn("Not a position: " + position);
		}
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment == null ? "" : comment;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Integer getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	/** Remembers the row the record stands in. */
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
}
