/*
 * Watches directories, and single files through their parent directory, with one WatchService that
 * is polled every second on a single scheduled thread. A directory key goes into watchKeys and
 * reports every event. A file goes into watchEntries as its parent's key plus its own path, and
 * only events for that path are passed on. Each scan polls the directory keys first, then polls
 * each file key once and shares its events among the files using it. Every matching event reaches
 * the subclass through onEvent as the resolved child file.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.Watchable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Watches directories, and single files through their parent directory, for changes; polled on its own thread. */
public abstract class FileWatcher
{
	private final ThreadFactory threadFactory = this::createThread;

	@NotNull protected final ScheduledExecutorService executor;
	@NotNull protected final AppContext3 listener;

	@NotNull protected final List<WatchKey> watchKeys;
	@NotNull protected final List<WatchRegistration> watchEntries;

	@NotNull protected final WatchService watchService;

	private static final String[] strings;

	static
	{
		// encoded string pools: each chunk is XOR-decoded with the pool's key, the next chunk's length follows it
		String[] decoded = new String[4];
		int count = 0;
		String pool = "";
		int poolLength = "".length();
		char chunkLength = '-';
		int pos = -1;
		int key = 18;
		boolean lastPool = false;
		java.util.Arrays.fill(decoded, "");
		if (pool.length() > 0)
		while (true)
		{
			pos++;
			decoded[count++] = decode(pool.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < poolLength)
			{
				chunkLength = pool.charAt(pos);
				continue;
			}
			if (lastPool)
				break;

			pool = "";
			poolLength = "".length();
			chunkLength = '!';
			pos = -1;
			key = 57;
			lastPool = true;
		}
		strings = decoded;
	}

	/**
	 * XORs each char with key ^ mask, with the mask cycling through seven values by position.
	 */
	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		int i = 0;
		do
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 78;
					break;
				case 1:
					mask = 26;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 58;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 76;
					break;
				default:
					mask = 14;
					break;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
			i++;
		}
		while (i < chars.length);
		return new String(chars).intern();
	}

	protected abstract String getThreadName();
	protected final int getPeriod() { return 1; }

	public FileWatcher(@NotNull AppContext3 listener) throws IOException
	{
		this.executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
		this.listener = Objects.requireNonNull(listener);

		watchKeys = new ArrayList<>();
		watchEntries = new ArrayList<>();

		watchService = FileSystems.getDefault().newWatchService();

		// Starting the schedule here can make the executor build its thread, and so call the
		// abstract getThreadName, before a subclass constructor has run; that method must not rely
		// on subclass fields.
		executor.scheduleAtFixedRate(this::scan, getPeriod(), getPeriod(), TimeUnit.SECONDS);
	}

	protected NodeResult scan()
	{
		// Catching every exception matters: a task scheduled at a fixed rate that throws is never
		// run again.
		try { pollAll(); }
		catch (Exception ex)
		{
			Log.LOGGER.error(Log.describe(ex));
			return NodeResult.FAIL;
		}

		return NodeResult.SUCCESS;
	}

	protected void pollAll()
	{
		// iterate all directories with active file watchers
		for (WatchKey watchKey : watchKeys) processEvents(watchKey, null);

		// files watched in one directory share its key: its events are polled once and handed to each of them
		Map<WatchKey, WatchKey> polled = new HashMap<>();
		// computeIfAbsent wraps a key on its first use in a scan, so a second file in the same
		// directory reads the saved events instead of an already drained key.
		for (WatchRegistration entry : watchEntries)
			processEvents(polled.computeIfAbsent(entry.key(), PolledKey::new), entry.directory());
	}

	/** A key whose events were polled once, for each watched file that shares it. */
	private record PolledKey(WatchKey key, List<WatchEvent<?>> events) implements WatchKey
	{
		/**
		 * Drains the real key's events once at construction; later pollEvents calls return that
		 * same list.
		 */
		PolledKey(WatchKey key) { this(key, key.pollEvents()); }
		@Override public boolean isValid() { return key.isValid(); }
		@Override public List<WatchEvent<?>> pollEvents() { return events; }
		@Override public boolean reset() { return key.reset(); }
		@Override public void cancel() { key.cancel(); }
		@Override public Watchable watchable() { return key.watchable(); }
	}

	protected void processEvents(WatchKey watchKey, @Nullable Path dir)
	{
		for (WatchEvent<?> event : watchKey.pollEvents()) // loop all event records for this directory
		{
			Object context = event.context();
			// Events whose context is not a Path, such as OVERFLOW with its null context, are
			// skipped.
			if (!(context instanceof Path)) continue;

			Path parent = (Path) watchKey.watchable(); // this will return the path of the directory instead of the file!

			// Example: a key for directory dir and an event named a.txt give dir/a.txt, which for
			// a file entry must equal its registered path.
			Path child = parent.resolve((Path) context);
			// with a watched path given, only events for that path are handled
			if (dir == null || child.equals(dir))
				handleEvent(event, child);
		}
	}

	protected final void handleEvent(@NotNull WatchEvent<?> event, @NotNull Path child)
	{
		Log.LOGGER.debug(strings[1], child, event.kind());
		onEvent(child.toFile(), (WatchEvent.Kind<Path>) event.kind()/* kind can be overflow, create, modify, delete, etc. */);
	}

	protected NodeResult watchDirectory(@Nullable File directory)
	{
		WatchKey key = registerDirectory(directory);
		if (key == null) return NodeResult.FAIL;

		// Registering an already watched directory with the same WatchService returns its existing
		// key, so this check turns a repeat into SKIP.
		if (watchKeys.contains(key))
		{
			return NodeResult.SKIP;
		}

		watchKeys.add(key);
		return NodeResult.SUCCESS;
	}

	public WatchKey registerDirectory(@Nullable File directory)
	{
		if (directory == null) return null;

		// Null and non-directory inputs return null without logging; only a failed registration is
		// logged.
		if (!directory.isDirectory()) { return null; }

		WatchKey key = register2(directory);
		if (key == null)
		{
			Log.LOGGER.error(strings[0] + directory);
			return null;
		}
		return key;
	}

	public final NodeResult watchPath(@Nullable File path)
	{
		if (path == null) return NodeResult.FAIL;
		if (path.isDirectory()) return watchDirectory(path);

		// Anything that is not an existing directory, including a path that does not exist, is
		// treated as a file.
		return watchFileInParent(path);
	}

	protected NodeResult watchFileInParent(@NotNull File watchedFile)
	{
		Log.LOGGER.debug(strings[2], watchedFile);

		// A path with no parent, such as a bare file name, gives a null parent and so FAIL.
		WatchKey key = registerDirectory(watchedFile.getParentFile());
		if (key == null)
		{
			return NodeResult.FAIL;
		}

		WatchRegistration newEntry = new WatchRegistration(key, watchedFile.toPath());
		if (watchEntries.contains(newEntry)) return NodeResult.SKIP;

		watchEntries.add(newEntry);
		return NodeResult.SUCCESS;
	}

	public void unwatchAll()
	{
		// Cancels and forgets only the directory keys; file registrations in watchEntries stay
		// listed.
		for (WatchKey watchKey : watchKeys)
			cancelKey(watchKey);

		watchKeys.clear();
	}

	public boolean unwatch(@NotNull Path watchedDirectory)
	{
		for (WatchKey watchKey : watchKeys)
		{
			Watchable value;
			if (!((value = watchKey.watchable()) instanceof Path)) continue;
			// use equals here
			if (((Path) value).equals(watchedDirectory))
			{
				cancelKey(watchKey);
				// Removing inside the for-each works because the method returns at once, before
				// the iterator advances again.
				watchKeys.remove(watchKey);
				return true;
			}
		}
		return false;
	}

	@Nullable
	protected WatchKey register2(@NotNull File directory)
	{
		Path p = directory.toPath();
		// Only create, modify and delete events are requested, though OVERFLOW can still be
		// delivered.
		try { return p.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE); }
		catch (IOException ex)
		{
			Log.LOGGER.error(strings[3], directory);
			Log.LOGGER.error(ex.toString());
			return null;
		}
	}

	protected void cancelKey(@Nullable WatchKey watchKey)
	{
		if (watchKey != null)
			watchKey.cancel();
	}

	protected abstract NodeResult onEvent(@NotNull File file,  WatchEvent.Kind<Path> event);

	private Thread createThread(Runnable r)
	{
		Thread t = new Thread(r);
		t.setName(getThreadName());
		return t;
	}
}
