package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The button action of a batch task's progress panel: stops the task. */
public class BatchProgressAction extends AbstractAction {

	private final BackgroundTask task;

	public BatchProgressAction(BackgroundTask task, String name) {
		super(name);
		this.task = task;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		task.abort();
		// Disabled once the task is aborted, so it can't be aborted twice.
		setEnabled(false);
	}
}
