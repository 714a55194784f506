package unnamed;

import org.jetbrains.annotations.Nullable;
import app.image.ImageRequest;
import app.image.ImageSource;
import app.image.Listener;
import app.image.ResourceCache;
import app.image.SourceKind;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class MapLoader {

	/** The root name. */
	public static String rootName;

	/** The decoded string table. */
	private static final String[] STRINGS;

	// Decodes the string table: length-prefixed chunks, each char XORed with a key and a rotating mask.
	static {
		String[] decoded = new String[21];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0019';
		int key = 120;
		boolean lastPart = false;
		int pos = -1;
		java.util.Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 33;
					break;
				case 1:
					mask = 84;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 114;
					break;
				case 4:
					mask = 86;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 74;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			length = "".length();
			chunkLength = '\u0003';
			key = 47;
			pos = -1;
			lastPart = true;
		}
		STRINGS = decoded;
		rootName = "";
	}

	/** The options. */
	private ObjectProperties options = new ObjectProperties();

	/**
	 * Gets the options.
	 *
	 * @return the options
	 */
	public ObjectProperties getOptions() {
		return options;
	}

	/** The listeners. */
	private final EventListenerList listeners = new EventListenerList();

	/** The source path. */
	private String sourcePath;

	/** The root. */
	private DocumentNode root;

	/** The parent. */
	private AppContext3 parent;

	/**
	 * Gets the root.
	 *
	 * @return the root
	 */
	public DocumentNode getRoot() {
		return root;
	}

	/**
	 * Gets the parent 2.
	 *
	 * @return the parent
	 */
	public AppContext3 getParent2() {
		return parent;
	}

	/**
	 * Gets the source path.
	 *
	 * @return the source path
	 */
	public String getSourcePath() {
		return sourcePath;
	}

	/**
	 * Adds the listener unless it is already registered.
	 *
	 * @param o
	 *            the listener
	 */
	public void addListener(QuadListener o) {
		for (QuadListener ql : listeners.getListeners(QuadListener.class))
			if (ql == o)
				return;
		listeners.add(QuadListener.class, o);
	}

	/**
	 * Removes the listener.
	 *
	 * @param o
	 *            the listener
	 */
	public void removeListener(QuadListener o) {
		listeners.remove(QuadListener.class, o);
	}

	/**
	 * Gets the listeners.
	 *
	 * @return the listeners
	 */
	public QuadListener[] getListeners() {
		return listeners.getListeners(QuadListener.class);
	}

	/**
	 * Instantiates a new map loader.
	 *
	 * @param parent
	 *            the parent
	 */
	public MapLoader(AppContext3 parent) {
		this.parent = parent;
		this.root = new DocumentNode(this);
	}

	/**
	 * Find node.
	 *
	 * @param name
	 *            the name.
	 * @return the document node.
	 */
	public @Nullable DocumentNode findNode(String name) {
		if (root.matchesPath(name))
			return root;
		return root.findChild(name);
	}

	/**
	 * Gets the outline.
	 *
	 * @return the outline
	 */
	public TreeNode getOutline() {
		return root.serialize(true);
	}

	/**
	 * Load points.
	 *
	 * @param filePath
	 *            the file path
	 * @param node
	 *            the node
	 */
	private void loadPoints(String filePath, DocumentNode node) {
		String line = "";
		try (BufferedReader bfl = new BufferedReader(new FileReader(filePath));) {
			while ((line = bfl.readLine()) != null) {
				String[] parts = line.split(" ");
				if (parts.length == 2) {
					node.setPosition(Defaults.parseDouble(parts[0].trim(), 0.5), Defaults.parseDouble(parts[1].trim(), 0.5));
				}
			}
			bfl.close();
		} catch (Exception ex) {
			Log.LOGGER.error(STRINGS[3] + Log.format(ex));
		}
	}

	/**
	 * Load.
	 *
	 * @param sourceStruct
	 *            the source struct
	 */
	public void load(Path sourceStruct) {
		try {
			File source = sourceStruct.toFile();

			if (!source.exists()) {
				DocumentNode childdot = null;

				childdot = new DocumentNode(this);

				childdot.setName(STRINGS[6]);
				childdot.setLabel(STRINGS[2], false);

				Log.LOGGER.debug(STRINGS[10] + sourceStruct.toString());

				Log.LOGGER.debug(STRINGS[18]);
				Path basePth = Paths.get(AppContext.getInstance().getWorkingPath()).resolve(ResourceLoader.getBasePath()).toAbsolutePath();
				Log.LOGGER.debug(STRINGS[9] + basePth);

				Path struct = basePth.resolve((STRINGS[6])).toAbsolutePath();
				Log.LOGGER.debug(STRINGS[7] + struct);

				Path textf = basePth.resolve((STRINGS[16])).toAbsolutePath();
				Log.LOGGER.debug(STRINGS[0] + textf);

				loadPoints(textf.toString(), childdot);
				root = new DocumentNode(this);
				root.addChild(childdot);
				rootName = findRootName(root);
			} else {
				Log.LOGGER.info(STRINGS[14] + source + STRINGS[8]);
				sourcePath = source.getAbsolutePath();

				List<String> sources = new ArrayList<>();
				List<DocumentNode> nodes = new ArrayList<>();
				DirectoryCollector collector = new DirectoryCollector(STRINGS[5]);
				Files.walkFileTree(sourceStruct, collector);
				for (String file : collector.files) {
					file = file.replace("", "");
					sources.add(file);
				}
				root = new DocumentNode(this);
				root.setLabel("", false);
				// default image
				final ImageRequest defaultRequest = ImageRequest.of(SourceKind.APP_PACKAGE, Paths.get(STRINGS[20]));
				final ImageSource defaultSource = ResourceCache.registry.getOrCreate(defaultRequest, Listener.forPath(STRINGS[20]));

				Map<String, DocumentNode> nodesMap = new HashMap<String, DocumentNode>();
				String last = "";
				String lastfull = "";
				String parent = "";
				String parent2 = "";
				for (String file : collector.files) {
					String extension = file.substring(file.lastIndexOf("") + 1).toUpperCase();
					if (!extension.equals(STRINGS[4]) && !extension.equals(STRINGS[1]))
						continue;
					String parentorig = null;
					Boolean fake = false;
					File of = new File(file);
					String name = of.getAbsolutePath().substring(sourcePath.length());
					if (name.startsWith(File.separator))
						name = name.substring(1);
					String filename = of.getName();
					ImageRequest request = ImageRequest.of(SourceKind.GENERIC, of.toPath());
					ImageSource fileSource = ResourceCache.registry.getOrCreate(request, null);
					parent2 = name.substring(0, name.lastIndexOf(filename));
					if (parent2.endsWith(File.separator))
						parent2 = parent2.substring(0, parent2.length() - 1);
					// the previous directory gets its own node once the files move on to another directory
					if (!parent2.equals("") && !last.equals("") && !parent2.equals(last) && !lastfull.equals(last)) {
						String pr = last;
						String prF = last;
						String prP = "";
						if (last.contains(File.separator)) {
							prF = last.substring(last.lastIndexOf(File.separator) + 1);
							prP = last.substring(0, last.lastIndexOf(File.separator));
						}
						DocumentNode dir = new DocumentNode(this);
						dir.setName(pr);
						dir.setLabel(prF, false);
						if (fileSource.isAvailable()) {
							dir.setImage(fileSource, false);
						} else {
							dir.setImage(defaultSource, false);
						}
						if (!prP.equals("")) {
							dir.setParentName(prP);
						}
						Path textFileP = of.toPath().getParent().resolve((filename.substring(0, filename.length() - 3)
								+ STRINGS[19]));
						if (textFileP.toFile().exists()) {
							loadPoints(textFileP.toString(), dir);
						}
						nodes.add(dir);
						nodesMap.put(dir.getName(), dir);
						lastfull = last;
					}
					parent = filename.substring(0, filename.lastIndexOf(""));
					parentorig = "";
					if (!parent2.equals("")) {
						parentorig = parent2;

						if (parent2.endsWith(parent)) {
							lastfull = parent2;
							parentorig = parent2.substring(0, parent2.lastIndexOf(parent));
							name = parent2;
							fake = true;
						}
					}

					DocumentNode leaf = new DocumentNode(this);
					leaf.setName(name);
					leaf.setLabel(parent, false);
					leaf.setImage(fileSource, false);
					if (!parentorig.equals("")) {
						leaf.setParentName(parentorig);
					}
					Path textFileP = of.toPath().getParent().resolve((filename.substring(0, filename.length() - 3)
							+ STRINGS[13]));
					if (textFileP.toFile().exists()) {
						loadPoints(textFileP.toString(), leaf);
					}
					nodes.add(leaf);
					nodesMap.put(leaf.getName(), leaf);
					last = parent2;
				}

				// node for the last directory, if it was not created inside the loop
				if (!parent2.equals("") && !last.equals("") && !lastfull.equals(last)) {
					String pr = last;
					String prF = last;
					String prP = "";
					if (last.contains(File.separator)) {
						prF = last.substring(last.lastIndexOf(File.separator) + 1);
						prP = last.substring(0, last.lastIndexOf(File.separator));
					}
					DocumentNode dir = new DocumentNode(this);
					dir.setName(pr);
					dir.setLabel(prF, false);
					dir.setImage(defaultSource, false);
					if (!prP.equals("")) {
						dir.setParentName(prP);
					}
					nodes.add(dir);
					nodesMap.put(dir.getName(), dir);
				}

				for (DocumentNode node : nodes) {
					if (node.getParentName() == null) {
						root.addChild(node);
						continue;
					}
					DocumentNode parenrDir = nodesMap.get(node.getParentName());
					if (parenrDir != null) {
						parenrDir.addChild(node);
					}
				}
				rootName = findRootName(root);
			}
		} catch (IOException e) {
			Log.LOGGER.error(STRINGS[15] + e.toString());
		}
	}

	/**
	 * Find root name.
	 *
	 * @param dot
	 *            the dot
	 * @return the string
	 */
	private String findRootName(DocumentNode dot) {
		String name = "";

		for (int i = 0; i < dot.getChildren().size(); i++) {
			String name0 = dot.getChildren().get(i).getName();
			String extension = name0.substring(name0.lastIndexOf("") + 1).toUpperCase();
			if (extension.equals(STRINGS[12]) || name0.substring(name0.lastIndexOf("") + 1).toUpperCase().equals(STRINGS[17])) {
				name = name0;
				break;
			}
		}
		if (name.equals("")) {
			for (int i = 0; i < dot.getChildren().size(); i++) {
				String name0 = dot.getChildren().get(i).getName();
				String extension = name0.substring(name0.lastIndexOf("") + 1).toUpperCase();
				if (!extension.equals(STRINGS[12]) && !name0.substring(name0.lastIndexOf("") + 1).toUpperCase().equals(STRINGS[17])) {
					return findRootName(dot.getChildren().get(i));
				}
			}
		}
		return name;
	}

}
