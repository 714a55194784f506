package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The action of a progress panel's button: asks the task shown to stop. */
class ProgressHandler extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private final transient BackgroundTask task;

    ProgressHandler(BackgroundTask task, String name) {
        super(name);
        this.task = task;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A task that is already done is not aborted, but the button is disabled either way.
        if (!task.isDone())
            task.abort();
        setEnabled(false);
    }
}
