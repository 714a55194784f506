package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Runs all the tasks of a {@link TaskRunner} again, away from the event thread. */
class PrimaryAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final MainWindow3 owner;
	private final TaskRunner runner;

	PrimaryAction(MainWindow3 owner, String name, TaskRunner runner) {
		super(name);
		this.owner = owner;
		this.runner = runner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs away from the event thread, so the window stays responsive. Any Swing updates made
		// by runAll must go back to the event thread. Each click starts a separate thread.
		Thread worker = new Thread(runner::runAll, "run-tasks");
		// A daemon thread does not keep the program alive, so tasks still running are cut off at
		// exit.
		worker.setDaemon(true);
		worker.start();
	}
}
