package unnamed;

import org.jetbrains.annotations.Nullable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jogamp.java3d.Texture;

import app.image.ImageSource;
import app.image.Listener;
import app.image.ResourceCache;
import app.image.TextureResource;
import lombok.SneakyThrows;
import unnamed.Coordinate2;

/**
 * A node of an image tree owned by a collection. A node has a name, a label, a
 * position, a set of attributes, an image and optionally a parent and children.
 */
public class DocumentNode implements Evaluator, ValueFunction, Exportable {

	private final static String defaultKey;
	private final static Listener<Texture> textureCache;

	/**
	 * The attributes of this image.
	 */
	private ObjectProperties attributes = new ObjectProperties();

	private String name;

	/**
	 * The label of this node.
	 */
	private String label = strings[13];

	private Coordinate2 position = new Coordinate2(.5, .5);

	/**
	 * The name of the parent node.
	 */
	private String parentName;

	/**
	 * The collection that owns this item.
	 */
	private MapLoader owner;

	/**
	 * The parent node or {@code null}.
	 */
	private DocumentNode parent;

	/**
	 * A list of children. It can be {@code null} if children does not exist.
	 */
	private List<DocumentNode> children = null;

	/**
	 * The texture of the image.
	 */
	private TextureResource view;

	/**
	 * The icon image used to display the icon.
	 */
	private BufferedImage image;

	public ObjectProperties getAttributes() {
		return attributes;
	}

	/**
	 * Queries an arbitrary named attribute.
	 * 
	 * @param key A key.
	 * @return An object being mapped to the key.
	 */
	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * Like {@link #getAttribute(String)} but returns object's string value.
	 * 
	 * @param key The key to query.
	 * @return The corresponding value as a string.
	 */
	public String getAttributeText(String key) {
		return attributes.getString(key);
	}

	/**
	 * Associates the specified data key with the given value.
	 * 
	 * @param key   A key.
	 * @param value A new value to associate.
	 */
	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	/**
	 * Returns the collection that owns this image.
	 * 
	 * @return The owner collection.
	 */
	public MapLoader getOwner() {
		return owner;
	}

	public Object evaluate(String key) {
		return Exporter.lookup(key, this);
	}

	public String getType() {
		return strings[12];
	}

	public String getName() {
		return name;
	}

	@Override
	public Object evaluate(String key, String... args) {
		String identifier = key;
		switch (key.hashCode()) {
		case 3355:
			if (!identifier.equals(strings[7]))
				break;
			return getName();
		case 3373707:
			if (!identifier.equals(strings[9]))
				break;
			return getLabel();
		default:
			break;
		}
		return null;
	}

	/**
	 * Returns a label associated with the node.
	 * 
	 * @return A label text.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Resolves the path of this node from the labels of its ancestors. A root
	 * node resolves to an empty path.
	 * 
	 * @return A non-null path.
	 */
	public Path resolvePath() {
		if (getParent() == null)
			return Paths.get("");
		return getParent().resolvePath().resolve(getParent().getLabel());
	}

	/**
	 * Returns the texture that is used to represent this object, loading it first
	 * if needed.
	 * 
	 * @return The texture of this node.
	 */
	public TextureResource getView() {
		if (!view.isLoaded())
			view.withListener(textureCache).load();
		return view;
	}

	public String getParentName() {
		return parentName;
	}

	public DocumentNode getParent() {
		return parent;
	}

	public List<DocumentNode> getChildren() {
		return children;
	}

	public Icon getIcon() {
		return image == null ? null : new ImageIcon(image);
	}

	/**
	 * Creates a new icon image taking an existing image and scaling it down if
	 * necessary. Currently supports downscaling only which means that the desired
	 * size must be smaller than the existing dimensions.
	 * 
	 * @param size An axis size to which the image is scaled.
	 * @return An icon of desired size or original icon if the requested size is
	 *         larger.
	 */
	public Icon getScaledIcon(int size) {
		if (image == null)
			return null;
		if (image.getHeight() <= size)
			return getIcon();
		return new ImageIcon(image.getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	/**
	 * Returns the position of the node.
	 * 
	 * @return A normalized coordinate vector.
	 */
	public Coordinate2 getPosition() {
		return position;
	}

	/**
	 * Sets a name for this image. The visible label can be changed separately from
	 * the file name.
	 * 
	 * @param text A file label being applied.
	 */
	public void setName(String text) {
		this.name = text;
	}

	/**
	 * Sets a name of parent object. The parent should be consistent with the one
	 * obtained via {@link #getParent()}.
	 * 
	 * @param name A base name of the parent object.
	 */
	public void setParentName(String name) {
		this.parentName = name;
	}

	public void setParent(DocumentNode parent) {
		String base = getBasePath();
		this.parent = parent;
		if (this.parent != null) {
			this.parentName = this.parent.name;
			if (base == null)
				return;
		}
		this.parentName = "";
	}

	public void setPosition(double x, double y) {
		this.position.x = CollectionUtils.clamp(x, 0.0, 1.0);
		this.position.y = CollectionUtils.clamp(y, 0.0, 1.0);
	}

	/**
	 * Checks if this node has one or several child nodes.
	 */
	public boolean hasChildren() {
		return CollectionUtils.hasItems((Collection) children);
	}

	/**
	 * Changes the name of this image without renaming its backing file.
	 * 
	 * @param name The name that should be applied.
	 * @param fire Forces the listeners to be notified.
	 */
	public void setLabel(String name, boolean fire) {
		this.label = name;
		if (!fire)
			return;
		Quad dispatch = null;
		QuadListener[] listeners;
		int length = (listeners = owner.getListeners()).length;
		for (int i = 0; i < length; ++i) {
			QuadListener listener = listeners[i];
			if (null == dispatch)
				dispatch = new Quad(this, null);
			listener.onRemoved(dispatch);
		}
	}

	/**
	 * Sets a new image to be displayed on the component. The image bundle acts as
	 * an icon too and is downscaled when necessary.
	 * 
	 * @param i          A bundle holding the displayed icon.
	 * @param notifyUser If {@code true} the listeners of the collection are
	 *                   notified that object's image has been changed.
	 */
	public void setImage(ImageSource i, boolean notifyUser) {
		this.image = i.toImage();
		if (view != null)
			view.removeListener(textureCache);
		view = ResourceCache.registry.toTexture(i).withListener(textureCache);
		view.request();
		if (!notifyUser)
			return;
		Quad dispatcher = null;
		QuadListener[] listeners;
		int length = (listeners = owner.getListeners()).length;
		for (int i2 = 0; i2 < length; ++i2) {
			QuadListener l = listeners[i2];
			if (null == dispatcher)
				dispatcher = new Quad(this, null);
			l.onChanged(dispatcher);
		}
	}

	/**
	 * Creates a new node owned by the given collection.
	 * 
	 * @param owner An owner collection.
	 */
	public DocumentNode(MapLoader owner) {
		this.owner = owner;
		if (Counter.getMode() != 0)
			DocumentNode.setBasePath("");
	}

	/**
	 * Adds a new children node for this image.
	 * 
	 * @param image The new child node to add.
	 */
	public void addChild(DocumentNode image) {
		if (this.children == null) {
			this.children = new ArrayList<>();
		}
		children.add(image);
		image.setParent(this);
	}

	/**
	 * Tests whether this object matches a path name. A node without a name matches
	 * only an empty path.
	 * 
	 * @param path A path to test against.
	 * @return If this node matches the path given in the parameter.
	 */
	public boolean matchesPath(String path) {
		if (CollectionUtils.isEmpty(name)) {
			return CollectionUtils.isEmpty(path);
		}
		return normalizePath(name).compareToIgnoreCase(normalizePath(path)) == 0;
	}

	/**
	 * Normalizes the file name of a given path.
	 * 
	 * @param path A raw path.
	 * @return A transformed name.
	 */
	private String normalizePath(String path) {
		File file = new File(path);
		if (!CollectionUtils.isEmpty(FileUtil.getExtension(file)))
			file = FileUtil.removeExtension(file);
		return FileUtil.normalizeName(file.getName()).toString();
	}

	/**
	 * Attempts to find a child node of this item by a relative path name. The
	 * algorithm makes use of a depth first search.
	 * 
	 * @param path A relative path from this object.
	 * @return The matching node or {@code null} if such does not exists.
	 */
	@Nullable
	public DocumentNode findChild(String path) {
		if (children == null)
			return null;
		if (children.isEmpty())
			return null;
		DocumentNode child = null;
		for (Iterator<DocumentNode> objects = children.iterator(); null == child && objects.hasNext();) {
			final DocumentNode next = objects.next();
			if (next.matchesPath(path)) {
				return next;
			} else {
				child = next.findChild(path);
			}
		}
		return child;
	}

	/**
	 * Creates a component panel used to edit the properties of an image. A panel
	 * provided by the exporter is returned if there is one.
	 * 
	 * @param store A store of parameters that are being set.
	 * @param pane  A parent board component.
	 * @return A created panel.
	 */
	public static JPanel buildPanel(ConfigStore store, BasePanel pane) {
		JPanel output = (JPanel) new Exporter(strings[8], pane).run(store);
		if (null != output)
			return output;
		// Otherwise build a default panel with a single text field.
		JPanel template = new JPanel();
		template.setLayout(new BoxLayout(template, BoxLayout.PAGE_AXIS));
		template.setOpaque(true);
		template.setPreferredSize(new Dimension(300, 100));
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(true);
		template.add(panel);
		String[] strings = DocumentNode.strings;
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(strings[10]),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		GridBagConstraints c = UiStyles.createGridConstraints(0, 0);
		panel.add(new JLabel(strings[11], SwingConstants.LEFT), c);
		c = UiStyles.createGridConstraints(1, 0);
		JTextField field = new JTextField(15);
		panel.add(field, c);
		store.set(strings[6], field);
		return template;
	}

	/**
	 * Configures this image by getting values from the dialog parameters.
	 * 
	 * @param store A parameters storage.
	 */
	public void bindDialog(ConfigStore store) {
		String base = getBasePath();
		ConfigStore nested = new ConfigStore();
		nested.set(strings[3], store);
		nested.set(strings[0], this);
		BasePanel pane = (BasePanel) store.get(strings[1]);
		Exporter cas = new Exporter(strings[2], pane);
		if (cas.prepare(pane, nested) != null) {
			cas.run(nested);
			return;
		}
		JTextField field = (JTextField) store.get(strings[6]);
		field.setText(getLabel());
		if (base != null) {
			int unnamed = Counter.getCount();
			Counter.setCount(++unnamed);
		}
	}

	/**
	 * Creates a new serializable structure to represent this image and its
	 * children.
	 * 
	 * @return A structure representing this instance.
	 */
	@Override
	@SneakyThrows
	public TreeNode serialize(boolean write) {
		TreeNode root = new TreeNode();
		root.setItem(new ValueTransferable(this));
		if (children != null) {
			for (Iterator<DocumentNode> objects = children.iterator(); objects.hasNext();) {
				final DocumentNode next = objects.next();
				try {
					root.addChild(next.serialize(false));
				} catch (final Exception ex) {
					// A child that fails is logged and skipped.
					Log.LOGGER.error(strings[5]);
					Log.LOGGER.error(Log.formatException(ex));
				}
			}
		}
		try {
			if (write)
				root.count();
		} catch (final Exception ex) {
			throw ex;
		}
		return root;
	}

	@Override
	public boolean acceptsChild(Exportable other) {
		return other instanceof DocumentNode;
	}

	@Override
	public boolean isSameItem(Exportable other) {
		return other instanceof DocumentNode;
	}

	private final static String[] strings;

	public static void setBasePath(String basePath) {
		DocumentNode.basePath = basePath;
	}

	public static String getBasePath() {
		return basePath;
	}

	private static String basePath;

	static {
		// Decodes the string table of this class from two packed parts.
		String[] decoded = new String[14];
		int count = 0;
		setBasePath(null);
		String packed = "";
		int packedLength = packed.length();
		int key = 59;
		boolean lastPart = false;
		char chunkLength = '\u0004';
		int pos = -1;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 91;
					break;
				case 1:
					mask = 69;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 6;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 107;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			key = 2;
			chunkLength = '\u000e';
			pos = -1;
		}
		strings = decoded;
		defaultKey = strings[4];
		textureCache = Listener.create();
	}

}
