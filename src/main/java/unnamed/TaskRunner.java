/*
 * Runs groups of background tasks one group at a time and caps how many tasks may be pending at
 * once. The constructors call initialize. It copies the task and name lists and gives each group
 * name its own ConfigStore, which holds that group's tasks and a matching list of started flags.
 * runFrom starts tasks in one group. Each completion, cancellation or reset comes back through the
 * CheckListener callbacks into runTask, which starts more tasks or moves on to the next group.
 * Each step is sent to DataListener subscribers as an event, and describe turns an event's data
 * back into text. A static enabled flag, shared by all instances, changes how many of the loops
 * iterate and which branches they take.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class TaskRunner implements CheckListener {
	/**
	 * The STATUS values are returned by runFrom and runTask, are sent as the code and reason of
	 * events, and are what describe switches on.
	 */
	public static final int STATUS_OK = 1, STATUS_OUT_OF_RANGE = 2, STATUS_EMPTY = 3, STATUS_TASK_ENDED = 4,
			STATUS_NO_NAME = 5, STATUS_NO_GROUP = 6, STATUS_OTHER = 7, STATUS_NEXT_EMPTY = 8,
			STATUS_NEXT_FAILED = 9, MODE_SINGLE = 1, MODE_DOUBLE = 2, MODE_TRIPLE = 3, MODE_QUAD = 4,
			PRIORITY_LOW = 1, PRIORITY_HIGH = 2;
	/**
	 * Assigned from strings[35] at the end of the static block, once the table has been filled.
	 */
	private static final String label;

	private List<BackgroundTask> tasks = new ArrayList<>();
	private List<String> names = new ArrayList<>();
	/**
	 * Kept parallel to names: limits.get(i) is the pending-task cap used while group i runs.
	 */
	private List<Integer> limits = new ArrayList<>();
	private double progress = 0;
	private final EventListenerList listeners = new EventListenerList();
	/**
	 * Index into names of the group being run. runFrom sets it, and runTask and every event read
	 * it.
	 */
	private int currentIndex = 0;
	/**
	 * Maps each group name to that group's own ConfigStore, which initialize fills with the task
	 * list under strings[13] and the started flags under strings[5].
	 */
	private ConfigStore store = new ConfigStore();
	/**
	 * Cap given to the fallback group when the caller supplies no limits.
	 */
	private static final int defaultLimit = 1;
	/**
	 * Static, so it is shared by every instance. The static block sets it to false, and the
	 * list-of-limits constructor may invert it.
	 */
	private static boolean enabled;

	/**
	 * Compares by reference, so registering the same listener instance twice leaves a single
	 * entry.
	 */
	public void addListener(final DataListener listener) {
		final DataListener[] found = listeners.getListeners(DataListener.class);
		// while enabled, the first pass skips the end check
		boolean skipCheck = isEnabled();
		for (int i = 0; skipCheck || i < found.length; i++) {
			skipCheck = false;
			if (found[i] == listener) {
				return;
			}
		}
		listeners.add(DataListener.class, listener);
	}

	public void removeListener(final DataListener listener) {
		listeners.remove(DataListener.class, listener);
	}

	/**
	 * Removes entries from a snapshot array taken before the loop, so changing the list while
	 * iterating does not skip any listener.
	 */
	public void clearListeners() {
		if (listeners == null) {
			return;
		}
		final DataListener[] list = listeners.getListeners(DataListener.class);
		boolean skipCheck = isEnabled();
		for (int i = 0; skipCheck || i < list.length; i++) {
			skipCheck = false;
			listeners.remove(DataListener.class, list[i]);
		}
	}

	public DataListener[] getListeners() {
		return listeners.getListeners(DataListener.class);
	}

	public List<BackgroundTask> getTasks() {
		return tasks;
	}

	/**
	 * Returns null for an unknown name. Otherwise it returns the group's stored list itself, not a
	 * copy, and that list is null if the group received no tasks.
	 */
	@SuppressWarnings("unchecked")
	public List<BackgroundTask> getTasksFor(final String name) {
		final ConfigStore group = (ConfigStore) store.get(name);
		if (group == null) {
			return null;
		}
		return (ArrayList<BackgroundTask>) group.get(strings[13]);
	}

	/**
	 * Gives every group the same cap pLimit, with one entry per name. When names is null or empty
	 * it adds a single entry, and initialize then supplies the fallback group name.
	 */
	public TaskRunner(final List<BackgroundTask> list, final List<String> names, final int pLimit) {
		final boolean enabled = isEnabled();
		List<Integer> l = new ArrayList<>();
		if (names == null || names.size() == 0) {
			l.add(pLimit);
			if (!enabled) {
				initialize(list, names, l);
				return;
			}
			Counter.set(Counter.get() + 1);
		}
		boolean skipCheck = enabled;
		for (int i = 0; skipCheck || i < names.size(); i++) {
			skipCheck = false;
			l.add(pLimit);
		}
		initialize(list, names, l);
	}

	/**
	 * Takes one cap per group, in the order of names. If Counter.peek() is zero after
	 * initialization, the shared enabled flag is inverted, which affects every instance.
	 */
	public TaskRunner(final List<BackgroundTask> list, final List<String> names, final List<Integer> limits) {
		initialize(list, names, limits);
		if (Counter.peek() == 0) {
			setEnabled(isDisabled());
		}
	}

	@SuppressWarnings("unchecked")
	private void initialize(final List<BackgroundTask> list, List<String> pNames, List<Integer> limits) {
		tasks = new ArrayList<>();
		tasks.addAll(list);
		final boolean enabled = isEnabled();
		names = new ArrayList<>();
		this.limits = new ArrayList<>();
		if (pNames != null) {
			names.addAll(pNames);
			this.limits.addAll(limits);
		}
		// With no names, one fallback group named strings[9] is created so every task still has a
		// group. Example: names null and limits [3] give names [strings[9]] and limits [3]. Names
		// null and limits empty give limits [1].
		if (names.size() == 0) {
			names.add(strings[9]);
			if (limits == null || limits.size() == 0) {
				this.limits.add(defaultLimit);
				if (enabled) {
					this.limits.add(limits.get(0));
				}
			} else {
				this.limits.add(limits.get(0));
			}
		}
		// Creates one empty group store for each name before any task is placed.
		store = new ConfigStore();
		boolean skipCheck = enabled;
		for (final Iterator<String> it = names.iterator(); skipCheck || it.hasNext();) {
			skipCheck = false;
			final String name = it.next();
			final ConfigStore group = new ConfigStore();
			store.set(name, group);
		}
		skipCheck = enabled;
		for (final Iterator<BackgroundTask> it = tasks.iterator(); skipCheck || it.hasNext();) {
			skipCheck = false;
			final BackgroundTask bt = it.next();
			String groupName = bt.getGroup();
			if (bt.getGroup() == null) {
				groupName = names.get(0);
			}
			final ConfigStore group = (ConfigStore) store.get(groupName);
			List<BackgroundTask> groupTasks = (ArrayList<BackgroundTask>) group.get(strings[13]);
			// Creates the group's task list only when its first task arrives, so a group with no
			// tasks keeps no list. Later code treats a missing list as empty.
			if (groupTasks == null) {
				groupTasks = new ArrayList<>();
				group.set(strings[13], groupTasks);
			}
			groupTasks.add(bt);
			// Links each task back to this runner.
			bt.setRunner(this);
		}
		skipCheck = enabled;
		// Gives each group that has tasks a flag list of the same length, all false. runFrom and
		// runTask set a flag by position once the matching task has been started.
		for (final Iterator<String> it = names.iterator(); skipCheck || it.hasNext();) {
			skipCheck = false;
			final String name = it.next();
			final ConfigStore group = (ConfigStore) store.get(name);
			final List<BackgroundTask> groupTasks = (ArrayList<BackgroundTask>) group.get(strings[13]);
			if (groupTasks == null) {
				continue;
			}
			List<Boolean> taskFlags = new ArrayList<>();
			boolean skipInner = enabled;
			for (final Iterator<BackgroundTask> taskIt = groupTasks.iterator(); skipInner || taskIt.hasNext();) {
				skipInner = false;
				final BackgroundTask bt = taskIt.next();
				taskFlags.add(false);
			}
			group.set(strings[5], taskFlags);
		}
	}

	/**
	 * Clears each collection before dropping it, so anyone holding the lists returned by getTasks
	 * or getNames sees them emptied too.
	 */
	public void dispose() {
		if (tasks != null) {
			tasks.clear();
			tasks = null;
		}
		if (names != null) {
			names.clear();
			names = null;
		}
		if (limits != null) {
			limits.clear();
			limits = null;
		}
		if (store != null) {
			store.clear();
			store = null;
		}
		clearListeners();
	}

	/**
	 * Returns null when names is empty. An index outside the list throws from List.get.
	 */
	public String getName(final int i) {
		String s = null;
		if (!CollectionUtils.isEmpty(names)) {
			s = names.get(i);
		}
		return s;
	}

	public List<String> getNames() {
		return names;
	}

	public int runAll() {
		return runFrom(0);
	}

	@SuppressWarnings("unchecked")
	public int runFrom(int groupIndex) {
		// An index at or past the end returns STATUS_OUT_OF_RANGE, which also ends the recursion
		// below.
		if ((CollectionUtils.isEmpty(names) && groupIndex > 0) || groupIndex >= names.size()) {
			return TaskRunner.STATUS_OUT_OF_RANGE;
		}
		currentIndex = groupIndex;
		final String name = getName(currentIndex);
		ConfigStore group = (ConfigStore) store.get(name);
		// A missing or empty group still fires an OK event before the next group is tried.
		if (group == null) {
			notifyListeners(STATUS_OK, STATUS_OK);
			return runFrom(groupIndex + 1);
		}
		List<BackgroundTask> tasks = (ArrayList<BackgroundTask>) group.get(strings[13]);
		int size = 0;
		if (tasks != null) {
			size = tasks.size();
		}
		if (size == 0) {
			notifyListeners(STATUS_OK, STATUS_OK);
			return runFrom(groupIndex + 1);
		}
		int pending = countPending(), allow = 1, limit = limits.get(currentIndex);
		if (pending < limit) {
			allow = limit - pending;
		}
		// Flags are set by position. Because the loop stops at the first done task, counter always
		// equals the index of the task being started.
		List<Boolean> states = (ArrayList<Boolean>) group.get(strings[5]);
		int counter = 0;
		boolean skipCheck = isEnabled();
		for (final Iterator<BackgroundTask> it = tasks.iterator(); skipCheck || it.hasNext();) {
			skipCheck = false;
			final BackgroundTask bt = it.next();
			// stops at the first finished task
			if (counter >= allow || bt.isDone()) {
				break;
			}
			states.set(counter, true);
			bt.execute();
			counter++;
		}
		notifyListeners(STATUS_OK, STATUS_OK);
		return TaskRunner.STATUS_OK;
	}

	@SuppressWarnings("unchecked")
	private int runTask(final BackgroundTask bt) {
		boolean enabled = isEnabled();
		String name = getName(currentIndex);
		if (name == null) {
			notifyListeners(TaskRunner.STATUS_OUT_OF_RANGE, TaskRunner.STATUS_NO_NAME);
			return TaskRunner.STATUS_NO_NAME;
		}
		ConfigStore group = (ConfigStore) store.get(name);
		if (group == null) {
			notifyListeners(TaskRunner.STATUS_OUT_OF_RANGE, TaskRunner.STATUS_NO_GROUP);
			return TaskRunner.STATUS_NO_GROUP;
		}
		List<BackgroundTask> tasks = (ArrayList<BackgroundTask>) group.get(strings[33]);
		if (bt != null) {
			int complete = 0;
			boolean skipCheck = enabled;
			for (final Iterator<BackgroundTask> it = tasks.iterator(); skipCheck || it.hasNext();) {
				skipCheck = false;
				final BackgroundTask t = it.next();
				if (t.isDone() || t.isCancelled()) {
					complete++;
				}
			}
			notifyListenersWithTask(TaskRunner.STATUS_OUT_OF_RANGE, TaskRunner.STATUS_TASK_ENDED, bt);
		}
		boolean complete = false;
		boolean checkLimit = true;
		// An empty current group ends the run with STATUS_EMPTY if it is the last group. Otherwise
		// it counts as complete and, unless enabled, skips the cap check.
		if (tasks == null || tasks.size() == 0) {
			if (currentIndex == names.size() - 1) {
				Log.LOGGER.error(strings[12]);
				notifyListeners(TaskRunner.STATUS_OUT_OF_RANGE, TaskRunner.STATUS_EMPTY);
				return TaskRunner.STATUS_EMPTY;
			}
			complete = true;
			checkLimit = enabled;
		}
		if (checkLimit) {
			int pending = countPending();
			int limit = limits.get(currentIndex);
			if (pending < limit) {
				List<Boolean> states = (ArrayList<Boolean>) group.get(strings[14]);
				int count = 0;
				boolean skipCheck = enabled;
				for (final Iterator<Boolean> it = states.iterator(); skipCheck || it.hasNext();) {
					skipCheck = false;
					if (!it.next()) {
						count++;
					}
				}
				boolean startMore = true;
				// A count of zero means every flag is set, so every task has been started. The
				// group is complete only if each task is done or cancelled.
				if (count == 0) {
					complete = true;
					skipCheck = enabled;
					for (final Iterator<BackgroundTask> it = tasks.iterator(); skipCheck || it.hasNext();) {
						skipCheck = false;
						final BackgroundTask bt2 = it.next();
						if (!bt2.isDone() && !bt2.isCancelled()) {
							complete = false;
						}
					}
					// only while enabled are further tasks started after the scan
					startMore = enabled;
				}
				if (startMore) {
					int allow = limit - pending;
					int started = 0;
					int index = 0;
					skipCheck = enabled;
					// index follows the position in tasks so the matching flag is set. Example:
					// allow 2 and tasks [started, new, new, new] start items 1 and 2 and set flags
					// 1 and 2.
					for (final Iterator<BackgroundTask> it = tasks.iterator(); skipCheck || it.hasNext();) {
						skipCheck = false;
						final BackgroundTask bt2 = it.next();
						if (!bt2.isStarted()) {
							bt2.execute();
							states.set(index, true);
							if (++started == allow) {
								break;
							}
						}
						index++;
					}
				}
			}
		}
		if (complete) {
			names.size();
			int result = TaskRunner.STATUS_OUT_OF_RANGE;
			// Maps the next group's result to this call's result. Any result without its own case,
			// including STATUS_OK, leaves STATUS_OUT_OF_RANGE.
			switch (runFrom(currentIndex + 1)) {
			case TaskRunner.STATUS_OUT_OF_RANGE:
				result = enabled ? TaskRunner.STATUS_NEXT_FAILED : TaskRunner.STATUS_EMPTY;
				break;
			case TaskRunner.STATUS_EMPTY:
				result = enabled ? TaskRunner.STATUS_NEXT_FAILED : TaskRunner.STATUS_NEXT_EMPTY;
				break;
			case TaskRunner.STATUS_TASK_ENDED:
				result = TaskRunner.STATUS_NEXT_FAILED;
				break;
			default:
				break;
			}
			notifyListeners(TaskRunner.STATUS_OUT_OF_RANGE, result);
			return result;
		}
		notifyListeners(TaskRunner.STATUS_OUT_OF_RANGE, STATUS_OK);
		return TaskRunner.STATUS_OK;
	}

	@SuppressWarnings("unchecked")
	public int countPending() {
		int count = 0, complete = 0, cancelled = 0;
		boolean disabled = isDisabled();
		boolean skipCheck = !disabled;
		for (final Iterator<String> it = names.iterator(); skipCheck || it.hasNext();) {
			skipCheck = false;
			final String name = it.next();
			final ConfigStore group = (ConfigStore) store.get(name);
			final List<BackgroundTask> tasks = (ArrayList<BackgroundTask>) group.get(strings[13]);
			if (tasks == null) {
				continue;
			}
			boolean skipInner = !disabled;
			for (final Iterator<BackgroundTask> taskIt = tasks.iterator(); skipInner || taskIt.hasNext();) {
				skipInner = false;
				final BackgroundTask bt = taskIt.next();
				if (bt.isStarted()) {
					count++;
					if (bt.isDone()) {
						complete++;
						if (disabled) {
							continue;
						}
					}
					if (bt.isCancelled()) {
						cancelled++;
					}
				}
			}
		}
		return count - complete - cancelled;
	}

	@SuppressWarnings("unchecked")
	public void fireEvent(final int code, final int reason, final BackgroundTask task, final int index,
			final double progress) {
		DataEvent2 de2 = null;
		for (final DataListener listener : getListeners()) {
			if (de2 == null) {
				final ConfigStore data = new ConfigStore();
				data.set(strings[36], this);
				data.set(strings[2], code);
				data.set(strings[17], reason);
				data.set(strings[3], currentIndex);
				data.set(strings[32], this.progress);
				if (task != null) {
					data.set(strings[18], task);
				}
				de2 = new DataEvent2(data, code, reason);
			}
			listener.onEvent(de2);
		}
	}

	public void notifyListeners(final int code, final int reason) {
		fireEvent(code, reason, null, currentIndex, progress);
	}

	public void notifyListenersWithTask(final int code, final int reason, final BackgroundTask task) {
		fireEvent(code, reason, task, currentIndex, progress);
	}

	@Override
	public void onAttach(final StoreHolder holder) {

	}

	@Override
	public void onBind(final StoreHolder holder) {

	}

	@Override
	public void onDetach(final StoreHolder holder) {

	}

	@Override
	public void onComplete(final StoreHolder holder) {
		BackgroundTask task = null;
		if (!CollectionUtils.isEmpty(tasks)) {
			final ConfigStore data = holder.getStore();
			task = (BackgroundTask) data.get(strings[19]);
			progress += (1.0 / tasks.size());
			if (task != null) {
				// Detaches the task from this runner before its position is looked up.
				task.clearRunner();
				final int index = tasks.indexOf(task);
				if (index == -1) {
					Log.LOGGER.error(
							strings[34] + task.getDescription() + strings[24]);
					return;
				}
			}
		}
		runTask(task);
	}

	@Override
	public void onCancel(final StoreHolder holder) {
		BackgroundTask task = null;
		if (!CollectionUtils.isEmpty(tasks)) {
			final ConfigStore data = holder.getStore();
			task = (BackgroundTask) data.get(strings[19]);
			if (task != null) {
				task.clearRunner();
			}
		}
		runTask(null);
	}

	@Override
	public void onPause(final StoreHolder holder) {

	}

	@Override
	public void onReset(final StoreHolder holder) {
		runTask(null);
	}

	/**
	 * Rebuilds a text from the event's data, which is read with its own keys and unboxed as ints.
	 * Code STATUS_OK gives the group name plus text for the reason. Code STATUS_OUT_OF_RANGE gives
	 * text by reason. Any other code gives an empty string.
	 */
	public static String describe(final DataEvent2 event) {
		if (event == null) {
			return "";
		}
		final ConfigStore data = event.getData();
		if (data == null) {
			return "";
		}
		final TaskRunner runner = (TaskRunner) data.get(strings[37]);
		final int eventCode = (int) data.get(strings[4]);
		final int reason = (int) data.get(strings[22]);
		final int index = (int) data.get(strings[16]);
		String s = "";
		switch (eventCode) {
		case TaskRunner.STATUS_OK:
			// Any exception from the name lookup, such as a bad index, is replaced by fallback
			// text.
			try {
				s = strings[10] + runner.getName(index) + strings[27];
			} catch (final Exception eIn) {
				s = strings[25];
			}
			// while enabled, each case falls through to the next one
			switch (reason) {
			case TaskRunner.STATUS_OK:
				s += strings[8];
				if (!enabled) {
					return s;
				}
			case TaskRunner.STATUS_OUT_OF_RANGE:
				s += strings[29];
				if (!enabled) {
					return s;
				}
			case TaskRunner.STATUS_EMPTY:
				s += strings[0];
				if (!enabled) {
					return s;
				}
			case TaskRunner.STATUS_TASK_ENDED:
				s += strings[31];
				break;
			default:
				break;
			}
			if (!enabled) {
				return s;
			}
			break;
		case TaskRunner.STATUS_OUT_OF_RANGE:
			break;
		default:
			return s;
		}
		s = strings[1];
		// while enabled, each case falls through to the next one
		switch (reason) {
		case TaskRunner.STATUS_OK:
			s += strings[11];
			if (!enabled) {
				return s;
			}
		case TaskRunner.STATUS_OUT_OF_RANGE:
			// Returns at once, with the group name appended, when the lookup succeeds.
			try {
				return s + strings[23] + runner.getName(index);
			} catch (final Exception eIn) {
				s += strings[26];
				if (!enabled) {
					return s;
				}
			}
		case TaskRunner.STATUS_EMPTY:
			s += strings[20];
			if (!enabled) {
				return s;
			}
		case TaskRunner.STATUS_TASK_ENDED:
			s += strings[30];
			if (!enabled) {
				return s;
			}
		case TaskRunner.STATUS_NO_NAME:
			s += strings[7];
			if (!enabled) {
				return s;
			}
		case TaskRunner.STATUS_NO_GROUP:
			s += strings[15];
			if (!enabled) {
				return s;
			}
		case TaskRunner.STATUS_OTHER:
			s += strings[28];
			if (!enabled) {
				return s;
			}
		case TaskRunner.STATUS_NEXT_EMPTY:
			s += strings[6];
			if (!enabled) {
				return s;
			}
		case TaskRunner.STATUS_NEXT_FAILED:
			s += strings[21];
			return s;
		default:
			return s;
		}
	}

	/**
	 * Changes behaviour for all instances at once, because the flag is static.
	 */
	public static void setEnabled(boolean enabled) {
		TaskRunner.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		return !isEnabled();
	}

	/**
	 * Key and message table used throughout the class. It is filled once by the static block,
	 * which also resets enabled to false and sets label.
	 */
	private static final String[] strings;

	static {
		// Each entry starts as an empty string. When a packed source has content, its chunks are
		// read in turn. Each char is XORed with key mixed with a value chosen by its position
		// modulo 7, and the char after a chunk gives the next chunk's length. The two sources are
		// read one after the other.
		final String[] decoded = new String[38];
		int index = 0;
		setEnabled(false);
		String packed = "";
		int length = "".length();
		int chunkSize = 21;
		int startIndex = -1;
		int key = 14;
		boolean lastPart = false;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			startIndex += 1;
			final char[] chars = packed.substring(startIndex, startIndex + chunkSize).toCharArray();
			int at = 0;
			do {
				final int slot = at % 7;
				chars[at] = (char) (chars[at] ^ (key ^ ((slot == 0) ? 43
						: ((slot == 1) ? 95
								: ((slot == 2) ? 88
										: ((slot == 3) ? 3
												: ((slot == 4) ? 43
														: ((slot == 5) ? 55 : 1))))))));
				at++;
			} while (at < chars.length);
			decoded[index++] = new String(chars).intern();
			startIndex += chunkSize;
			if (startIndex < length) {
				chunkSize = packed.charAt(startIndex);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second part is read in chunks starting at 12 with key 1
			packed = "";
			length = "".length();
			chunkSize = 12;
			startIndex = -1;
			key = 1;
			lastPart = true;
		}
		strings = decoded;
		label = strings[35];
	}
}
