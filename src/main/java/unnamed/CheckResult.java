package unnamed;

import java.util.EventListener;
import java.util.Map;

/**
 * The result of one check of an imported file, as listed by the {@link ReportWriter}:
 * a check that passed is hidden from the report.
 * (Not the annotation {@code annotations.CheckResult}, which marks methods whose result must be used.)
 */
public interface CheckResult {

	/** The kind of check; the report groups results by it. */
	Category getCategory();

	/** Whether the check passed, so that it is left out of the report. */
	boolean isHidden();

	/** The listeners that failed, by name; empty when the check is not about listeners. */
	Map<String, EventListener> getListeners();

	/** The line (or position) of the checked element in its file. */
	int getIndex();

	/** The name of the checked element. */
	String getName();
}
