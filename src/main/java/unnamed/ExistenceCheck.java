package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance of this class represents the result of a check for existence of
 * a named element in a document.
 */
public class ExistenceCheck implements CheckResult {
	private Category kind = Category.RF_ALREADY_EXISTS_IN_DE;
	private int errorIndex = -1;
	private String name;
	private int line;
	private String detail = "";
	private boolean found;

	/**
	 * Checks if an element of <code>doc</code> is named <code>requiredName</code>
	 * and stores the result.
	 */
	public ExistenceCheck(String name, int index, String path, String requiredName, DialogDocument doc) {
		this.name = name;
		this.line = index;
		boolean[] flag = new boolean[1];
		flag[0] = false;
		doc.forEachDialog(s -> {
			// once found, don't check further
			if (flag[0])
				return;
			// check if the element's name matches the required value
			if (s.getName().equals(requiredName))
				flag[0] = true;
		});
		this.found = flag[0];
	}

	@Override
	public Category getCategory() {
		return kind;
	}

	@Override
	public boolean isHidden() {
		return !found;
	}

	@Override
	public Map<String, EventListener> getListeners() {
		// this check does not report listener errors
		return new HashMap<String, EventListener>();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getIndex() {
		return line;
	}
}
