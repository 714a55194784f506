package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.apache.logging.log4j.Logger;

public abstract class AbstractTreeBuilder {
	
	protected static boolean noCache;

	/** The settings the tree being built on this thread is drawn with, if any. */
	protected static final ThreadLocal<Object> HINT_VALUE = new ThreadLocal<>();
	
	@NotNull
	protected DocumentSession owner;
	
	public Settings getReport() {
		return getOwner().getRenderer();
	}
	
	public AppContext3 getOptions() {
		return getOwner().getLoader();
	}
	
	@NotNull
	public DocumentSession getOwner() {
		return owner;
	}
	
    protected int totalCount = 0;

    protected int processedCount = 0;

    public boolean hidden = false;

    public boolean closed = false;

    protected ColorPalette palette = null;

    /**
     * Progress listener for tracking the build process.
     */
    protected BiConsumer<Long, Long> progressListener = AbstractSceneLoader.NO_PROGRESS;

	public void setPalette(ColorPalette palette) {
		this.palette = palette;
	}

	public File getOutputFile() {
	    return getOwner().getFile();
	}

	public int getTotalCount() {
	    return totalCount;
	}

	public int getProcessedCount() {
	    return processedCount;
	}

	public StringListStore getConfig() {
	    return getOwner().getTree();
	}

	public ParserContext getSession() {
	    return getOwner().getLog();
	}

	public boolean isCancelled() {
	    return false;
	}

	protected void bindProgress(DocumentSession doc) {
	    BackgroundTask model = doc.getModel();
	    if (model != null) {
	    	setProgressListener((done, total) -> {
	            model.setProgress((int) (100.0F * done / total));
	        });
	    }
	}

	void setProgressListener(BiConsumer<Long, Long> listener) {
		Counter[] counters = SettingsRegistry.getCounters();
		if (listener != null) {
			this.progressListener = listener;
			if (counters != null) {
				return;
			}
		}
		this.progressListener = AbstractSceneLoader.NO_PROGRESS;
	}

	protected void logSummary() {
		String key = StringListStore.debugKey;
		String label = new LocalizedText(AbstractTreeBuilder.strings[20]).toString();
		logEntry(key, label + totalCount);
		String key1 = StringListStore.debugKey;
		String label1 = new LocalizedText(AbstractTreeBuilder.strings[21]).toString();
		logEntry(key1, label1 + (totalCount - processedCount));
		String key2 = StringListStore.debugKey;
		String label2 = new LocalizedText(AbstractTreeBuilder.strings[13]).toString();
		logEntry(key2, label2 + processedCount);
	}

	public AbstractTreeBuilder(DocumentSession owner) {
		this.owner = owner;
	}

	protected static Archive buildTree(Node3 node, Archive parent, StringListStore store, ConfigStore pathMap) {
		if (node == null) return null;
		ConfigStore attributes = node.getAttributes();
		int id = (int) attributes.get(strings[1]);
		Archive archive = new Archive(null);
		archive.setName(node.getName(), false);
		archive.setId((long) id);
		Color color = (Color) node.getAttributes().get(strings[5]);
		if (color != null) {
		    archive.setColor(color);
		}
		if (parent != null) {
		    parent.addChild(archive);
		}
		pathMap.set(node.getAttributes().get(strings[17]), archive);
		if (node.getChildren() != null) {
		    for (Object child : node.getChildren()) {
		       buildTree((Node3) child, archive, store, pathMap);
		    }
		}
		return archive;
	}

	protected static Document2 buildTreeNode(Node3 node, Camera tree, Document2 parent, Color color,
	        StringListStore store, ConfigStore pathMap, int[] ids, int tint) {
		Counter[] counters = SettingsRegistry.getCounters();
		if (node == null) return null;
		Archive archive = new Archive(null);
		archive.setName(node.getName(), false);
		int id = ids[0] + tint;
		archive.setId(id);
		ids[0] = id;
		if (color != null) {
			archive.setColor(color);
			if (counters == null) archive.setColor(ColorPalette.defaultColor);
		} else {
		  archive.setColor(ColorPalette.defaultColor);
		}

		Date date = new Date();
		int status = 0;
		archive.setStatus(status);
		archive.setCreated(date);
		archive.setModified(date, false);

		if (parent != null) {
			parent.getArchive().addChild(archive);
		}
		Document2 document = new Document2(tree);
		document.setArchive(archive);
		if (parent != null) {
			parent.addChild(document);
		}
		pathMap.setWithExtra(node, archive, document);
		if (node.getChildren() != null) {
			for (Object child : node.getChildren()) {
				buildTreeNode((Node3) child, tree, document, color, store,
						pathMap, ids, tint);
			}
		}
		return document;
	}

	public static Camera createTree(Node3 rootCluster, Color col, StringListStore trees, ConfigStore pathMap,
	                                int[] ids, int tint) {
	    Camera tree = new Camera(false, null);
	    if (rootCluster == null) return null;
	    buildTreeNode(rootCluster, tree, tree.getRootDocument(), col, trees, pathMap, ids, tint);
	    return tree;
	}

    public static void saveTree(Archive archive, String filename) throws IOException {
        Log.LOGGER.info(strings[3]);
        ArchiveWriter.write(archive, new File(filename));
    }

    public static void waitForEnter() {
        Console console = System.console();
        if (console != null) {
            console.format(strings[2]);
            console.readLine();
        }
    }

	public Archive generateTree(AppContext3 loader, Node3 root,
								Document2 document, Color color,
								boolean assignClusters, boolean importMeta, @NotNull ParserContext context,
								int[] counts, boolean clearBuffer, Option2 option
	){
		Counter[] counters = SettingsRegistry.getCounters();
		Logger logger = Log.LOGGER;
		logger.debug(strings[8]);
		Project2 project = Session2.findProject(document);
		ConfigStore pathMap = new ConfigStore();
		Archive archive = ArchiveLoader.buildArchiveTree(null,
				root,
				loader,
				document,
				color,
				assignClusters,
				importMeta,
				context,
				pathMap);
		if (assignClusters) {
			logger.debug(strings[4]);
			if (counters == null) logger.debug(strings[11]);
		} else {
			logger.debug(strings[11]);
		}
		ConfigStore<Integer, Integer> typeCounts = new ConfigStore<>();
		AtomicInteger nodeCount = new AtomicInteger(0);
		root.visit((treeNode) -> {
			Counter[] counters1 = SettingsRegistry.getCounters();
			List<Node4> items = treeNode.getItems();
			
			if (items == null)  return;
			Archive target;
			Document2 targetDocument;
			// without the cache flag, nodes go to the archive registered for their tree node
			if (!noCache) {
				target = (Archive) pathMap.get(treeNode);
				targetDocument = (Document2) pathMap.getExtra(treeNode);
				if (counters1 == null) {
					target = archive;
					targetDocument = target.getDocument();
				}
			} else {
				target = archive;
				targetDocument = target.getDocument();
			}
			for (Node4 item : items) {
				int count = nodeCount.incrementAndGet();
				if (assignClusters && project != null && project.getConfig() != null) {
					project.getConfig().addNode(item, targetDocument, option, importMeta, -1, null);
					if (counters1 == null) target.addNode(item);
				} else {
					target.addNode(item);
				}
				int typeId = item.getTypeId();
				int current = typeCounts.getInt(typeId, 0);
				typeCounts.set(typeId, current + 1);
				if (count % 5000 == 0) {
					logger.debug(count + strings[9]);
				}
			}
		});
		if (counts != null) {
			String key = StringListStore.debugKey;
			String label = new LocalizedText(strings[19]).toString();
			logEntry(key, label + strings[14] + counts[0]);
			for (int index = 1; index < counts.length; index++) {
				if (counts[index] > 0) {
					String key1 = StringListStore.debugKey;
					String label1 = new LocalizedText(strings[15]).toString();
					logEntry(key1, label1 + strings[12] + index + strings[16] + counts[index]);
				}
			}
		}
		String summaryKey = StringListStore.debugKey;
		String summaryLabel = new LocalizedText(strings[10]).toString();
		logEntry(summaryKey, summaryLabel + strings[7] + nodeCount.get());
		for (Map.Entry<Integer, Integer> entry : typeCounts.entries()) {
			int typeId = entry.getKey();
			int count = entry.getValue();
			String entryKey = StringListStore.debugKey;
			String entryLabel = new LocalizedText(strings[6]).toString();
			logEntry(entryKey, entryLabel + strings[0] + Node4.typeName(typeId) + strings[18] + count);
		}
		return archive;
	}

	public abstract Archive createRootNode();

	public void logEntry(String key, String entry) {
		getSession().log(key, entry);
	}

    private static final String[] strings;

    static {
        String[] decoded = new String[22];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int offset = -1;
        int key = 18;
        boolean secondPart = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            // every character is XOR-ed with the part's key and a rotating salt
            int pos = 0;
            do {
                int salt;
                switch (pos % 7) {
                    case 0:
                        salt = 15;
                        break;
                    case 1:
                        salt = 108;
                        break;
                    case 2:
                        salt = 66;
                        break;
                    case 3:
                        salt = 13;
                        break;
                    case 4:
                        salt = 48;
                        break;
                    case 5:
                        salt = 95;
                        break;
                    default:
                        salt = 103;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ salt));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u001a';
            offset = -1;
            key = 61;
            secondPart = true;
        }
        strings = decoded;
        noCache = false;
    }
}
