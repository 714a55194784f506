/*
 * Implements a tree node that keeps its children in an ordered ArrayList and its parent in a
 * field. Insertion checks canInsert, adds the child to the list, then calls the child's setParent,
 * which links the child back to this node. Removal takes the child out of the list and then clears
 * the child's parent. Moving a node is done by its parent, which rotates its own child list.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public abstract class ListTreeNode <TPayload extends Copyable, TNode extends TreeNode2<TPayload, TNode>> extends TreeNode2<TPayload, TNode>
{
	/**
	 * List order is the child index used by getIndex, getChild, rotateChildren and swapChildren;
	 * getChildren returns this same list, so changes made through it skip the parent bookkeeping.
	 */
	@NotNull
	protected final List<TNode> children = new ArrayList<>(8);
	
	/**
	 * Null marks a root; only setParent assigns it.
	 */
	@Nullable
	private TNode parent;
	
	/**
	 * Filled by the static block; insertChild logs entries 0 and 1.
	 */
	private static final String[] STRINGS;
	
	// Decodes the packed string table
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0011';
		int pos = -1;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 45;
						break;
					case 1:
						mask = 51;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 102;
						break;
					case 4:
						mask = 32;
						break;
					case 5:
						mask = 6;
						break;
					default:
						mask = 57;
						break;
				}
				chars[index] ^= 1 ^ mask;
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= packedLength) break;
			chunkLength = packed.charAt(pos);
		}
		STRINGS = decoded;
	}
	
	public ListTreeNode(TNode parent)
	{
		super(parent);
	}
	
	public ListTreeNode()
	{
		super();
	}
	
	@Override
	public @NotNull Stream<TNode> streamChildren()
	{
		return children.stream();
	}
	
	@Override
	public int getChildCount()
	{
		return children.size();
	}
	
	@Override
	public void clearChildren()
	{
		children.clear();
	}
	
	@Override
	protected int indexOfChild(@NotNull TNode node)
	{
		return children.indexOf(node);
	}
	
	@Override
	public @NotNull List<TNode> getChildren()
	{
		return children;
	}
	
	@Override
	public @Nullable TNode getParent()
	{
		return parent;
	}
	
	@Override
	protected @NotNull NodeResult setParent(@Nullable TNode parent, boolean setParentOfChildren)
	{
		// Returns SKIP when the parent is unchanged and FAIL when a node would become its own
		// parent. With the flag set, the node first leaves its old parent; that parent's
		// removeChild calls back here with null, which just clears the field before the new parent
		// is stored.
		if (this.parent == parent) return NodeResult.SKIP;
		if (parent == this) return NodeResult.FAIL;
		if (setParentOfChildren && this.parent != null) this.parent.removeChild(asNode());
		this.parent = parent;
		// This calls back into insertChild, where canInsert returns SKIP because the list already
		// holds the node, so it is not added twice.
		if (this.parent != null) this.parent.attachChild(asNode());
		return NodeResult.SUCCESS;
	}
	
	@Override
	public boolean removeChild(@Nullable TNode child)
	{
		// If the child is not in the list, it returns false and leaves the child's parent as it
		// was.
		if (child == null) return false;
		boolean success = getChildren().remove(child);
		if (success) child.setParent(null);
		return success;
	}
	
	@Override
	public @NotNull NodeResult insertChild(@Nullable TNode child, int index)
	{
		int[] keyTable = FileNode.getKeyTable();
		NodeResult result = canInsert(child, index);
		if (result != NodeResult.SUCCESS) return result;
		if (index < 0 || index >= getChildCount())
		{
			getChildren().add(child);
			if (keyTable != null) getChildren().add(index, child);
		}
		else
		{
			getChildren().add(index, child);
		}
		result = child.setParent(asNode());
		if (result == NodeResult.FAIL) return result;
		if (child.getParent() != this)
		{
			Log.LOGGER.error(STRINGS[1]);
		}
		if (!containsNode(child))
		{
			Log.LOGGER.error(STRINGS[0]);
		}
		
		return NodeResult.SUCCESS;
	}
	
	protected NodeResult canInsert(TNode child, int index)
	{
		// Refuses null, this node and its own parent, or a child that canAdd or isValid rejects; a
		// child already in the list gives SKIP.
		if (child == null || child == getParent() || child == this || !canAdd(child) || !child.isValid(asNode())) return NodeResult.FAIL;
		if (containsNode(child)) return NodeResult.SKIP;
		return NodeResult.SUCCESS;
	}
	
	@Override
	public void moveToFirst()
	{
		moveToIndex(0);
	}
	
	@Override
	public int moveToLast()
	{
		int siblings = getSiblingCount();
		return moveToIndex(siblings - 1);
	}
	
	@Override
	public int moveToIndex(int index)
	{
		// A root has no siblings and reports index 0. Otherwise the result is the requested index,
		// or -1 when the parent rejects an index outside its child range.
		if (isRoot()) return 0;
		int current = getIndex();
		boolean success = getParent().rotateChildren(current, index);
		return success? index: -1;
	}
	
	@Override
	public boolean rotateChildren(int from, int to)
	{
		if (from < 0 || from >= children.size()) return false;
		if (to < 0 || to >= children.size()) return false;
		int min = to > from? from: to;
		int max = to > from? to: from;
		// Example: for children [A,B,C,D], from 1 to 3 rotates [B,C,D] left to give [A,C,D,B];
		// from 3 to 1 rotates it right to give [A,D,B,C].
		Collections.rotate(children.subList(min, max + 1), to > from? -1: 1);
		return true;
	}
	
	@Override
	public boolean swapChildren(int index1, int index2)
	{
		if (index1 < 0 || index1 >= children.size()) return false;
		if (index2 < 0 || index2 >= children.size()) return false;
		Collections.swap(children, index1, index2);
		return true;
	}
	
	@Override
	public @Nullable TNode getChild(int index)
	{
		// An index outside the range gives null instead of throwing.
		return index < 0 || index >= getChildCount()? null: children.get(index);
	}
}
