package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

/**
 * Groups a labelled set of Settings pages, which are chosen by index through selectPages, and
 * caches a DelegatingElement tree of level groups and layers built from them. Campaign properties
 * are served read-only, and string-keyed values live in a separate ObjectProperties store.
 */
public class SiteNode extends BaseProperty implements Exportable, ValueFunction {
	@Nullable
	protected String        label;
	@Nullable
	private Path relativePath;
	@Nullable
	private String          fileName;
	private               Path                 basePath;
	protected final List<Settings> pages = new ArrayList<>();
	/**
	 * Pending indices into the list later given to selectPages; null when none were supplied or
	 * once they have been consumed.
	 */
	protected List<Integer>                      pageIndices;
	private final ObjectProperties tree;
	private DelegatingElement tree2;
	/**
	 * Set when a contained page changes or is removed; only rebuildTree clears it.
	 */
	private boolean treeOutdated;
	private static final String[] STRINGS;

	static {
		// Decode the packed string table, read from two segments
		String[] decoded = new String[16];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Each chunk is decoded with the current key, and the character right after a chunk gives
		// the next chunk's length. When the first segment runs out, the loop switches once to the
		// second segment with its own length and key.
		int chunkLength = 13;
		int key = 94;
		boolean lastSegment = false;
		int position = -1;
		// Slots the loop never reaches keep this fill value, so every one of the 16 entries is
		// non-null.
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			position++;
			decoded[count++] = decode(data.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastSegment) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 18;
			key = 32;
			lastSegment = true;
			position = -1;
		}
		STRINGS = decoded;
	}

	/**
	 * XORs each character with the key combined with a salt that cycles over seven positions, then
	 * interns the result so equal strings share one instance.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int salt;
			switch (index % 7) {
				case 0:
					salt = 106;
					break;
				case 1:
					salt = 62;
					break;
				case 2:
					salt = 66;
					break;
				case 3:
					salt = 63;
					break;
				case 4:
					salt = 29;
					break;
				case 5:
					salt = 56;
					break;
				default:
					salt = 112;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ salt));
		} while (++index < chars.length);
		return new String(chars).intern();
	}

	public List<Settings> getPages() {
		return pages;
	}

	public void setBasePath(Path basePath) {
		this.basePath = basePath;
	}

	@Override
	public @NotNull String getTitle() {
		return label != null ? label : "";
	}

	/**
	 * For example, basePath /a, relativePath b and fileName c.txt give /a/b/c.txt. The result is
	 * null when fileName or basePath is unset, and relativePath is skipped when null.
	 */
	public Path getFilePath() {
		if (fileName != null && basePath != null) {
			Path filePath = basePath;
			if (relativePath != null) {
				filePath = filePath.resolve(relativePath);
			}
			return filePath.resolve(fileName);
		} else {
			return null;
		}
	}

	public SiteNode(@NotNull String label, List<Integer> pageIndices) {
		this.tree = new ObjectProperties();
		this.label = label;
		addPageIndices(pageIndices);
	}

	/**
	 * A null or empty list leaves pageIndices untouched. Repeated calls append, keeping order and
	 * duplicates.
	 */
	private void addPageIndices(List<Integer> pageIndices) {
		if (CollectionUtils.isEmpty(pageIndices)) {
			return;
		}
		if (this.pageIndices == null) {
			this.pageIndices = new ArrayList<>();
		}
		this.pageIndices.addAll(pageIndices);
	}

	public void setFileName(@Nullable String fileName) {
		this.fileName = fileName;
	}

	/**
	 * On a string Paths.get rejects, the error is logged, false is returned and the previous
	 * relativePath stays.
	 */
	public boolean setRelativePath(String relativePath) {
		try {
			this.relativePath = Paths.get(relativePath);
			return true;
		} catch (Exception e) {
			Log.LOGGER.error(STRINGS[7] + relativePath + STRINGS[15] + e.getMessage());
			return false;
		}
	}

	/**
	 * Replaces pages with the entries at the stored indices, in index order. For example, indices
	 * [2, 0] give [pages[2], pages[0]]. Clearing pageIndices afterwards makes later calls no-ops,
	 * and every index must lie within the given list.
	 */
	public void selectPages(List<Settings> pages) {
		if (!CollectionUtils.isEmpty(pages) && !CollectionUtils.isEmpty(pageIndices)) {
			this.pages.clear();
			for (int pageIndex : pageIndices) {
				this.pages.add(pages.get(pageIndex));
			}
			pageIndices = null;
		}
	}

	/**
	 * If a list of updated pages is given, check whether any of the pages are among the referenced pages of this SiteNode.
	 * If that is the case, mark this SiteNode as outdated.
	 */
	public void refreshFrom(List<Project2> updatedPages) {
		// Skips the scan when the tree is already outdated; otherwise one matching updated page is
		// enough.
		if (!treeOutdated && !CollectionUtils.isEmpty(updatedPages) &&
				updatedPages.stream().anyMatch(this::containsPage)) {
			treeOutdated = true;
		}
	}

	public void onChildChanged(Project2 source) {
		markDirtyIfContained(source);
	}

	public void onChildRemoved(Project2 source) {
		markDirtyIfContained(source);
	}

	private void markDirtyIfContained(Project2 source) {
		if (!treeOutdated && containsPage(source)) {
			treeOutdated = true;
		}
	}

	/**
	 * Membership is decided by the equals of the stored pages.
	 */
	public boolean containsPage(Project2 target) {
		return target != null && !CollectionUtils.isEmpty(pages) && pages.contains(target);
	}

	/**
	 * Rebuilds on first use or after invalidation. When the cached tree is current, onlyActive is
	 * ignored and the tree from the earlier rebuild is returned.
	 */
	private synchronized DelegatingElement getTree(boolean onlyActive) {
		if (treeOutdated || tree2 == null) {
			rebuildTree(onlyActive);
		}
		return tree2;
	}

	private void rebuildTree(boolean onlyActive) {
		List<String> uniqueLevelNames = new ArrayList<String>();
		var pages = this.pages;
		if (onlyActive) {
			// When onlyActive is set, the layer groups and level groups see only active pages.
			pages = this.pages.stream().filter(Settings::isActive).toList();
		}
		var pointCloudLayer = new LayerGroup(LayerKind.POINT_CLOUD, pages);
		var autoloadLayer = new LayerGroup(LayerKind.AUTOLOAD, pages);
		for (Settings page : pages) {
			if (!onlyActive || page.isActive()) {
				// Collect all distinct calibration item names
				page.getWorkspace().getRoot().visit((Node4 option) -> {
					// Keeps the first occurrence of each level title. The visitor returns true for
					// every node.
					if (!uniqueLevelNames.contains(option.getTitle()) && option.isLevel()) {
						uniqueLevelNames.add(option.getTitle());
					}
					return true;
				});
			}
		}
		// Reverse string order, so titles L1, L3, L2 become L3, L2, L1.
		uniqueLevelNames.sort(Collections.reverseOrder());
		List<LevelGroup> levelGroups = new ArrayList<LevelGroup>();
		for (String levelName : uniqueLevelNames) {
			// Create a LevelGroup for each unique level name in the site
			levelGroups.add(new LevelGroup(levelName, pages));
		}

		// A fresh root replaces the cached tree, with this node as its payload and one child per
		// level group, in the sorted order.
		tree2 = new DelegatingElement();
		tree2.setPayload(this);
		for (LevelGroup levelGroup : levelGroups) {
			// Create a child DelegatingElement for each level group
			DelegatingElement newElement = new DelegatingElement();
			newElement.setPayload(levelGroup);
			tree2.addChild(newElement);
		}
		new DelegatingElement(tree2, pointCloudLayer);
		new DelegatingElement(tree2, autoloadLayer);

		// Cleared only after the whole tree has been assigned.
		treeOutdated = false;
	}

	public TreeNode collectItems(StructureKind kind, boolean keepActive, boolean calibrate) {
		DelegatingElement treeTmp;

		DelegatingElement siteId = new DelegatingElement();
		siteId.setPayload(this);

		// The root node carries only this SiteNode. Children depend on kind, and other kinds
		// return the bare root.
		TreeNode root = siteId.build(false);
		switch (kind) {
			case GROUP_STRUCTURE:
				// Pages whose export returns null are left out.
				for (var page : pages) {
					var exportable = page.export(kind);
					if (exportable != null) {
						root.addChild(exportable.build(false));
					}
				}
				break;
			case SITE_STRUCTURE:
				// The calibrate flag is used as onlyActive for a possible rebuild.
				treeTmp = getTree(calibrate);
				if (treeTmp != null) {
					treeTmp.forEachChild(child -> {
						root.addChild(((LayerGroup) child.getPayload()).build(false));
					});
				}
				break;
		}
		// count runs only on request, after all children are attached.
		if (keepActive) {
			root.count();
		}
		return root;
	}

	/**
	 * Returns whether any of this SiteNode's pages has been flagged.
	 */
	public boolean anyPageFlagged() {
		for (var page : pages) {
			if (page.isFlagged()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Collection<MenuEntry> getMenuEntries(InputEvent2 e) {
		Collection<MenuEntry> entries = new ArrayList<>();
		String subnodeType;
		String title = getTitle();
		entries.add(new TextEntry(new ContextKey(title)));

		// When any page is flagged, a disabled action entry is added after the title entry.
		boolean flaggedChild = anyPageFlagged();
		if (e.component instanceof DrawingPanel) {
			subnodeType = STRINGS[12];
		} else if (e.component instanceof LevelLayerData) {
			subnodeType = STRINGS[0];
		} else {
			subnodeType = "";
		}

		if (flaggedChild) {
			var exportEntry = new MenuAction(STRINGS[1], null);
			exportEntry.disable();
			entries.add(exportEntry);
		}
		return entries;
	}

	/**
	 * Returns the keys of all campaign properties.
	 */
	@Override
	public Stream<Key> streamProperties() {
		return Stream.of(CampaignField.values());
	}

	/**
	 * All properties of a SiteNode are read-only.
	 */
	@Override
	public AccessMode getPropertyState(Key key,
			Object preserved) {
		return AccessMode.READ_ONLY;
	}

	@Override
	public Object getProperty(Key key) {
		// Keys that are not CampaignField values fall through to the superclass lookup.
		CampaignField property = key.as(CampaignField.class);
		if (property == null) {
			return super.getProperty(key);
		}
		switch (property) {
			case NUM_CAMPAIGNS:
				return pages.size();
			case CAMPAIGN_LIST:
				// A new PointList is filled from pages on each call.
				PointList<Settings> instances = new PointList<>();
				instances.addAll(pages);
				return instances;
			default:
				// Unhandled campaign fields are logged, and the method returns null.
				Log.LOGGER.error(STRINGS[10] + getClass().getSimpleName() + STRINGS[8] + key + "");
		}
		return null;
	}

	@Override
	public boolean applyProperty(@Nullable Key key, @Nullable Object newValue, boolean preserved) {
		return false;
	}

	@Override
	public Object invoke(String attributeName, String... subNodeNames) {
		// Attribute names are matched against entries of STRINGS. Three return the title, four
		// return "", one returns the display name, and any other name returns "".
		if (attributeName.equals(STRINGS[5]) || attributeName.equals(STRINGS[3])
				|| attributeName.equals(STRINGS[9])) {
			return getTitle();
		}
		if (attributeName.equals(STRINGS[14]) || attributeName.equals(STRINGS[13])
				|| attributeName.equals(STRINGS[2]) || attributeName.equals(STRINGS[4])) {
			return "";
		}
		if (attributeName.equals(STRINGS[11])) {
			return getDisplayName();
		}
		return "";
	}

	@Override
	public String getBaseName() {
		return null;
	}

	@Override
	public String getDescription2() {
		return STRINGS[6];
	}

	@Override
	protected boolean applyString(@Nullable String domain, boolean preserved) {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public boolean setString(String newValue, boolean preserved) {
		return false;
	}

	@Override
	public long getTimestamp() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean applyBoolean(boolean preparing, boolean preserved) {
		return false;
	}

	@Override
	public String getKind() {
		return null;
	}

	@Override
	protected boolean applyDateFlag(Date modchunk, boolean marker) {
		return false;
	}

	/**
	 * String-keyed values come from the ObjectProperties store, not from the cached tree.
	 */
	@Override
	public Object getProperty(String key) {
		return tree.getObject(key);
	}

	@Override
	protected ObjectProperties getStore() {
		return tree;
	}

	@Override
	public void setProperty(String key, Object newValue, boolean flaggable) {
		tree.put(key, newValue);
	}

	@Override
	public void setFlag(String fieldName, boolean supportsProperties) {
		// Clears the named key from the store; the boolean is not used.
		tree.remove(fieldName);
	}

	@Override
	protected Browser getStyle() {
		return null;
	}

	@Override
	public void applyFlags(boolean isFlagged, boolean subject) {

	}

	/**
	 * Null on either side yields false; otherwise the titles must be equal.
	 */
	public static boolean matches(@Nullable BaseCalibration node, @Nullable LevelGroup data) {
		if (node != null && data != null) {
			return data.getTitle().equals(node.getTitle());
		}
		return false;
	}

	/**
	 * Searches the cached tree's children for the first LevelGroup whose title matches item and
	 * returns that group's answer alone. Because it reads tree2 directly, the tree must already
	 * have been built through getTree.
	 */
	public boolean hasMatch(BaseCalibration item, Item2 levelNode) {
		if (item != null && levelNode != null) {
			for (var mo2 : tree2.getChildren()) {
				var data = mo2.getPayload();
				if (data instanceof LevelGroup levelData) {
					if (matches(item, levelData)) {
						return levelData.hasMatch(levelNode);
					}
				}
			}
		}
		return false;
	}
}
