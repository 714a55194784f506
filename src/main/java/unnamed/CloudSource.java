/*
 * A CellType mixin that fixes the kind to CLOUD and makes entries non-removable.
 */
package unnamed;

public interface CloudSource extends CellType
{
	@Override
	default boolean isRemovable()
	{
		return false;
	}

	@Override
	default Category getKind()
	{
		return Category.CLOUD;
	}
}
