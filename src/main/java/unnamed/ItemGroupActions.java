/*
 * Resolves the archive document that holds an item's group from the item's category and its
 * project config, queues deletion of a group through the app context, runs an export job whose
 * completion copies the item's dates, label and size onto the resulting group, and builds action
 * listeners that cycle an item through the subscriptions. Keys, log messages and reporter names
 * all come from the string table that the static initializer fills at class load. getStatus feeds
 * findGroup, and exportGroup hands its job result to markUpToDate.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

// Helpers to find the document of an item's group, delete or export a group,
// and build listeners that refresh an item in the subscriptions.
public class ItemGroupActions {

	public static final boolean ENABLED = true;

	/**
	 * Reads the entry stored under strings[8]. A non-String value goes through toString, and an
	 * absent value returns null.
	 */
	public static String getString(Document2 doc) {
		Object value = doc.get(strings[8]);
		return value == null ? null
		   : value instanceof String ? (String) value
		   : value.toString();
	}

	/**
	 * Returns NULL when the item or its owner is missing. Otherwise it passes the owner's category
	 * through, except that a Subscriptions item with a pending state reports ValidationProcess.
	 */
	@NotNull
	public static Category2 getStatus(@Nullable FileItem item) {
		if (item == null) return Category2.NULL;
		EntryOwner owner = item.getOwner();
		if (owner == null) return Category2.NULL;
		Category2 cat = owner.getCategory();
		// subscriptions are split by whether the item has a pending state
		if (cat == Category2.Subscriptions) return item.getState() == null
		   ? Category2.Subscriptions : Category2.ValidationProcess;
		return cat;
	}

	/**
	 * Returns null when there is no project or no config. Otherwise it converts the config's
	 * archive for the category into a document.
	 */
	@Nullable
	public static Document2 findGroup(@NotNull Category2 category,
	   @Nullable Project2 proj) {
		return proj != null && proj.getConfig() != null
		   ? proj.getConfig().archiveFor(category).toDocument() : null;
	}

	@Nullable
	public static Document2 findGroupFor(@NotNull FileItem item) {
		return findGroup(getStatus(item), item.getProject());
	}

	/**
	 * Posts a DELETE_ITEM_GROUP request rather than deleting directly. Unlike getStatus, the
	 * category comes only from the pending state. The method returns false at the first missing
	 * piece (item, config, archive, located match, document or app context), and true only once
	 * the request is posted.
	 */
	static boolean deleteGroup(FileItem trackedItem,
	   @NotNull Path localFile, boolean deleteFileToo) {
		if (trackedItem == null) return false;
		PendingState state = trackedItem != null ? trackedItem.getState() : null;
		ConfigProvider config = trackedItem.getProject() != null
		   ? trackedItem.getProject().getConfig() : null;

		if (config == null) return false;

		// Example: an item with a pending state searches the ValidationProcess archive, and one
		// without searches Subscriptions.
		Category2 cat = state == null ? Category2.Subscriptions : Category2.ValidationProcess;
		Archive archive = config.archiveFor(cat);
		if (archive == null) return false;

		Archive match = Archive.locate(archive, localFile);
		if (match == null) return false;
		Document2 doc = match == null ? null : match.toDocument();

		if (doc == null || AppContext3.getInstance() == null) return false;

		ConfigStore store = new ConfigStore();
		String[] m = strings;
		store.set(m[2], doc);
		store.set(m[4], Boolean.valueOf(true));
		store.set(m[9], Boolean.valueOf(deleteFileToo));
		AppContext3.getInstance().post(ActionType.DELETE_ITEM_GROUP, store);
		Log.LOGGER.error(m[7]);
		return true;
	}

	/**
	 * Returns the future at once. It completes after the ExportJob finishes, with true only if a
	 * group was produced. The reporter listener is cast to ParserContext and attached later on the
	 * Swing event thread.
	 */
	static CompletableFuture<Boolean> exportGroup(Document2 doc,
	   FileItem under, AppContext3 context) {
		AppContext3.getInstance().prepare();
		ReporterFactory reporterFactory = context.getReporterFactory();
		EntryListener reporterListener = reporterFactory.getListener(strings[1], (Integer) 0);
		final ParserContext parser = (ParserContext) reporterListener;
		SwingUtilities.invokeLater(() -> {
			reporterFactory.attach(parser);
		});

		DocumentSession session = new DocumentSession(context, under.getPath().toFile());
		session.setPaused(false);
		// The stamp is taken before the job runs. When it is null, the counter is bumped after
		// execute, for example from 4 to 5.
		String str = SubscriptionTable.stamp();
		session.setQuiet(false);
		session.setOptionFlags(false, false, false);
		session.setLoaded(false);
		session.setTracked(true);
		session.setAutoSave(false);
		session.setLocked(false);
		session.setEditable(true);
		session.setStage(doc);
		session.setQuiet(false);
		if (parser != null) session.setLog(parser);
		session.setStrict(false);
		Log.LOGGER.debug(strings[6]);

		ExportJob copyFile = new ExportJob(session);
		CompletableFuture<Boolean> future = new CompletableFuture<>();
		// Swaps the reporter listener for a fresh one and runs markUpToDate before completing the
		// future, so callers see the group already updated.
		copyFile.onDone(() -> {
			Log.LOGGER.debug(strings[0]);
			parser.setProgress(100f);
			EntryListener replacement = ReporterFactory.create(strings[3], null, null);
			reporterFactory.replace(reporterListener, replacement);
			reporterFactory.attach(replacement);
			Archive group = copyFile.getResult();
			markUpToDate(under, group);
			future.complete(group != null);
		});
		copyFile.execute();
		if (str == null) {
			final int c = Counter.current();
			Counter.update(c + 1);
		}
		return future;
	}

	/**
	 * Returns false without touching anything when there is no group. Otherwise it stores the
	 * item's path under strings[10] and copies the item's dates and label onto the group before
	 * refreshing it.
	 */
	private static boolean markUpToDate(@NotNull FileItem item, @Nullable Archive group) {
		if (group == null) return false;

		ObjectProperties props = group.getProperties();
		props.put(strings[10], (Object) item.getPath().toString());

		Date start = item.getStart(false);
		Date end = item.getEnd(false);
		group.setStart(start);
		group.setEnd(end, false);
		group.setValue(Property3.END_DATE, end.getTime(), false);
		group.setValue(Property3.LABEL, item.getLabel(), false);
		group.setValue(Property3.TIMESTAMP, group.getTimestamp(), true);
		group.record(ChangeKind.GROUP_MODIFIED_LIGHT, false, ChangeScope.globally);
		group.update(Archive::refresh);
		long size = group.getSize();
		// A group with exactly one child reports that child's size. For example, a child of 2048
		// gives the item 2048 whatever the group's own size is.
		if (group.childCount() == 1) size = group.getChild(0).getSize();
		item.setSize(size);

		// When the group needs a refresh and its owner differs from the item's owner, the group is
		// moved to the item's owner.
		if (ConfigProvider.needsRefresh(group)) {
			EntryOwner owner = group.getOwner();
			if (item.getOwner() != owner) {
				Log.LOGGER.error(strings[5]);
				group.setOwner(item.getOwner());
			}
		}
		item.setStatus(EntryStatus.UP_TO_DATE);
		return true;
	}

	static ActionListener createListener(FileItem item, AppContext3 context) {
		return createListenerWithCallback(item, context, null);
	}

	/**
	 * Each time the listener fires, it adds and then removes the item from the subscriptions, then
	 * runs the optional callback.
	 */
	static ActionListener createListenerWithCallback(FileItem item,
	   @NotNull AppContext3 context, Runnable callback) {
		return (event) -> {
			context.getSubscriptions().add(item);
			context.getSubscriptions().remove(item);
			if (callback != null) callback.run();
		};
	}

	private static final String[] strings;

	// decodes the scrambled string table: two blocks of length-prefixed chunks
	static {
		// The loop runs only on a non-empty block. Each chunk's length is read from the character
		// that follows the previous chunk.
		String[] decoded = new String[11];
		int count = 0;
		String block = "";
		int blockLength = "".length();
		char chunkLength = '<';
		int pos = -1;
		int key = 112;
		boolean secondBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (block.length() > 0)
		while (true) {
			pos++;
			char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 51; break;
					case 1: mask = 12; break;
					case 2: mask = 12; break;
					case 3: mask = 16; break;
					case 4: mask = 84; break;
					case 5: mask = 86; break;
					default: mask = 99; break;
				}
				// Each character is XORed with the block key combined with a mask chosen by its
				// position in a seven-step cycle.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < blockLength) {
				chunkLength = block.charAt(pos);
				continue;
			}
			// After the first block ends, the second block starts with its own key and initial
			// length, and the loop stops when that block runs out.
			if (secondBlock) break;
			secondBlock = true;
			block = "";
			blockLength = "".length();
			chunkLength = '\u0015';
			pos = -1;
			key = 85;
		}
		strings = decoded;
	}
}
