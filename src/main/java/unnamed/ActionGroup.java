/*
 * Holds an ordered list of menu entries and an enabled flag that starts false, and answers
 * questions about the Context3 value each entry returns from getTooltip(). Entries arrive through
 * the add methods, which skip null. The queries walk the list in insertion order to collect
 * distinct non-null values, find the first one, check that all share one reference, or compare
 * them with a caller's list.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class ActionGroup {
	public ActionGroup setEnabled(boolean flag) {
		enabled = flag;
		return this;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		return prefix + items;
	}

	public List<MenuEntry> getItems() {
		// Returns the backing list itself, so changes made by callers alter this group.
		return items;
	}

	@NotNull
	private final List<MenuEntry> items = new ArrayList<>();
	private static final String prefix;
	private boolean enabled = false;

	static {
		// Each char is XORed with 38 ^ mask, where index % 7 picks the mask, and the result is
		// interned once when the class loads.
		char[] chars = "".toCharArray();
		int index = 0;
		// strings of at most one char are decoded before the length check
		boolean checkLength = chars.length > 1;
		if (chars.length > 0)
		while (true) {
			if (checkLength && chars.length <= index) {
				break;
			}
			int mask;
			switch (index % 7) {
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 75;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 49;
					break;
			}
			chars[index] = (char) (chars[index] ^ (38 ^ mask));
			index++;
			checkLength = true;
		}
		prefix = new String(chars).intern();
	}

	public void addAction(@Nullable Context3 target, @Nullable LocalizedText label) {
		addActionWithIcon(target, label, null);
	}


	public MenuAction addActionWithIcon(@Nullable Context3 target, @Nullable LocalizedText label, @Nullable Icon icon) {
		// The target is attached through CheckableMenu.setContext before the item joins the list,
		// so the returned item already carries it.
		MenuAction item = new MenuAction(label, false, icon, null);
		((CheckableMenu) item).setContext(target);
		addItem(item);
		return item;
	}

	public boolean add(@Nullable MenuEntry item) {
		return addItem(item);
	}

	public boolean addItem(@Nullable MenuEntry item) {
		if (item == null) {
			return false;
		}
		items.add(item);
		return true;
	}

	/**
	 * Values are compared by reference. Null values are skipped only until a first non-null value
	 * is found; after that, a null value makes the result false. An empty list gives true.
	 */
	public boolean hasUniformType() {
		int[] arr = Probe.probe();
		Context3 first = null;
		for (MenuEntry item : items) {
			if (first == null) {
				first = item.getTooltip();
				continue;
			}
			if (first != item.getTooltip()) {
				return false;
			}
		}
		return true;
	}

	public void addItems(@NotNull List<MenuEntry> items) {
		this.items.addAll(items);
	}

	public boolean hasItems() {
		return !items.isEmpty();
	}

	public boolean sameEntries(@Nullable List<Node4> entries) {
		if (entries == null) {
			return false;
		}
		List<Context3> targets = this.getTargets();
		// Order is ignored, and only whether each entry is found in targets is checked, so entries
		// [A, A] match targets [A, B].
		if (entries.size() == targets.size() && targets.containsAll(entries)) {
			return true;
		}
		return false;
	}

	@Nullable
	private Object firstTarget() {
		int[] val = Probe.probe();
		for (MenuEntry item : items) {
			if (item.getTooltip() != null) {
				return item.getTooltip();
			}
		}
		return null;
	}

	@NotNull
	public List<Context3> getTargets() {
		int[] val = Probe.probe();
		List<Context3> targets = new ArrayList<>();
		for (MenuEntry item : items) {
			if (item.getTooltip() != null && !targets.contains(item.getTooltip())) {
				targets.add(item.getTooltip());
			}
		}
		return targets;
	}

}
