/*
 * Builds a tree of named nodes, each with attributes, a property map, child nodes with back-links
 * to their parent, and optional lists of Node4 items and Feature entries. Only addChild,
 * removeChildNode and moveTo change the parent links, so those links stay in step with the child
 * lists. Searches and collectors walk the tree depth-first. refresh pushes a label and a model
 * name from a node down its subtree into attributes, Node4 items and Feature entries. A static
 * table supplies property keys and message text and also the pattern that decides which names
 * count as model names.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public class Node3 {
	private String name = "";


	/**
	 * Lazily recreated by refreshRecursive if set to null through setAttributes.
	 */
	private ConfigStore attributes = new ConfigStore();


	/**
	 * Never null unless replaced; putProperty and mergeProperties recreate it when missing, and
	 * getProperty returns an empty string instead of reading a null map.
	 */
	private ObjectProperties properties = new ObjectProperties();


	/**
	 * Set only through setParent, which addChild and removeChildNode call, so it names the node
	 * whose children list holds this one.
	 */
	protected Node3 parent = null;


	/**
	 * Final and created here, so the null checks made on it elsewhere always see a list.
	 */
	@NotNull
	private final
	List<Node3> children = new ArrayList<>();



	/**
	 * An index outside 0..size-1 throws from List.get rather than returning null.
	 */
	public Node3 getChild(int index) {
		return children == null ? null : children.get(index);
	}



	private String label = "";

	@Nullable
	private String text = null;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	public void setAttributes(ConfigStore attributes) {
		this.attributes = attributes;
	}

	public ConfigStore getAttributes() {
		return this.attributes;
	}

	public ObjectProperties getProperties() {
		return this.properties;
	}

	public void putProperty(String key, Object value) {
		if (this.properties == null) {
			this.properties = new ObjectProperties();
		}

		this.properties.put(key, value);
	}

	public void mergeProperties(ObjectProperties props) {
		if (props == null) {
			return;
		}

		if (this.properties == null) {
			this.properties = new ObjectProperties();
		}

		this.properties.putAll(props);
	}

	@NotNull
	public List<Node3> getChildren() {
		return this.children;
	}

	private boolean loaded;

	/** Whether the node's content (the entries filed under it) was read. */
	public boolean isLoaded() {
		return this.loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean hasChildren() {
		return !CollectionUtils.isEmpty(this.getChildren());
	}

	/**
	 * True exactly when there is one child; zero or two or more give false.
	 */
	public boolean hasOnlyChild() {
		if (this.getChildren() != null && this.getChildren().size() == 1) {
			return true;
		}

		return false;
	}

	public Node3 getParent() {
		return this.parent;
	}

	public boolean hasParent() {
		if (this.parent != null) {
			return true;
		}

		return false;
	}

	/**
	 * Follows parent links upward and returns the first node that has no parent, or this node if
	 * it is detached.
	 */
	public Node3 getRoot() {
		return this.parent != null ? this.parent.getRoot() : this;
	}

	private void setParent(Node3 node) {
		this.parent = node;
	}

	/**
	 * Detaching must come first: removeChildNode clears the parent link, so doing it after
	 * addChild would wipe the new link and remove the node from the wrong list.
	 */
	public void moveTo(@Nullable Node3 recurse) {
		if (this.getParent() != null) {
			this.getParent().removeChildNode(this);
		}

		// A null target leaves the node detached with no parent.
		if (recurse != null) {
			recurse.addChild(this);
		}
	}

	/**
	 * Separate from the Node4 list that refreshRecursive reads from the attributes.
	 */
	protected List<Node4> links;

	public List<Node4> getItems() {
		return this.links;
	}

	public void setItems(List<Node4> items) {
		this.links = items;
	}

	public List<Feature> getEntries() {
		return this.entries;
	}

	public void setEntries(List<Feature> entries) {
		this.entries = entries;
	}

	private List<Feature> entries = null;

	/**
	 * Does not detach the child from a previous parent, so moving an attached node needs moveTo;
	 * adding the same node twice lists it twice.
	 */
	public void addChild(Node3 child) {
		this.children.add(child);
		child.setParent(this);
	}

	public void removeChild(int index) {
		this.removeChildNode(this.children.get(index));
	}

	public void removeChildren() {
		int[] guard = ConfigStore.getGuard();
		// iterate over a copy, removeChildNode modifies the list
		for (Node3 child : new ArrayList<>(this.children)) {
			this.removeChildNode(child);
		}
	}

	/**
	 * Clears the child's parent even if the child is not in this list; List.remove drops only the
	 * first matching element.
	 */
	public void removeChildNode(Node3 child) {
		child.setParent(null);
		this.children.remove(child);
	}

	/**
	 * Checks each child's name before searching beneath it, so an earlier child's descendant wins
	 * over a later direct child. With children A (holding X) and X, a recursive search for X
	 * returns A's child.
	 */
	public Node3 findChild(String name, boolean recursive) {
		int[] guard = ConfigStore.getGuard();
		for (Node3 child : this.children) {
			if (child.getName().equals(name)) {
				return child;
			}

			if (recursive) {
				Node3 found = child.findChild(name, true);
				if (found != null) {
					return found;
				}
			}
		}

		return null;
	}

	/** Same as {@link #findChild(String, boolean)}. */
	public Node3 findChildByName(String name, boolean recursive) {
		return findChild(name, recursive);
	}

	/**
	 * Titles come from the property read by getTitle, not from a Sprite's title field; matching
	 * order is the same as findChild.
	 */
	public Node3 findChildByTitle(String title, boolean recursive) {
		int[] guard = ConfigStore.getGuard();
		for (Node3 child : this.children) {
			if (child.getTitle().equals(title)) {
				return child;
			}

			if (recursive) {
				Node3 found = child.findChildByTitle(title, true);
				if (found != null) {
					return found;
				}
			}
		}

		return null;
	}

	/**
	 * All direct children come first and then each child's descendants, so children A (holding A1)
	 * and B give [A, B, A1], unlike getSubtree(false), which gives [A, A1, B].
	 */
	public List<Node3> getDescendants() {
		int[] guard = ConfigStore.getGuard();
		List<Node3> nodes = new ArrayList<>();
		nodes.addAll(this.children);

		for (Node3 child : this.children) {
			nodes.addAll(child.getDescendants());
		}

		return nodes;
	}

	// Visits the children first, then this node
	public void visit(Consumer<Node3> consumer) {
		this.children.forEach(child -> child.visit(consumer));
		consumer.accept(this);
	}

	/**
	 * The root's name leads and the separator goes between each pair of names, so root r, child a
	 * and grandchild b with "/" give "r/a/b".
	 */
	public String getPath(String separator) {
		if (this.parent == null) {
			return this.getName();
		}

		return this.parent.getPath(separator) + separator + this.getName();
	}

	/**
	 * Joins the names with no separator, so the same chain gives "rab"; getQualifiedName returns
	 * the same value.
	 */
	public String getPath() {
		return this.getPath("");
	}

	public String getQualifiedName() {
		return this.getPath("");
	}

	// Names from the root's child down to this node, the root excluded
	public List<String> getPathNames() {
		int[] guard = ConfigStore.getGuard();
		List<String> names = new ArrayList<>();
		Node3 node = this;

		while (node.getParent() != null) {
			names.add(node.getName());
			node = node.getParent();
		}

		// Names were gathered from this node upward, so reversing puts the topmost name first;
		// node b above gives [a, b].
		Collections.reverse(names);
		return names;
	}


	/**
	 * Passing null for both values makes the starting node derive its label from its own full
	 * path, with no inherited model name.
	 */
	public void refresh(boolean recursive) {
		this.refreshRecursive(
				recursive,
				null,
				null);
	}

	private void refreshRecursive(boolean recursive,
								  String absoluteLabel,
								  String modelName) {
		int[] guard = ConfigStore.getGuard();
		if (this.attributes == null) {
			this.setAttributes(new ConfigStore());
		}

		// A null label marks the node where refresh started; each descendant instead extends the
		// label it was handed.
		if (absoluteLabel == null) {
			absoluteLabel = this
					.getPath()
					.replaceAll("", "");
		} else {
			absoluteLabel +=
					this
							.getName()
							.replace(
									"",
									""
							);
		}

		// The label is stored even when the model name below is null.
		this.attributes.set(
				strings[17],
				absoluteLabel
		);

		List<Feature> entriesList = this.getEntries();
		// Node4 items are read from the attributes, not from the links field.
		List<Node4> modelsList = this.attributes.getList(
				strings[3],
				Node4.class
		);

		// A name matching namePattern becomes the model name for this node and for the subtree
		// passed down below; otherwise the inherited value is kept.
		if (namePattern.matcher(this.name).matches()) {
			modelName = this.name;
		}

		this.attributes.set(
				strings[11],
				modelName
		);

		if (modelsList != null) {
			for (Node4 mi : modelsList) {
				mi.putProperty(strings[7],
						absoluteLabel,
						false);

				// An item whose own name matches keeps that name; otherwise it takes the node's
				// model name, and nothing is written when that is null.
				if (namePattern.matcher(mi.getName()).matches()) {
					mi.putProperty(strings[6], mi.getName(), false);
				} else {
					if (modelName != null) {
						mi.putProperty(strings[6], modelName, false);
					}
				}
			}
		}

		// Only this node's own entries are updated here; descendants' entries are updated when
		// recursion reaches their nodes.
		if (entriesList != null) {
			for (Feature entry : entriesList) {
				entry.properties.put(strings[7], absoluteLabel);

				if (namePattern.matcher(entry.getName()).matches()) {
					entry.properties.put(strings[6], entry.getName());
				} else {
					if (modelName != null) {
						entry.properties.put(strings[6], modelName);
					}
				}
			}
		}

		// Reassigning the String parameter changes only this call's copy, and each child gets the
		// same label and model name.
		if (recursive) {
			absoluteLabel += "";

			for (Node3 iNode : this.children) {
				iNode.refreshRecursive(
						true,
						absoluteLabel,
						modelName);
			}
		}
	}

	/**
	 * Public and not final, so it can be replaced at run time; the static block sets its first
	 * value.
	 */
	public static Pattern namePattern;

	/**
	 * Own entries come first, then each child's subtree in order. A with entry e1 and child B with
	 * entry e2 gives [e1, e2].
	 */
	public List<Feature> getAllEntries() {
		int[] guard = ConfigStore.getGuard();
		List<Feature> feats = new ArrayList<>();
		List<Feature> myEnts = this.getEntries();

		if (myEnts != null) {
			feats.addAll(myEnts);
		}

		for (Node3 child : this.children) {
			feats.addAll(child.getAllEntries());
		}

		return feats;
	}

	public boolean hasEntries() {
		return this.getEntries() != null && !this.getEntries().isEmpty();
	}

	/**
	 * Pre-order; includeSelf applies only at the top, since each child is always added with
	 * itself. Root R with children A (holding A1) and B gives [R, A, A1, B].
	 */
	public List<Node3> getSubtree(boolean includeSelf) {
		int[] guard = ConfigStore.getGuard();
		List<Node3> children = new ArrayList<>();

		if (includeSelf) {
			children.add(this);
		}

		for (Node3 child : this.children) {
			children.addAll(child.getSubtree(true));
		}

		return children;
	}

	/**
	 * Entries must be gathered before the children are dropped, or every descendant's entries
	 * would be lost; afterwards this node holds its whole subtree's entries.
	 */
	public void clear() {
		this.setEntries(
				this.getAllEntries()
		);

		this.children.clear();
	}

	/**
	 * Prints one line per node in pre-order: a property value, the name (null shown as empty), the
	 * child count, the property count and describeProperties.
	 */
	public void dump() {
		int[] guard = ConfigStore.getGuard();
		System.out.println(
				strings[2] +
						this.properties.get(
								strings[0]
						)
						+ strings[12]
						+ (this.getName() == null ? "" : this.getName())
						+ strings[19]
						+ (this.getChildren() == null ? 0 : this.getChildren().size())
						+ strings[9] + strings[1]
						+ this.properties.values().length + strings[5]
						+ this.describeProperties()
		);

		if (this.getChildren() == null) {
			return;
		}

		for (Iterator<Node3> iterator = this.getChildren().iterator();
			 iterator.hasNext(); ) {
			Node3 child = iterator.next();
			if (child != null) {
				child.dump();
			} else {
				// A null child is logged and skipped rather than stopping the dump.
				Log.LOGGER.error(strings[18]);
			}
		}
	}

	/**
	 * Writes one segment per property, made of the key and the value, with a fixed table text in
	 * place of a null value.
	 */
	public String describeProperties() {
		int[] guard = ConfigStore.getGuard();
		StringBuilder str = new StringBuilder();

		for (Iterator<Map.Entry<String, Object>> iterator = this.properties.entries().iterator();
			 iterator.hasNext(); ) {
			Map.Entry<String, Object> props = iterator.next();
			str.append(
					strings[4] +
							props.getKey().toString() +
							strings[15] +
							(props.getValue() == null ? strings[20] : props
									.getValue()
									.toString())
			);
		}

		return str.toString();
	}

	@Override
	public String toString() {
		return strings[14]
				+ this.getName() + strings[8]
				+ this.children.size();
	}


	/**
	 * Returns an empty string when no property map exists.
	 */
	@NotNull
	public String getProperty(String key) {
		return this.properties != null
				? this.properties.getString(key)
				: "";
	}

	public String getTitle() {
		return this.getProperty(strings[16]);
	}

	public String getLabel() {
		return this.getProperty(strings[13]);
	}


	/**
	 * Holds 21 texts used as property keys and message parts, assigned once by the static block
	 * below.
	 */
	private static final String[] strings;

	// Decodes the string table from two blocks of length-prefixed chunks
	static {
		String[] decoded = new String[21];
		int count = 0;
		String block = "";
		int blockLength = "".length();
		int chunkLength = 4;
		int offset = -1;
		int key = 117;
		boolean lastBlock = false;

		// Filling first means every slot stays non-null even if fewer chunks are read than the
		// array holds.
		java.util.Arrays.fill(decoded, "");
		if (block.length() > 0)
		while (true) {
			offset++;
			char[] chars = block.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 29;
						break;
					case 1:
						mask = 106;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 8;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 13;
						break;
					default:
						mask = 63;
						break;
				}
				// Each character is XORed with the block key combined with one of seven masks
				// picked by its position in the chunk.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			// Skips past the chunk just read; the character at the new offset gives the next
			// chunk's length.
			offset += chunkLength;
			if (offset < blockLength) {
				chunkLength = block.charAt(offset);
				continue;
			}

			if (lastBlock) {
				break;
			}

			// Moves to the second block with its own key and chunk length; lastBlock makes the
			// loop end once that block runs out.
			block = "";
			blockLength = "".length();
			chunkLength = 3;
			offset = -1;
			key = 16;
			lastBlock = true;
		}

		// namePattern must be compiled after this assignment because it reads an entry of the
		// table.
		strings = decoded;
		namePattern = Pattern.compile(strings[10]);
	}
}
