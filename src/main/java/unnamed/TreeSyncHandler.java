package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * listens for model changes & adjusts tree node contents as applicable.
 * tree listeners are notified of every node change.
 */
public class TreeSyncHandler implements ModelListener3, EventHandler, ModelListener2 {
	public final static List<Integer> ignoredIds;

	private ObjectProperties properties = new ObjectProperties();
	public ObjectProperties getProperties() { return properties; }

	private Node6 root;
	public Node6 getRoot() { return root; }

	protected AppContext3 context;
	public AppContext3 getContext() { return context; }

	public ConfigProvider provider = null;
	public ConfigProvider getProvider() { return provider; }

	/**
	 * @return a snapshot of the root node
	 */
	public TreeNode getTree() {
		return root.export(true);
	}

	public TreeSyncHandler(AppContext3 ctx, ConfigProvider provider) {
		super();
		context = ctx;
		root = new Node6(this, null);
		this.provider = provider;
	}

	/**
	 * rebuilds the tree from the archives of the provider's camera
	 * @param removeHidden if true, hidden nodes are not attached to a parent but handed to the root
	 * @return all built nodes as a list, or null when there is no camera
	 */
	public List<Node6> rebuild(boolean removeHidden) {
		boolean b = TreeSyncHandler.isActive();

		Camera targetGroup = CollectionUtils.findFirst(provider,ConfigProvider::getCamera,null);
		if (targetGroup == null) return null;

		if (root == null) {
			root = new Node6(this,null);
			if (b) {
				root.clearData();
				root.prune(true,true);
			}
		} else {
			root.clearData();
			root.prune(true,true);
		}

		List<Node6> structureList = new ArrayList<>();
		ConfigStore targetIndices = new ConfigStore();
		ArrayList<Archive> imgAllowed = new ArrayList<>();
		Map<Integer,Node6> archiveMap = new HashMap<>();

		provider.getCamera().forEach(entry -> {
			if (!CollectionUtils.isEmpty(entry.getEntries(ignoredIds))) {
				imgAllowed.add(entry);
				//store objects that passed condition check as accepted
				targetIndices.set(entry,true);
			}
		});

		//build a node for every archive holding an accepted entry
		targetGroup.forEach(parentEntry -> {
			BooleanHolder poseMeetsNodeCondition = new BooleanHolder(false);
			parentEntry.forEachChild((Consumer<Archive>) siteNodeEntry -> {
				if (poseMeetsNodeCondition.get()) return;
				Object accepted = targetIndices.get(siteNodeEntry);
				if (accepted != null) poseMeetsNodeCondition.set(true);
			});

			if (poseMeetsNodeCondition.get()) {
				//build new node
				Node6 node = new Node6(this, parentEntry);
				structureList.add(node);
				//store reference against index
				archiveMap.put((int) node.getKey(), node);
			}
		});

		//append each node to the children of its parent node
		for (Node6 n : structureList) {
			Archive data = n.getData();
			if (data == null && !b || removeHidden && data.isHidden()) continue;
			//find the parent
			Archive target = data.getParentArchive();

			Node6 parentNode = null;
			if (target != null)
			{
				parentNode = archiveMap.get((int)(target.getId()));
			} else {
				parentNode = getRoot();
			}
			if (parentNode == null) parentNode = getRoot();

			int index = parentNode.getChildren() != null ? parentNode.getChildren().size() : 0;

			parentNode.insertChild(index, n);
		}

		if (removeHidden) {
			for (Node6 objectNode : structureList) {
				Archive data = objectNode.getData();
				if (data == null && !b || !data.isHidden()) continue;
				root.addChild(objectNode);
			}
			root.clearData();
			return structureList;
		} else {
			root.clearData();
			return structureList;
		}
	}


	/**
	 * finds the first node in the list whose key is larger in magnitude than the key of the given node.
	 * @param node the node to place
	 * @param nodes an ordered node list
	 * @return -1 to indicate no match,
	 * another number to indicate the insertion point
	 */
	private static int closestIndex(Node6 node, List<Node6> nodes) {
		boolean b = TreeSyncHandler.isActive();
		if (CollectionUtils.isEmpty(nodes)) return -1;
		int max = -1;
		int s = nodes.size();
		for (int i = 0; i < s; i++) {
			Node6 current = nodes.get(i);
			if (Math
					.abs(node.getKey()) < Math
					.abs(current.getKey())) {
				max = i;
				if (!b) break;
			}
		}
		return max;
	}

	/**
	 * find the tree node holding the given archive
	 * @return a Node or null
	 */
	public Node6 findNode(Archive stat) {
		return root.findByData(stat);
	}
	/**
	 * find a node by the identifier stored in the key property
	 * @return the matching node, or the root when there is none
	 */
	public Node6 findNodeByKey(long key) {
		Log.LOGGER.debug(strings[3]);
		Node6 node = root.findByKey(key);
		if (node == null) node = root;
		return node;
	}



	public void notifyCleared(Node6 before) {
		List<TreeListener> listeners = Session2.current().getListeners();
		if (CollectionUtils.isEmpty(listeners)) return;
		Node6 node = before != null ? before : getRoot();
		ConfigStore store = new ConfigStore();
		store.set(strings[4],before);
		TreeEvent event2 = new TreeEvent(store);
		for (TreeListener listener : listeners) {
			listener.onCleared(event2);
		}
	}

	public void notifyChanged(Node6 before, Station after) {
		List<TreeListener> listeners = Session2.current().getListeners();
		if (CollectionUtils.isEmpty(listeners)) return;
		Node6 node = before != null ? before : getRoot();
		ConfigStore store = new ConfigStore();
		store.set(strings[8],before);
		store.set(strings[7],after);
		TreeEvent event2 = new TreeEvent(store);
		for (TreeListener listener : listeners) {
			listener.onChanged(event2);
		}
	}

	public void notifyRemoved(Node6 before, Station target) {
		List<TreeListener> handlers = Session2.current().getListeners();
		if (CollectionUtils.isEmpty(handlers)) return;
		Node6 node = before != null ? before : getRoot();
		ConfigStore store = new ConfigStore();
		store.set(strings[8], before);
		store.set(strings[7], target);

		TreeEvent evt = new TreeEvent(store);

		for (TreeListener handler : handlers) {
			handler.onRemoved(evt);
		}
	}

	public void notifyAdded(Node6 before, Station target) {
		List<TreeListener> handlers = Session2.current().getListeners();
		if (CollectionUtils.isEmpty(handlers)) return;
		Node6 node = before != null ? before : getRoot();
		ConfigStore store = new ConfigStore();
		store.set(strings[8],before);
		store.set(strings[1],target);
		TreeEvent evt = new TreeEvent(store);
		for (TreeListener handler : handlers) {
			handler.onAdded(evt);
		}
	}

	public void notifyMoved(Node6 before, Station after, long i) {
		List<TreeListener> handlers = Session2.current().getListeners();
		if (CollectionUtils.isEmpty(handlers)) return;
		Node6 node = before != null ? before : getRoot();
		ConfigStore store = new ConfigStore();
		store.set(strings[8],before);
		store.set(strings[7],after);
		store.set(strings[5],Long.valueOf(i));
		TreeEvent evt = new TreeEvent(store);
		for (TreeListener handler : handlers) {
			handler.onMoved(evt);
		}
	}

	/**
	 * reacts to model modifications by updating the matching nodes
	 * and notifying the tree listeners.
	 * @param eventObj the model event
	 */
	@Override
	public void handleModelEvent(ModelEvent3 eventObj) {
		boolean b = TreeSyncHandler.isActive();
		Station gen;
		Node6 node;
		switch (kindCodes()[eventObj.getType().ordinal()]) {
			case 15:   // STRUCTURE_MODIFIED
			case 28:   // MATRIX_MODIFIED
				if (!(eventObj.getSource() instanceof Station)) return;
				gen = (Station)(eventObj.getSource());
				node = findNodeByKey(gen.getStationKey());
				if (node == null) return;
				notifyChanged(node, gen);
				if (!b) return;
			case 9:    // NAME_MODIFIED
				if (!(eventObj.getSource() instanceof Station)) return;
				gen = (Station)(eventObj.getSource());
				node = findNodeByKey(gen.getStationKey());
				notifyChanged(node, gen);
				if (!b) return;
			case 10:   // ITEM_GROUP_MODIFIED
				if (!(eventObj.getSource() instanceof Station)) return;
				gen = (Station)(eventObj.getSource());
				long index = 0;
				if (eventObj.getData() instanceof Long) {
					try {
						index = (Long)(eventObj.getData());
					} catch (Exception e) {
						Log.LOGGER.error(strings[6]);
						Log.LOGGER.error(Log.describe(e));
					}
				}
				Node6 previous = findNodeByKey(index);
				if (previous != null) {
					previous.assignStation(gen, true);
				}
				//get new index & find
				Node6 destination = findNodeByKey(gen.getStationKey());
				if (destination == null) return;
				notifyAdded(destination, gen);
				Archive par = destination.getData();
				if (par == null) return;
				if (par.getMembers() != null &&
						par.getMembers().contains(gen)) {
					notifyMoved(destination, gen, index);
				}
				return;
			default:
				return;
		}
	}

	@Override
	public void handleEvent(DispatchEvent eventObj) {
	}

	private void syncProject(Project2 project) {
		if (project == null) return;
		Settings s = CollectionUtils.findFirst(provider,ConfigProvider::getSettings,null);
		if (s == null) {
			Log.LOGGER.error(strings[2]);
			return;
		}
		if (project != s) {
			Log.LOGGER.error(strings[0]);
			return;
		}
		rebuild(true);
		notifyCleared((Node6)(null));
	}

	@Override
	public void onEvent(ModelEvent2 event) {
		boolean b = TreeSyncHandler.isActive();

		try {
			Document2 itm;
			Archive e;
			Project2 proj;
			switch (kindCodes()[event.getType().ordinal()]) {
				case 15:   // STRUCTURE_MODIFIED
				case 46:   // STRUCTURE_RESET
					proj = Session2.findProject(event.getItem());
					syncProject(proj);
					return;
				case 33:   // ITEM_ADDED
				case 34:   // ITEM_REMOVED
				case 35:   // ITEM_MOVED
					Node4 ge = event.getGroup();
					if (ge == null ||
							!(ge instanceof Station)) return;
					proj = ge.getProject();
					syncProject(proj);
					if (!b) return;
				case 37:   // GROUP_ADDED
					itm = event.getItem();
					if (itm == null) return;
					e = itm.getArchive();
					if (e == null) return;
					boolean[] matched = new boolean[1];
					matched[0] = false;
					e.forEachItem(i -> {
						if (matched[0]) return;
						if (ignoredIds == null ||
								ignoredIds.contains(i.getEntryId()))
						matched[0] = true;
					});
					if (!matched[0]) return;
					proj = e.getProject();
					syncProject(proj);
					if (!b) return;
				case 38:   // GROUP_REMOVED
					itm = event.getItem();
					if (itm == null) return;
					e = itm.getArchive();
					if (e == null) return;
					proj = e.getProject();
					syncProject(proj);
					if (!b) return;
				case 45:   // GROUPS_REMOVED
					List<?> verts = event.getVertices();
					List<?> groups = event.getGroups();
					boolean skipV = CollectionUtils.isEmpty(verts);
					boolean skipG = CollectionUtils.isEmpty(groups);

					if (skipV && skipG) return;
					Object r0 = !skipV ? verts.get(0) : (!skipG ? groups.get(0) : null);

					if (r0 == null) return;
					proj = Session2.findProject(r0);
					if (proj == null) return;
					syncProject(proj);
					if (!b) return;

					proj = Session2.findProject(event.getItem());
					syncProject(proj);
					return;
				default:
					return;
			}
		} catch (Exception e3) {
			Log.LOGGER.error(strings[9]);
			Log.LOGGER.error(Log.describe(e3));
		}
	}

	//cached switch codes for ChangeKind ordinals
	private static volatile int[] kindCodesCache;

	static int[] kindCodes() {
		int[] shifts = kindCodesCache;
		if (shifts != null) return shifts;

		shifts = new int[ChangeKind.values().length];

		try {
			shifts[ChangeKind.APPEARANCE_MODIFIED.ordinal()] = 17;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.ATTACHED_FILE_MODIFIED.ordinal()] = 23;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.COMMENTS_MODIFIED.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.CONSTITUANT_MODIFIED.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.CREATE_MODE_TERMINATED.ordinal()] = 22;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.CREATOR_ID_MODIFIED.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.DATE_LAST_MODIFIED.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.DISPLAY_DISTANCE_THRESHOLD_MODIFIED.ordinal()] = 25;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.DISPLAY_OVERLAY_COMMENTS_MODIFIED.ordinal()] = 27;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.DISPLAY_OVERLAY_NAME_MODIFIED.ordinal()] = 26;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.DRAWN_ON_3D_MODIFIED.ordinal()] = 24;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.DRAWN_ON_POV_MODIFIED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.DRAWN_ON_TOP_VIEW_MODIFIED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.GROUPS_REMOVED.ordinal()] = 45;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.GROUP_ACTIVE_MODIFIED.ordinal()] = 41;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.GROUP_ADDED.ordinal()] = 37;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.GROUP_COLOR_MODIFIED.ordinal()] = 42;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.GROUP_DRAWN_MODIFIED.ordinal()] = 43;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.GROUP_MODIFIED.ordinal()] = 39;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.GROUP_MODIFIED_LIGHT.ordinal()] = 44;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.GROUP_REMOVED.ordinal()] = 38;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.GROUP_SELECTION_MODIFIED.ordinal()] = 40;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.HYPERLINK_MODIFIED.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.IS_PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.ITEM_ADDED.ordinal()] = 33;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.ITEM_DELETED.ordinal()] = 19;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.ITEM_GROUP_MODIFIED.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.ITEM_MODIFIED.ordinal()] = 36;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.ITEM_MOVED.ordinal()] = 35;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.ITEM_REMOVED.ordinal()] = 34;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.MATRIX_MODIFIED.ordinal()] = 28;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.METADATA_SET_MODIFIED.ordinal()] = 29;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.NAME_MODIFIED.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 16;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.RECALCULATE_OVERLAY_SHAPE.ordinal()] = 31;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.RECALCULATE_SHAPE.ordinal()] = 30;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.SELECTED_VERTEX_INDEX_MODIFIED.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.SITE_STRUCTURE_NODE_PATH_MODIFIED.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.SPECIFIC_DATA_MODIFIED.ordinal()] = 32;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.SRC_LOCATOR_ACQUISITION_KEY_MODIFIED.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.SRC_LOCATOR_NAME_MODIFIED.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.STRUCTURE_MODIFIED.ordinal()] = 15;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.STRUCTURE_RESET.ordinal()] = 46;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.TRANSPARENCY_MODIFIED.ordinal()] = 18;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.UNDEFINED.ordinal()] = 47;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.VERTEX_INSERTED.ordinal()] = 20;
		} catch (NoSuchFieldError e) {
		}

		try {
			shifts[ChangeKind.VERTEX_REMOVED.ordinal()] = 21;
		} catch (NoSuchFieldError e) {
		}

		kindCodesCache = shifts;
		return shifts;
	}

	/** Which nodes a tree node lists for its group: only the group's own (false), as the groups below have tree nodes of their own. */
	public static final boolean nodeKind = false;
	/** The owner the events of this tree are dispatched for; listeners tell trees apart by it. */
	private final Counter3 counter = new Counter3() { };
	public Counter3 getCounter() { return counter; }
	/** The tree listener this handler keeps registered with the session; null for none. */
	private TreeListener listener;
	public void setListener(TreeListener listener) {
		if (this.listener != null) Session2.current().removeItem(this.listener);
		this.listener = listener;
		if (listener != null) Session2.current().register(listener);
	}
	private static boolean active;
	public static void setActive(boolean active) { TreeSyncHandler.active = active; }
	public static boolean isActive() { return active; }
	public static boolean isInactive() { return !isActive(); }

	private static final String[] strings;
	static {
		String[] decoded = new String[10];
		int index = 0;
		String string = "";
		int stringLen = "".length();
		char chunkLength = 'N';
		int offset = -1;
		setActive(false);
		java.util.Arrays.fill(decoded, "");
		if (string.length() > 0)
		outer:
		while (true) {
			int key = 61;
			offset++;
			String buffer = string.substring(offset, offset + chunkLength);
			int segment = -1;
			while (true) {
				char[] chars = buffer.toCharArray();
				int pos = 0;
				//xor every char with the segment key and a position dependent mask
				do {
					int mask;
					switch (pos % 7) {
						case 0:
							mask = 76;
							break;
						case 1:
							mask = 55;
							break;
						case 2:
							mask = 66;
							break;
						case 3:
							mask = 75;
							break;
						case 4:
							mask = 60;
							break;
						case 5:
							mask = 7;
							break;
						default:
							mask = 91;
							break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				} while (pos < chars.length);
				String value = new String(chars).intern();
				switch (segment) {
					case 0:
						decoded[index++] = value;
						if ((offset += chunkLength) < stringLen) {
							chunkLength = string.charAt(offset);
							break;
						}
						break outer;
					default:
						decoded[index++] = value;
						if ((offset += chunkLength) < stringLen) {
							chunkLength = string.charAt(offset);
							continue outer;
						}
						string = "";
						stringLen = "".length();
						chunkLength = '\u0004';
						offset = -1;
						break;
				}
				key = 87;
				offset++;
				buffer = string.substring(offset, offset + chunkLength);
				segment = 0;
			}
		}

		strings = decoded;
		ignoredIds = new ArrayList<>();
		ignoredIds.add(Integer.valueOf(3425));
	}
}
