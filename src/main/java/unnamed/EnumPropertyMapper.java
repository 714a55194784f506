/*
 * Maps a NodeType to the Key under which its value is found, drawing on MetadataField and
 * BindingFactory.Property.
 */
package unnamed;

import unnamed.BindingFactory.Property;
import org.jetbrains.annotations.Nullable;

public class EnumPropertyMapper
{
	private EnumPropertyMapper()
	{
		// NOP
	}

	/**
	 * A null type, or a type with no case, gives null. VERSION and DATE_MODIFIED both give
	 * MetadataField.VERSIONDATE, and DATE_SURVEY gives Property.DATE_CREATED rather than
	 * MetadataField.DATECREATION.
	 */
	public static @Nullable Key mapProperty(
			final @Nullable NodeType type,
			final @Nullable BindingFactory context)
	{
		if (type == null)
			return null;

		switch (type)
		{
			case VERSION:
				return MetadataField.VERSIONDATE;

			case VERSION_SOFTWARE:
				return Property.VERSION_SOFT;

			case NAME:
				return Property.NAME;

			case DATE_CREATED:
				return MetadataField.DATECREATION;

			case DATE_SURVEY:
				return Property.DATE_CREATED;

			case DATE_MODIFIED:
				return MetadataField.VERSIONDATE;

			case LOC_TYPE:
				return MetadataField.LOC_TYPE;

			case LOC_SOURCE:
				return MetadataField.LOC_SOURCE;

			case PRODUCER_NAME:
				return MetadataField.PRODUCERNAME;

			default:
				break;
		}

		return null;
	}

}
