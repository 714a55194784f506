/*
 * Adds to the index base a lazily created attribute map, a timestamp starting at zero and optional
 * node info, each exposed through a getter.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractTreeNode extends AbstractIndex
{
	@Nullable
	protected ObjectProperties attributes;
	@Nullable
	public ObjectProperties getAttributes()
	{
		return this.attributes;
	}
	
	protected long     timestamp = 0;
	@Nullable
	protected NodeInfo nodeInfo;
	public long getTimestamp()
	{
		return this.timestamp;
	}
	
	@Nullable
	public NodeInfo getNodeInfo()
	{
		return this.nodeInfo;
	}
	
	public void setAttribute(final String key, final Object value, final boolean compat)
	{
		// The attribute map is created only on the first call here, so getAttributes returns null
		// until an attribute is set.
		if (this.attributes == null)
        {
    		this.attributes = new ObjectProperties();
        }
		this.attributes.put(key, value);
	}
}
