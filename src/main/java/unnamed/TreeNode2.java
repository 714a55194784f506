package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class TreeNode2<TPayload extends Copyable, TNode extends TreeNode2<TPayload, TNode>>
{
	@Nullable
	protected TPayload payload;
	
	private static final String[] STRINGS;
	
	// Decodes the packed string table
	static
	{
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0006';
		int key = 39;
		boolean secondPart = false;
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
						mask = 114;
						break;
					case 1:
						mask = 23;
						break;
					case 2:
						mask = 96;
						break;
					case 3:
						mask = 97;
						break;
					case 4:
						mask = 77;
						break;
					case 5:
						mask = 24;
						break;
					default:
						mask = 18;
						break;
				}
				chars[index] ^= key ^ mask;
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) break;
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0004';
			key = 12;
			pos = -1;
		}
		STRINGS = decoded;
	}
	
	protected TreeNode2(@Nullable TNode parent)
	{
		if (parent != null)
		{
			parent.attachChild(asNode());
		}
	}
	
	protected TreeNode2()
	{
		this(null);
	}
	
	protected final TNode asNode()
	{
		return (TNode)this;
	}
	
	@NotNull
	public abstract TNode getParent();
	
	protected final NodeResult setParent(@Nullable TNode parent)
	{
		return setParent(parent, true);
	}
	
	protected abstract NodeResult setParent(@Nullable TNode parent, boolean setParentOfChildren);
	
	@Nullable
	public TPayload getPayload()
	{
		return payload;
	}
	
	@Nullable
	public TPayload takePayload()
	{
		var old = payload;
		payload = null;
		return old;
	}
	
	public <C extends TPayload> C payloadAs(Class<C> clazz)
	{
		return payload != null && payload.getClass() == clazz ? (C)payload : null;
	}
	
	public boolean setPayload(@Nullable TPayload payload)
	{
		if (this.payload == payload) return false;
		takePayload();
		this.payload = payload;
		return true;
	}
	
	public abstract Stream<TNode> streamChildren();
	
	public abstract int getChildCount();
	
	public long count2()
	{
		var counter = new LongCounter(0L);
		forEachDescendant(n -> counter.increment());
		return counter.get();
	}
	
	public final int getSiblingCount()
	{
		return isRoot()? 1: getParent().getChildCount();
	}
	
	public final boolean isLeaf()
	{
		return getChildCount() == 0;
	}
	
	public String getLabel()
	{
		return "";
	}
	
	public boolean matches(String label)
	{
		return false;
	}
	
	@NotNull
	public TNode getRoot()
	{
		var node = asNode();
		while (true)
		{
			if (node.getParent() == null) return node;
			node = node.getParent();
		}
	}
	
	@Nullable
	public TPayload getRootPayload()
	{
		return getRoot().getPayload();
	}
	
	protected boolean isValid(TNode newChild)
	{
		return newChild != null;
	}
	
	protected boolean canAdd(TNode other)
	{
		return true;
	}
	
	public NodeResult removeFromParent()
	{
		if (isRoot()) return NodeResult.SKIP;
		return getParent().removeChild(asNode())? NodeResult.SUCCESS: NodeResult.FAIL;
	}
	
	protected abstract boolean removeChild(@Nullable TNode child);
	
	@NotNull
	public final NodeResult attachChild(@Nullable TNode child)
	{
		return insertChild(child, -1);
	}
	
	@NotNull
	public abstract NodeResult insertChild(@Nullable TNode child, int index);
	
	@NotNull
	public final TNode appendNew()
	{
		return addChild(createNode());
	}
	
	@Nullable
	public final TNode addChild(@Nullable TNode child)
	{
		int at = getChildCount();
		if (insertChild(child, at) != NodeResult.SUCCESS) return null;
		return getChild(at);
	}
	
	@Nullable
	public TNode addPayload(@Nullable TPayload payload)
	{
		return insertPayloadAt(payload, getChildCount());
	}
	
	@Nullable
	public TNode insertPayloadAt(@Nullable TPayload payload, int index)
	{
		return tryInsertPayload(payload, index) != NodeResult.FAIL? getChild(index): null;
	}
	
	public boolean acceptsPayload(@Nullable TPayload payload)
	{
		return true;
	}
	
	/** Whether this node takes the given element; by default as {@link #acceptsPayload}. */
	public boolean matchesElement(@Nullable TPayload element)
	{
		return acceptsPayload(element);
	}
	
	/** Applies the given node to this one at the index: inserts it as a child there. */
	@NotNull
	public NodeResult apply(@Nullable TNode node, int index)
	{
		return insertChild(node, index);
	}
	
	/** The number of ancestors of this node: 0 for a root. */
	public int getDepth()
	{
		int depth = 0;
		for (TNode node = getParent(); node != null; node = node.getParent()) depth++;
		return depth;
	}
	
	public NodeResult tryInsertPayload(@Nullable TPayload payload, int index)
	{
		if (!acceptsPayload(payload)) return NodeResult.FAIL;
		TNode newNode = createNode();
		newNode.setPayload(payload);
		if (attachChild(newNode) != NodeResult.SUCCESS) return NodeResult.FAIL;
		if (newNode.getPayload() != payload) Log.LOGGER.error(STRINGS[3]);
		return NodeResult.SUCCESS;
	}
	
	public final NodeResult tryAddPayload(@Nullable TPayload payload)
	{
		return tryInsertPayload(payload, -1);
	}
	
	public abstract void clearChildren();
	
	public void removeMatching(@Nullable Predicate<TNode> test)
	{
		var toRemove = new ArrayList<TNode>();
		streamChildren().filter(test).forEach(toRemove::add);
		toRemove.forEach(this::removeChild);
	}
	
	@Nullable
	public TNode findAncestor(@Nullable Predicate<TNode> test)
	{
		if (test == null) return null;
		TNode node = getParent();
		while (true)
		{
			if (node == null) return null;
			if (test.test(node)) return node;
			node = node.getParent();
		}
	}
	
	@Nullable
	public <C> C findPayloadAncestor(Class<C> payloadClass)
	{
		var node = findAncestor(n -> n != null && n.getPayload() != null && payloadClass.isAssignableFrom(n.getPayload().getClass()));
		return node != null? (C)node.getPayload(): null;
	}
	
	@Nullable
	public TNode findDescendant(@Nullable Predicate<TNode> test, @NotNull SearchMode mode)
	{
		if (test == null) return null;
		TNode found = streamChildren()
			.filter(test)
			.findFirst()
			.orElse(null);
		if (mode == SearchMode.CHILD_DIRECT || found != null) return found;
		for (var child: streamChildren().collect(Collectors.toList()))
		{
			found = child.findDescendant(test, mode);
			if (found != null) return found;
		}
		return null;
	}
	
	@Nullable
	public TPayload findDescendantPayload(@Nullable Predicate<TNode> test, SearchMode mode)
	{
		var node = findDescendant(test, mode);
		return node != null? node.getPayload(): null;
	}
	
	
	@NotNull
	public List<TNode> findAll(@Nullable Predicate<TNode> test, boolean recurse)
	{
		if (test == null) return new ArrayList<>();
		var found = streamChildren().filter(test).collect(Collectors.toList());
		if (!recurse) return found;
		for (var child: streamChildren().collect(Collectors.toList()))
		{
			found.addAll(child.findAll(test, recurse));
		}
		return found;
	}
	
	public long countMatching(@Nullable Predicate<TNode> test, boolean recurse)
	{
		if (test == null) return 0;
		return streamChildren().filter(test).count();
	}
	
	public void forEachDescendant(@Nullable Consumer<TNode> notify)
	{
		if (notify == null) return;
		streamChildren().forEach(c -> {
			if (c != null) c.forEachNode(notify, true);
		});
	}
	
	public void forEachChild(@Nullable Consumer<TNode> notify)
	{
		if (notify == null) return;
		streamChildren().forEach(notify);
	}
	
	public List<TNode> getChildren()
	{
		var list = new ArrayList<TNode>();
		streamChildren().forEach(list::add);
		return list;
	}
	
	public void forEach2(@Nullable Consumer<TNode> f)
	{
		forEachNode(f, true);
	}
	
	public void forEachNode(@Nullable Consumer<TNode> notify, boolean includeSelf)
	{
		if (notify == null) return;
		if (includeSelf) notify.accept(asNode());
		forEachDescendant(notify);
	}
	
	public boolean containsNode(TNode node)
	{
		return streamChildren().anyMatch(c -> node == c);
	}
	
	public boolean isRoot()
	{
		return getParent() == null;
	}
	
	public boolean isEmpty()
	{
		return isLeaf();
	}
	
	protected abstract int indexOfChild(@NotNull TNode node);
	
	public final int getIndex()
	{
		return isRoot()? 0: getParent().indexOfChild(asNode());
	}
	
	public abstract void moveToFirst();
	
	public abstract int moveToLast();
	
	public abstract int moveToIndex(int index);
	
	public abstract boolean rotateChildren(int from, int to);
	
	public abstract boolean swapChildren(int index1, int index2);
	
	public boolean writeHeader(@NotNull DataOutputStream output) throws IOException
	{
		return true;
	}
	
	@Nullable
	public abstract TNode getChild(int index);
	
	public void print(PrintWriter writer)
	{
		writer.write(toTreeString());
	}
	
	public String toTreeString()
	{
		var builder = new StringBuilder();
		appendTree(0, builder);
		return builder.toString();
	}
	
	public int getMaxDisplayChildren()
	{
		return 100;
	}
	
	protected void appendTree(int indent, StringBuilder builder)
	{
		String indentText = TextUtils.newlineIndent(indent);
		int childCount = getChildCount();
		int[] keyTable = FileNode.getKeyTable();
		String icon;
		boolean showChildren = true;
		if (childCount == 0)
		{
			icon = STRINGS[5];
			showChildren = false;
		}
		else if (childCount < getMaxDisplayChildren())
		{
			icon = STRINGS[1];
			if (keyTable != null)
			{
				icon = STRINGS[4];
				showChildren = false;
			}
		}
		else
		{
			icon = STRINGS[4];
			showChildren = false;
		}
		builder.append(indentText).append(icon).append(toString());
		if (showChildren)
		{
			streamChildren().forEach(child -> child.appendTree(indent + 1, builder));
		}
		else if (childCount > 0)
		{
			builder.append(indentText + STRINGS[0] + childCount + STRINGS[2]);
		}
		if (Counter.get() != 0)
		{
			FileNode.setKeyTable(new int[3]);
		}
	}
	
	@Nullable
	public <C extends TNode> C findAncestorOfType(@Nullable Class<C> clazz)
	{
		if (clazz == null) return null;
		TNode node = getParent();
		while (true)
		{
			if (node == null) return null;
			if (clazz.isInstance(node)) return (C)node;
			node = node.getParent();
		}
	}
	
	public boolean writePayload(DataOutputStream output) throws IOException
	{
		return false;
	}
	
	public TPayload readPayload(ByteReader input) throws IOException
	{
		return null;
	}
	
	public boolean write(DataOutputStream output) throws IOException
	{
		if (!writePayload(output)) return false;
		if (!writeChildren(output)) return false;
		return true;
	}
	
	public boolean read(@NotNull ByteReader input) throws IOException
	{
		if (input.available() == 0) return false;
		var value = readPayload(input);
		if (value == null) return false;
		return readChildren(input);
	}
	
	public boolean writeChildren(DataOutputStream output) throws IOException
	{
		int count = getChildCount();
		NodeType.writeInt(output, count, 2);
		for (int i = 0; i < count; i++)
		{
			var child = getChild(i);
			if (child == null) return false;
			
			if (!child.writePayload(output)) return false;
			if (!child.writeChildren(output)) return false;
		}
		return true;
	}
	
	public boolean readChildren(ByteReader input) throws IOException
	{
		short count = (short)NodeType.readInt(input, 2);
		if (input.available() == 0) return false;
		for (int i = 0; i < count; i++)
		{
			var child = createNode();
			attachChild(child);
			
			if (child.readPayload(input) == null)
			{
				removeChild(child);
				return false;
			}
			
			if (!child.readChildren(input)) return false;
		}
		return true;
	}
	
	@NotNull
	public abstract TNode createNode();
	
	@Nullable
	public final TPayload copyPayload(@NotNull TNode node)
	{
		var payload = node.getPayload();
		return payload == null? null: (TPayload)payload.copy();
	}
	
	public boolean copyFrom(@Nullable TNode node)
	{
		if (node == null) return false;
		clearChildren();
		setPayload(copyPayload(node));
		for (int i = 0; i < node.getChildCount(); ++i)
		{
			var child = node.getChild(i);
			var newChild = child.createNode();
			newChild.copyFrom(child);
			attachChild(newChild);
		}
		return true;
	}
	
}
