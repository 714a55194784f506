package unnamed;

import app.math.Vec3f;

/**
 * One row of a track: a position relative to the track's origin, a rotation (radians) about an
 * axis or in a unit, how long it lasts (milliseconds) and a label.
 */
public class ItemProperty {

	private int index;
	private final DataItem owner;
	private final Vec3f position;
	private double rotation;
	private String type;
	/**
	 * The duration; getAmount and getDuration return the same value.
	 */
	private long amount;
	/**
	 * Returned by both getLabel and getNote.
	 */
	private String label;

	public ItemProperty(int index, DataItem owner, float x, float y, float z, float rotation, String type,
			long duration, String label) {
		this.index = index;
		this.owner = owner;
		// Made once here; the field is final, so the position changes only through its
		// coordinates.
		this.position = new Vec3f(x, y, z);
		// Stored as a double; setRotation can later keep full double precision.
		this.rotation = rotation;
		this.type = type;
		this.amount = duration;
		this.label = label;
	}

	/**
	 * The id is the row index, so it changes with setIndex.
	 */
	public int getId() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** The text shown in the first column of a track table: the row's number. */
	public String getRowName() {
		return String.valueOf(index);
	}

	public DataItem getOwner() {
		return owner;
	}

	/** The position itself, not a copy: tables edit its coordinates in place. */
	public Vec3f getPosition() {
		return position;
	}

	public double getAngle() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	/** The axis or unit the rotation is given in. */
	public String getUnit() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The duration, in milliseconds. */
	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public long getDuration() {
		return amount;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNote() {
		return label;
	}
}
