package unnamed;

/** The description of a property of objects: its key, kind and label, and how it is read and written on an object. */
public interface Element3 {

	/** The key of the property. */
	String name();

	/** The kind of the property's value. */
	Model getValueType();

	/** The label the property is shown with. */
	LocalizedText getDescriptor();

	/** How the property may be used on the object. */
	AccessMode getAccess(Context3 context);

	/** Writes the value on the object; tells whether the object took it. */
	boolean writeValue(Context3 context, Object value, boolean rebuild);

	/** Same as {@link #getAccess(Context3)}. */
	AccessMode getAccessMode(Context3 context);

	/** The value of the property on the object. */
	Object getValue(Context3 context);
}
