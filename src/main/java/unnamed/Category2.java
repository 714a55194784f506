package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A category: of the groups of a project (subscriptions, files waiting for validation, imported
 * files, tag elements, files loaded on start), or of a schedule, where it stands for an element
 * and holds the activities filed under it.
 */
public class Category2 implements Evaluator, ElementHolder {

	/** No category. */
	public static final Category2 NULL = new Category2(0, "");
	public static final Category2 Subscriptions = new Category2(1, "Subscriptions");
	public static final Category2 ValidationProcess = new Category2(2, "ValidationProcess");
	public static final Category2 ImportedFiles = new Category2(3, "ImportedFiles");
	public static final Category2 TagElements = new Category2(4, "TagElements");
	public static final Category2 AutoloadFiles = new Category2(5, "AutoloadFiles");

	/**
	 * The categories forArchive searches, in this order. NULL is not among them.
	 */
	private static final Category2[] PROJECT_CATEGORIES = { Subscriptions, ValidationProcess, ImportedFiles,
			TagElements, AutoloadFiles };

	private final int code;
	private final String name;
	private final ArrayList<Object> items = new ArrayList<>();
	private final ArrayList<Activity> activities = new ArrayList<>();
	private Node4 element;

	/** A category of a schedule, without a code of its own. */
	public Category2() {
		// Code -1 keeps schedule categories apart from the project categories, which use 0 to 5.
		this(-1, "");
	}

	public Category2(int code, String name) {
		this.code = code;
		// A null name is stored as empty.
		this.name = Objects.toString(name, "");
	}

	/** The category the group is filed under in its project; {@link #NULL} when none. */
	public static Category2 forArchive(Archive archive) {
		ConfigProvider provider = archive != null ? archive.getConfigProvider() : null;
		if (provider != null)
			for (Category2 c : PROJECT_CATEGORIES)
				if (provider.findArchive(c) == archive)
					return c;
		return NULL;
	}

	/** The kinds of groups a project's category may stand for, by name; {@link Kind#NULL} for any other category. */
	public enum Kind {
		NULL, Subscriptions, ValidationProcess, ImportedFiles, TagElements, AutoloadFiles, trashBasket, ViewportObjects,
		DacElements, ConnectedImports, PlanningImports
	}

	/** The kind of group the category stands for (found by its name). */
	public Kind getKind() {
		// The name must match a kind exactly, case included. Anything else gives Kind.NULL.
		for (Kind kind : Kind.values())
			if (kind != Kind.NULL && kind.name().equals(name))
				return kind;
		return Kind.NULL;
	}

	/** The code the category is stored and compared with. */
	public int getCode() {
		return code;
	}

	public long getId() {
		// The id is the code.
		return code;
	}

	public String getName() {
		return name;
	}

	/** The name of the group (tree) the category's groups are kept in: the category's name. */
	public String getGroup() {
		return name;
	}

	/** The element of the schedule the category stands for. */
	public Node4 getElement() {
		return element;
	}

	public void setElement(Node4 element) {
		this.element = element;
	}

	/** What is filed under the category (events, entries). */
	public List<Object> getItems() {
		return items;
	}

	public ArrayList<Activity> getActivities() {
		return activities;
	}

	/** Files the activity under the category. */
	public void addItem(Activity activity, boolean notify) {
		// Null is ignored and an activity is filed at most once. It joins items only with notify,
		// so items can lack activities filed quietly.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
			if (notify)
				items.add(activity);
		}
	}

	public void removeItem(Activity activity, boolean notify) {
		// Removed from items only with notify, mirroring addItem.
		activities.remove(activity);
		if (notify)
			items.remove(activity);
	}

	/** The value of a field of the category for expressions: its name, code, group or element. */
	public Object getProperty(String name, String[] args) {
		// A null name gives null, as an unknown one does.
		switch (Objects.toString(name, "")) {
		case "name":
			return getName();
		case "code":
			return getCode();
		case "group":
			return getGroup();
		case "element":
			return element;
		default:
			return null;
		}
	}

	@Override
	public Object evaluate(String name, String... args) {
		return getProperty(name, args);
	}

	@Override
	public String toString() {
		return name;
	}
}
