package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.SwingWorker;

/**
 * Reads the documents of an import one after the other, away from the event thread. Its progress
 * (percent and the name of the file being read) goes to the progress consumer on the event thread,
 * each file's outcome to the reporter; when all are read, the finish action runs.
 */
public class ImportWorker extends SwingWorker<Integer, ImportWorker.Step> {

	/** The progress after a file: percent done and the file's name. */
	static final class Step {
		final float percent;
		final String label;

		Step(float percent, String label) {
			this.percent = percent;
			this.label = label;
		}
	}

	private final List<DocumentSession> results = new ArrayList<>();
	private final Helpers progressDialog;
	private final BiConsumer<Float, String> progress;
	private final Runnable onFinished;
	private volatile ParserContext reporter;

	public ImportWorker(ParserContext reporter, Helpers progressDialog, BiConsumer<Float, String> progress,
			Runnable onFinished) {
		this.reporter = reporter;
		this.progressDialog = progressDialog;
		this.progress = progress;
		this.onFinished = onFinished;
	}

	/** The reporter that hears each file's outcome from now on. */
	public void attach(ParserContext reporter) {
		this.reporter = reporter;
	}

	public ParserContext getReporter() {
		return reporter;
	}

	/** The documents to read, in order; filled before the worker runs. */
	public List<DocumentSession> getResults() {
		return results;
	}

	@Override
	protected Integer doInBackground() {
		int read = 0;
		// With no documents the loop does not run, so there is no division by zero; only the final
		// 100 percent step is published.
		int total = results.size();
		for (int i = 0; i < total && !isCancelled(); i++) {
			DocumentSession session = results.get(i);
			String name = session.getFile() == null ? "" : session.getFile().getName();
			// Published before reading, so the label names the file being read while the percent
			// counts the files already finished.
			publish(new Step(100f * i / total, name));
			Archive archive = session.tryLoad();
			if (archive != null)
				read++;
			// Read once into a local, since attach may swap the reporter from another thread
			// during the step.
			ParserContext r = reporter;
			if (r != null) {
				if (archive == null)
					r.warn(name);
				// A reporter answering false cancels the worker. cancel(false) does not interrupt
				// the read, and the loop stops at its next check.
				if (!r.setProgress(100f * (i + 1) / total))
					cancel(false);
			}
		}
		publish(new Step(100f, ""));
		return read;
	}

	@Override
	protected void process(List<Step> steps) {
		// publish may pass several steps at once; only the latest is shown.
		Step last = steps.get(steps.size() - 1);
		// The progress consumer wins over the dialog. The dialog gets a fraction from 0 to 1.
		if (progress != null)
			progress.accept(last.percent, last.label);
		else if (progressDialog != null)
			progressDialog.setProgress(last.percent / 100f);
	}

	@Override
	protected void done() {
		// done runs on the event thread also after cancellation or a failure.
		if (onFinished != null)
			onFinished.run();
	}
}
