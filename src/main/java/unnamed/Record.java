package unnamed;

import app.math.PointD3;
import app.math.PointF3;

/**
 * A point feature read from a table (see {@link CsvImporter}): a named position with a description,
 * a note, the links (files or addresses) it refers to and free values.
 */
public class Record extends Node4 implements PointEntity {

	/** Key of the note among the record's properties. */
	public static final String NOTE_KEY = "note";

	/** The registry type of point features. */
	public static final int TYPE_ID = 3201;

	/**
	 * Never null: setBrowser replaces null with an empty Browser.
	 */
	private Browser browser = new Browser();

	public Record() {
	}

	public Record(AppContext3 context, Settings settings) {
		super(context, settings);
	}

	@Override
	public int getTypeId() {
		return TYPE_ID;
	}

	/** The position in the project's coordinates (world coordinates without a project). */
	@Override
	public double[] getCoordinates() {
		// The position is kept in world coordinates and converted on every read.
		PointD3 point = Project2.toModel(new PointD3(getPosition()), getProject());
		return new double[] { point.x, point.y, point.z };
	}

	/** The value under the key, null when there is none. */
	public Object getValue(String key) {
		return getProperty(key);
	}

	public void setValue(String key, Object value) {
		// Setting a value never notifies.
		setProperty(key, value, false);
	}

	/**
	 * Puts the record into the group; with no group given, into the fallback group (which may be null
	 * too, leaving the record in none).
	 */
	public void setArchive(Archive archive, Archive fallback) {
		setArchive(archive != null ? archive : fallback);
	}

	/**
	 * @param point   the position, in world coordinates, or in the project's when a project is given
	 * @param project the project whose coordinates the point is in; null for world coordinates
	 */
	public boolean setPosition(PointD3 point, Project2 project, boolean notify) {
		if (point == null)
			return false;
		// Always stored in world coordinates, as floats, so doubles lose precision here.
		PointD3 world = project == null ? point : Project2.toWorld(point, project);
		return setPosition(new PointF3(world), notify);
	}

	/**
	 * @param force whether the description is set even when the record is read-only
	 */
	public boolean setDescription(String text, boolean notify, boolean force) {
		return force ? applyString(text, notify) : setString(text, notify);
	}

	/** The links of the record: files or addresses, as one text. */
	public Browser getBrowser() {
		return browser;
	}

	public void setBrowser(Browser browser, boolean notify) {
		this.browser = browser == null ? new Browser() : browser;
		// Counts as a change even when the same browser is set again.
		setModified(notify);
	}

	public String getNote() {
		String note = getProperty(NOTE_KEY);
		return note == null ? "" : note;
	}

	/**
	 * @param replace whether the note replaces the one there is; otherwise it is added on a line of its own
	 */
	public void setNote(String note, boolean notify, boolean replace) {
		String text = note == null ? "" : note;
		// Appending "b" to "a" gives "a\nb". An empty new note keeps the old one, while replacing
		// with null clears the note to "".
		if (!replace && !getNote().isEmpty())
			text = text.isEmpty() ? getNote() : getNote() + "\n" + text;
		setProperty(NOTE_KEY, text, notify);
	}
}
