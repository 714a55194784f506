/*
 * Represents a node in a tree of layers that loads its dataset from a file path on demand and
 * hands it to a view for building. The constructor, configure and setParent share a static counter
 * with the Counter class. Through getBuildFlag, that counter decides whether a parent's name
 * becomes the child's group name. getDataset loads the file once through a DocumentSession and
 * caches the result, or the fact that it failed. build and getBounds both read that dataset, and
 * when the layer is hidden they pass on the visibility inverted or flip the bounds. export turns
 * the layer and its children into a TreeNode tree.
 */
package unnamed;

import annotations.Exported;
import org.jetbrains.annotations.NotNull;

import app.math.Matrix4Store;
import app.math.PointD3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Layer2 implements Exportable {
	private ObjectProperties attributes;

	private String name;

	private String title;
	private String groupName;
	private String filePath;

	private Archive dataset;
	private Controller2 source;

	/**
	 * Null for a root layer; it is set through setParent, which addChild calls.
	 */
	private Layer2 parent;

	/**
	 * Null until the first addChild and again after clearChildren; isLeaf treats null and empty
	 * the same.
	 */
	private List<Layer2> children;

	/**
	 * Set at the start of every load attempt, even one that fails, so getDataset never retries
	 * after a missing file or a failed load.
	 */
	private boolean loadAttempted;
	private boolean visible;
	private boolean editable;
	private boolean selectable;

	private LengthUnit units;
	private long scale;

	public ObjectProperties getAttributes() {
		return attributes;
	}

	public Object getAttribute(String name) {
		return attributes.getObject(name);
	}

	public String getAttributeText(String name) {
		return attributes.getString(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	private AudioDevice view;

	/** The view the layer is shown in; null when it is shown in none. */
	public AudioDevice getView() {
		return view;
	}

	/** Shows the layer in the view. */
	public void attachTo(AudioDevice view) {
		this.view = view;
		visible = true;
		// The layer is built only when a view is given; attaching null still marks it visible.
		if (view != null)
			build(view);
	}

	public void setUnits(LengthUnit length) {
		units = length;
	}

	public LengthUnit getUnits() {
		return units;
	}

	public double getUnitFactor() {
		return units.getFactor();
	}

	public long getScale() {
		return scale;
	}

	public void setScale(long scale) {
		this.scale = scale;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public Controller2 getSource() {
		return source;
	}

	/**
	 * Ancestor titles are joined with no separator, and a null title counts as empty. For a root
	 * titled A with a child titled B, the child's call with true gives AB. With false it gives
	 * only A, and a root called with false gives an empty string.
	 */
	public String getFullName(boolean check) {
		String ret = check ? (title != null ? title : "") : "";

		if (parent == null) {
			return ret;
		}
		return parent.getFullName(true) + (check ? "" + ret : "");
	}

	public Object evaluateAttribute(String name) {
		return Exporter.evaluate(name, this);
	}

	@Exported
	public String getTypeName() {
		return STRINGS[1];
	}

	public String getName2() {
		return name;
	}

	@Exported
	public String getTitle() {
		return title;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGroupName(String text) {
		groupName = text;
	}

	public void setParent(Layer2 parent) {
		// The flag is read before the parent changes. The group name copies the parent's name only
		// when the counter is nonzero, so the flag is 0; otherwise, or for a null parent, it is
		// empty.
		int flag = getBuildFlag();
		this.parent = parent;
		groupName = this.parent != null && flag == 0 ? this.parent.name : "";
	}

	public boolean isLeaf() {
		return children == null || children.size() <= 0;
	}

	public void configure(String label, String name, boolean repair) {
		// Listeners of the source are told of the change after the title and path are set. If
		// Counter is nonzero, this class's counter becomes flag plus one: a zero counter gives 67
		// + 1 = 68, and a nonzero one gives 1.
		int flag = getBuildFlag();
		title = label;
		filePath = name;
		FileDropEvent e = new FileDropEvent(this, null);
		for (BranchListener view : source.getListeners()) {
			view.handle(e);
		}
		if (Counter.getCounter() != 0) {
			setCounter(flag + 1);
		}
	}

	public Layer2(Controller2 source) {
		attributes = new ObjectProperties();
		visible = true;
		units = LengthUnit.METRE;
		scale = 1;
		editable = false;
		selectable = true;
		children = null;
		parent = null;
		this.source = source;
		// Counter is increased only while this class's own counter is zero.
		if (getCounter() == 0) {
			int group = Counter.getCounter();
			Counter.setCounter(++group);
		}
	}

	public void clearChildren() {
		children = null;
	}

	public void addChild(Layer2 group) {
		if (children == null) {
			children = new ArrayList<Layer2>();
		}
		children.add(group);

		// setParent runs after the child is added, so its group name follows the counter rule in
		// setParent.
		group.setParent(this);
	}

	public boolean hasName(String name) {
		if (this.name == null) {
			return false;
		}

		// A null argument matches only a layer whose name is empty.
		if (name == null) {
			return this.name.equals("");
		}

		return this.name.equals(name);
	}

	@Override
	public TreeNode export(boolean shouldWrap) {
		TreeNode group = new TreeNode();

		group.setItem(new ValueTransferable(this));

		// Children are exported without wrapping. A child that throws is logged and left out, and
		// the loop goes on, so only the top-level call with true runs count once over the whole
		// tree.
		if (children != null) {
			for (Layer2 child : children) {
				try {
					group.addChild(child.export(false));
				} catch (Exception e) {
					Log.LOGGER.error(STRINGS[2]);
					Log.LOGGER.error(Log.describe(e));
				}
			}
		}

		try {
			if (shouldWrap) {
				group.count();
			}
			return group;
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public boolean isReady() {
		boolean exists = false;

		String name = getFilePath();
		// Ready only when a path is set and the file exists on disk; the dataset itself is not
		// loaded here.
		if (name != null && new File(name).exists()) {
			exists = true;
		}

		return exists;
	}

	@Override
	public boolean acceptsChild(Exportable file) {
		return file instanceof Layer2;
	}

	@Override
	public boolean acceptsParent(Exportable file) {
		return file instanceof Document2;
	}

	public boolean hasDataset() {
		if (getDataset() != null) {
			return true;
		}
		return false;
	}

	public Archive getDataset() {
		if (dataset != null) {
			return dataset;
		}

		if (loadAttempted) {
			return null;
		}

		return loadDataset();
	}

	private Archive loadDataset() {
		// The counter as it stands on entry decides whether OBJ and RVM files get the case check
		// below.
		int count = getCounter();
		loadAttempted = true;

		if (filePath == null) {
			return null;
		}

		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}

		Settings options = AppContext4.getSettings();
		if (options == null) {
			return null;
		}

		Archive archive = ConfigProvider.createArchive("");
		Document2 doc = new Document2(null);
		doc.setArchive(archive);

		DocumentSession session = new DocumentSession(AppContext3.current(), file);
		session.setPaused(false);
		session.setActive(false);
		session.setOptionFlags(false, false, false);

		session.setLoaded(false);
		session.setTracked(false);
		session.setAutoSave(false);
		session.setLocked(false);
		session.setEditable(false);
		session.setStage(doc);
		session.setQuiet(false);
		session.setStrict(false);

		GroupSource format = (GroupSource) session.getFormat();

		Log.LOGGER.info(STRINGS[4] + title + STRINGS[3]);

		// MSZ files always get the case check, OBJ and RVM only while the counter is zero
		boolean fixCase = false;
		if (DataFormat.forFile(session.getFile()) != null) {
			switch (DataFormat.forFile(session.getFile())) {
			case MSZ:
				fixCase = true;
				break;
			case OBJ:
			case RVM:
				fixCase = count == 0;
				break;
			default:
				break;
			}
		}

		if (fixCase) {
			String name = session.getFile().getName();
			// Example: for Plant.msz the lowercase form differs from the name, so the session is
			// made visible; for plant.msz it is not.
			String nameProper = name.toLowerCase();
			session.setVisible(!nameProper.equals(name));
		}

		dataset = null;
		// On a LoadException the error is logged, dataset stays null and the method returns null.
		// Since loadAttempted is already set, the load is not retried.
		try {
			dataset = session.load();
		} catch (LoadException e) {
			Log.LOGGER.error(STRINGS[0]);
			Log.LOGGER.error(Log.describe(e));
		}

		if (dataset == null) {
			return null;
		}

		// Detaches the loaded archive from the temporary Document2 it was loaded into.
		dataset.setDocument((Document2) null);

		return dataset;
	}

	public Archive build(@NotNull AudioDevice context) {
		// Visibility is passed inverted, and the dataset argument is null when nothing could be
		// loaded.
		return context.build(getDataset(), !visible, getUnitFactor(), scale, editable, selectable);
	}

	public BoundingBox2 getBounds() {
		Archive dataset = getDataset();

		if (dataset == null) {
			return null;
		}

		BoundingBox2 bounds = dataset.getBoundingBox();
		if (!BoundingBox2.isValid(bounds)) {
			return null;
		}
		// For a hidden layer, both corners are flipped and a new box is built by including them,
		// so min and max are worked out again after the transform.
		if (!visible) {
			Matrix4Store matrix = MatrixUtil.combine(new Matrix4Store[] { Transforms.flipRotationCopy });
			PointD3 p = bounds.getMin();
			PointD3 q = bounds.getMax();
			matrix.transform(p);
			matrix.transform(q);

			bounds = new BoundingBox2();
			bounds.include(p);
			bounds.include(q);
		}

		return bounds;
	}

	// counter section

	private static int counter;

	/**
	 * Filled once in the static block; callers read it by index for log messages and the type
	 * name.
	 */
	private static final String[] STRINGS;

	public static void setCounter(int value) {
		counter = value;
	}

	public static int getCounter() {
		return counter;
	}

	/**
	 * Returns 67 when the counter is zero and 0 otherwise.
	 */
	public static int getBuildFlag() {
		int i = 0;
		if (getCounter() == 0) {
			i = 67;
		}
		return i;
	}

	static {
		// The counter starts nonzero, so getBuildFlag returns 0 until something sets the counter
		// to zero.
		setCounter(43);
		String[] texts = new String[5];
		java.util.Arrays.fill(texts, "");
		int count = unpack("", '&', 112, texts, 0);
		// Starts at the index the first call returned, so its segments follow on from the first
		// call's in the same array.
		unpack("", '\b', 23, texts, count);
		STRINGS = texts;
	}

	// Reads length-prefixed masked segments from data into texts, returns the next free index.
	private static int unpack(String data, int length, int key, String[] texts, int count) {
		if (data.isEmpty()) {
			return count;
		}
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index % 7)));
				index++;
			} while (index < chars.length);
			texts[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			// After the first segment, each length is read from the single character just before
			// its segment.
			length = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * Receives index modulo 7, so slots 0 to 5 have their own values and slot 6 falls to the
	 * default.
	 */
	private static int mask(int slot) {
		switch (slot) {
		case 0:
			return 110;
		case 1:
			return 7;
		case 2:
			return 8;
		case 3:
			return 84;
		case 4:
			return 84;
		case 5:
			return 36;
		default:
			return 6;
		}
	}

}
