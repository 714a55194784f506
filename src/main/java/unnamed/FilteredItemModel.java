/*
 * Keeps a filtered view of the Item groups of one ConfigProvider. refresh walks the provider's
 * groups and keeps those the predicate accepts, wrapping each in a SongMenuProvider sorted by
 * absolute sort key and recording the raw item in matchedObjects. Structural events reaching
 * onEvent pick which provider to rebuild from, then send onContentsReset(null) to every registered
 * FilterListener. Per-item events reaching handleModelEvent are forwarded only when their source
 * is in matchedObjects. buildTree exposes the current filtered list as a one-level tree.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.event.EventListenerList;

public class FilteredItemModel implements ModelListener3, EventHandler, ModelListener2  {

	/**
	 * When null, refresh keeps nothing, because items are added only inside the non-null branch.
	 */
	private Predicate<Item> filter;

	private ModelResolver resolver;

	private ObjectProperties selection = new ObjectProperties();

	/**
	 * Stays null until the first refresh, so getFilteredItems returns null before then.
	 */
	protected List<SongMenuProvider> filteredItems = null;

	protected AppContext3 context;

	private MainFrame4 host = null;

	/**
	 * Filled in match order and never sorted, unlike filteredItems; handleModelEvent uses it as
	 * the membership test for forwarding events.
	 */
	protected List<Item> matchedObjects = new ArrayList<Item>();

	/**
	 * All listeners are saved here
	 */
	private final EventListenerList listeners = new EventListenerList();

	/**
	 * Encoded string table, decoded once when the class is loaded.
	 */
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0013';
		int position = -1;
		int key = 15;
		boolean lastPart = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while(true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 4;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 6;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 117;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if(position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}

			if(lastPart)
				break;

			// second encoded block, decoded with another key
			data = "";
			dataLength = data.length();
			chunkLength = '\r';
			position = -1;
			key = 57;
			lastPart = true;
		}
		STRINGS = decoded;
	}

	public ObjectProperties getSelection() {
		return selection;
	}

	public List<SongMenuProvider> getFilteredItems() {
		return filteredItems;
	}

	public AppContext3 getContext() {
		return context;
	}

	public MainFrame4 getHost() {
		return host;
	}

	public List<Item> getMatchedObjects() {
		return matchedObjects;
	}

	/**
	 * Registers provided FilterListener to listen for change
	 * events.
	 * @param l FilterListener
	 */
	public void addFilterListener(FilterListener l) {
		this.listeners.add(FilterListener.class, l);
	}

	/**
	 * Removes provided FilterListener
	 * @param l FilterListener
	 */
	public void removeFilterListener(FilterListener l) {
		this.listeners.remove(FilterListener.class, l);
	}

	public FilterListener[] getFilterListeners() {
		return this.listeners.getListeners(FilterListener.class);
	}

	/**
	 * Nothing is populated here; refresh or a model event must run before the collections hold
	 * data.
	 */
	public FilteredItemModel(AppContext3 context, MainFrame4 host, Predicate<Item> filter) {
		this.context = context;
		this.host = host;

		this.filter = filter;
	}

	/**
	 * Visits items in match order rather than the sorted order of filteredItems; it does nothing
	 * when there are no matches or the consumer is null.
	 */
	public void forEachMatched(Consumer<Item> consumer) {
		if(CollectionUtils.isEmpty(this.matchedObjects))
			return;

		if(consumer == null)
			return;

		for(Item item : matchedObjects) {
			consumer.accept(item);
		}
	}

	public TreeNode buildTree() {
		// The root carries a ValueTransferable wrapping null, and each child wraps one provider in
		// the current sorted order; before any refresh the root has no children.
		TreeNode root = new TreeNode();

		ValueTransferable nodeItem = new ValueTransferable(null);

		root.setItem(nodeItem);

		if(this.filteredItems != null) {
			for(SongMenuProvider p : filteredItems) {
				TreeNode childOfRoot = new TreeNode();
				root.addChild(childOfRoot);

				ValueTransferable t = new ValueTransferable(p);
				childOfRoot.setItem(t);
			}
		}

		return root;
	}

	/**
	 * Rebuilds the filtered items from the given provider
	 */
	public void refresh(ConfigProvider provider) {
		// Clearing the old list before replacing it also empties any list a caller obtained
		// earlier from getFilteredItems.
		if(this.filteredItems != null)
			filteredItems.clear();

		matchedObjects.clear();

		filteredItems = new ArrayList<SongMenuProvider>();

		// A null provider leaves both collections empty and skips the cache mark below.
		if(provider == null)
			return;

		provider.getContents().forEachGroup(item -> {
			if(!((Object) item instanceof Item))
				return;

			Item gm = (Item)(Object)item;

			if(this.filter != null) {
                // An exception from the predicate or the SongMenuProvider constructor is logged,
                // and that group is skipped while the walk continues.
                try {
                    if(!this.filter.test(gm))
                        return;

                    SongMenuProvider p = new SongMenuProvider(this, gm);
                    this.filteredItems.add(p);
                    matchedObjects.add(gm);
                } catch(Exception ex) {
                    Log.LOGGER.error(STRINGS[4]);
                    Log.LOGGER.error(Log.stackTrace(ex));
                }
			}
		});

		// Orders by the absolute value of the sort key, ascending; keys -5, 3, 4 come out as 3, 4,
		// -5.
		filteredItems.sort((x,y)->{
            Item x_item = x.getItem();
            Item y_item = y.getItem();
            return Long.compare(Math.abs(x_item.getSortKey()), Math.abs(y_item.getSortKey()));
		});

		Settings3.markCacheDirty();
	}

	public void fireItemModified(Item mod) {
		// The event is created only once at least one listener exists, and that single instance is
		// shared by all listeners.
		ConfigStore data = new ConfigStore();
		data.set(STRINGS[2], mod);

		FilterEvent evt = null;

		for(FilterListener l : this.getFilterListeners()) {
			if(evt == null)
				evt = new FilterEvent(data);

			l.onItemModified(evt);
		}
	}

	@Override
	public void onEvent(ModelEvent2 e) {
		try {
			switch(e.getType()) {
			case STRUCTURE_MODIFIED :
			case GROUP_REMOVED :
			case STRUCTURE_RESET : {
				// A null document leads to refresh(null), which empties the view before listeners
				// are told to reset.
				Document2 parentDoc = e.getItem();

				ConfigProvider proj = parentDoc == null ? null : parentDoc.getConfigProvider();

				this.refresh(proj);

				for(FilterListener l : this.getFilterListeners()) {
					// Reset notifications carry no event object, so listeners must not read a
					// payload from it.
					l.onContentsReset(null);
				}
				break;
			}
			case ITEM_ADDED :
			case ITEM_REMOVED :
			case ITEM_MOVED : {
				Node4 _group = e.getGroup();

				if(_group == null)
					return;

				// Groups that are not Items are ignored with no rebuild and no notification.
				if(!((Object) _group instanceof Item))
					return;

				this.refresh(_group.getConfigProvider());

				for(FilterListener l : this.getFilterListeners()) {
					l.onContentsReset(null);
				}
				break;
			}
			case GROUP_ADDED : {
				Document2 parentDoc = e.getItem();

                Archive archive = parentDoc != null ? parentDoc.getArchive() : null;
                if(archive == null) {
                    return;
                }

                // One-element arrays let the lambda record a result, since captured locals cannot
                // be reassigned; the found flag keeps the first accepted group's provider from
                // being overwritten.
                boolean[] found = new boolean[1];
                found[0] = false;

                ConfigProvider[] proj2 = new ConfigProvider[1];
                proj2[0] = null;

                archive.forEachGroup(group -> {
                    if(found[0])
                        return;

                    if(!((Object) group instanceof Item))
                        return;

                    Item gm = (Item)(Object)group;

                    if(this.filter != null && filter.test(gm)) {
                        found[0] = true;
                        proj2[0] = group.getConfigProvider();
                    }
                });


                // Nothing is rebuilt or announced when no group passes the filter, which is always
                // the case with a null filter.
                if(!found[0] || proj2[0]==null) {
                    return;
                }

                this.refresh(proj2[0]);

                for(FilterListener l : this.getFilterListeners()) {
                    l.onContentsReset(null);
                }
				break;
			}
			case GROUPS_REMOVED : {
				List<?> vertices = e.getVertices();
				List<?> groups = e.getGroups();

				boolean noVertices = CollectionUtils.isEmpty(vertices);
				boolean noGroups = CollectionUtils.isEmpty(groups);

				if(noVertices && noGroups)
					return;

				// Vertices take precedence over groups, and only the first element is examined; it
				// must be a Node4 to supply the provider.
				Object first = (!noVertices ? vertices : groups).get(0);
				if(first == null)
					return;

				Node4 element = first instanceof Node4 ? (Node4) first : null;
				if(element == null)
					return;

				this.refresh(element.getConfigProvider());

				for(FilterListener l : this.getFilterListeners()) {
					l.onContentsReset(null);
				}
				break;
			}
			default :
				break; //Nothing
			}

		} catch(Exception ex) {
			// Any exception is logged, and listeners are not notified if it occurs before their
			// loop.
			Log.LOGGER.error(STRINGS[1]);
			Log.LOGGER.error(Log.stackTrace(ex));
		}
	}

	@Override
	public void handleModelEvent(ModelEvent3 arg0) {
    	// For attribute changes on a matched item, listeners get onItemModified. In release mode
    	// handling stops there; otherwise control falls through to the ITEM_DELETED block, so the
    	// same item is also reported through onItemDeleted. Changes to unmatched sources are
    	// dropped.
    	switch(arg0.getType()) {
		case DRAWN_ON_TOP_VIEW_MODIFIED :
		case DRAWN_ON_POV_MODIFIED :
		case IS_PICKING_CONTRIBUTOR_MODIFIED :
		case SRC_LOCATOR_NAME_MODIFIED :
		case SITE_STRUCTURE_NODE_PATH_MODIFIED :
		case CREATOR_ID_MODIFIED :
		case ITEM_GROUP_MODIFIED :
		case DATE_LAST_MODIFIED :
		case CONSTITUANT_MODIFIED :
		case STRUCTURE_MODIFIED :
		case PICKING_CONTRIBUTOR_MODIFIED :
		case VERTEX_INSERTED :
		case VERTEX_REMOVED :
		case CREATE_MODE_TERMINATED :
		case ATTACHED_FILE_MODIFIED :
		case DRAWN_ON_3D_MODIFIED :
		case COMMENTS_MODIFIED :
		case MATRIX_MODIFIED :
		case NAME_MODIFIED :
		case HYPERLINK_MODIFIED :
		case METADATA_SET_MODIFIED : {
			if(arg0.getSource() != null && this.matchedObjects.contains(arg0.getSource())) {
    			this.fireItemModified((Item)(Object)arg0.getSource());

				if(ModeToolBar.isRelease())
					break;

				// otherwise falls through to the deletion handling
			} else {
				break;
			}
		}
    	case ITEM_DELETED :
    	{
    		if(arg0.getSource() == null)
				return;

			if(arg0.getSource() != null && this.matchedObjects.contains(arg0.getSource())) {
				Log.LOGGER.debug(STRINGS[0]);
    			Item item = (Item)(Object)arg0.getSource();

    			// The deletion event is built lazily and shared across listeners, as in
    			// fireItemModified; the item is not removed from matchedObjects here.
    			ConfigStore data = new ConfigStore();
    			data.set(STRINGS[3], item);

    			FilterEvent e = null;

    			for(FilterListener l : this.getFilterListeners()) {
    				if(e == null)
    					e = new FilterEvent(data);

    				l.onItemDeleted(e);
    			}

    			Log.LOGGER.debug(STRINGS[5]);

				break;
			}
			break;
    	}
    	default :
    		return;
    	}
	}

	/**
	 * Dispatch events are accepted but ignored.
	 */
	@Override
	public void handleEvent(DispatchEvent event) {
	}
}
