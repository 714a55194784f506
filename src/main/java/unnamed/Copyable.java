package unnamed;

/**
 * A value that can make an independent copy of itself (tree payloads, file nodes).
 */
public interface Copyable
{
	/**
	 * @return a copy of this value that shares no mutable state with it
	 */
	Copyable copy();
}
