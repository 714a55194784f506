package unnamed;

import java.util.Comparator;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * Puts the extension filters of a file dialog in alphabetical order of their descriptions.
 */
public final class FilterSorter {

	private FilterSorter() {
	}

	public static void sort(List<ExtensionFilter> filters) {
		// Sorts in place, ignoring case; the list must be modifiable and no description may be
		// null.
		filters.sort(Comparator.comparing(ExtensionFilter::getDescription, String.CASE_INSENSITIVE_ORDER));
	}
}
