package unnamed;

import java.util.List;

/**
 * One item of a {@link RenderTask}'s render list: the filter that picks the nodes of a scene root seen
 * from the task's eye, the nodes to draw and the index of the value the item is drawn with
 * (-2 for the boxes of a subgroup).
 */
public class LoadResult
{
	private final ThresholdFilter filter;
	private final List<?> focus;
	private final int valueIndex;

	public LoadResult(ThresholdFilter filter, List<?> focus, int valueIndex)
	{
		this.filter = filter;
		this.focus = focus;
		this.valueIndex = valueIndex;
	}

	/** @return  the scene root the item draws, or null when its filter is not a root's */
	public SceneItem getRoot()
	{
		// Only a RootFilter knows its root; any other filter gives null, which toString then
		// prints as "null".
		return filter instanceof RenderTask.RootFilter ? ((RenderTask.RootFilter) filter).getRoot() : null;
	}

	public ThresholdFilter getFilter()
	{
		return filter;
	}

	public List<?> getFocus()
	{
		return focus;
	}

	public int getValueIndex()
	{
		return valueIndex;
	}

	@Override
	public String toString()
	{
		// The focus list must not be null, or toString throws.
		return String.valueOf(getRoot()) + " (" + focus.size() + " nodes)";
	}
}
