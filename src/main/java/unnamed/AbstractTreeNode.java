package unnamed;

import annotations.Nullable2;

public abstract class AbstractTreeNode extends AbstractIndex
{
	@Nullable2
	protected ObjectProperties attributes;
	@Nullable2
	public ObjectProperties getAttributes()
	{
		return this.attributes;
	}
	
	protected long     timestamp = 0;
	@Nullable2
	protected NodeInfo nodeInfo;
	public long getTimestamp()
	{
		return this.timestamp;
	}
	
	@Nullable2
	public NodeInfo getNodeInfo()
	{
		return this.nodeInfo;
	}
	
	public void setAttribute(final String key, final Object value, final boolean compat)
	{
		if (this.attributes == null)
        {
    		this.attributes = new ObjectProperties();
        }
		this.attributes.put(key, value);
	}
}
