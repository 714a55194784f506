package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a batch of jobs of a route plan: each job item takes the plan's parameters and then its own
 * options as attributes, is marked ready and records where its results go; the check type, when
 * given, is noted in the message list for each job.
 */
public class ItemBatchTask extends BackgroundTask {

	private final String checkType;
	private final List<Item> items;
	private final List<ConfigStore> options;
	private final String packagePath;
	private final ConfigStore params;
	private final StringListStore errors;

	public ItemBatchTask(ProgressPanel progressPanel, String checkType, List<Item> items, List<ConfigStore> options,
			String packagePath, ConfigStore params, StringListStore errors) {
		super(progressPanel);
		this.checkType = checkType;
		// Copies the lists, so the caller changing them later does not affect a running batch.
		this.items = new ArrayList<>(items);
		this.options = new ArrayList<>(options);
		this.packagePath = packagePath;
		this.params = params;
		this.errors = errors;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		int done = 0;
		// Cancelling stops the batch between jobs; the return value counts only the jobs finished.
		for (int i = 0; i < items.size() && !isCancelled(); i++) {
			Item job = items.get(i);
			apply(job, params);
			// Options are matched to jobs by index. Jobs past the end of the options list get only
			// the plan's parameters. Options are applied last, so they are set after the
			// parameters.
			apply(job, i < options.size() ? options.get(i) : null);
			if (packagePath != null)
				job.setAttribute("path", packagePath, null);
			job.setReady(true);
			if (checkType != null && errors != null)
				errors.add(StringListStore.debugKey, checkType + " " + job.getName());
			done++;
			// Percent done, e.g. 3 of 8 jobs gives 37. Inside the loop the list is never empty.
			setProgress(100 * done / items.size());
		}
		return done;
	}

	private static void apply(Item job, ConfigStore store) {
		// A null store adds nothing.
		if (store == null)
			return;
		for (Object key : store.keys())
			job.setAttribute(String.valueOf(key), store.get(key), null);
	}
}
