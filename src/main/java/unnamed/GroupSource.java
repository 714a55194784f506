/*
 * A CellType mixin for group entries: kind GROUP, not removable, and by default enabled,
 * expandable, selectable and handling no files. isActive follows isEnabled, so overriding
 * isEnabled changes it too.
 */
package unnamed;

import java.io.File;

public interface GroupSource extends CellType
{
	
	@Override
	default boolean isRemovable()
	{
		return false;
	}
	
	@Override
	default Category getKind()
	{
		return Category.GROUP;
	}
	
	default boolean isEnabled()
	{
		return true;
	}
	
	default boolean isActive()
	{
		return isEnabled();
	}
	
	default boolean handlesFile(File file)
	{
		return false;
	}
	
	default boolean isExpandable()
	{
		return true;
	}
	
	default boolean isSelectable()
	{
		return true;
	}

}
