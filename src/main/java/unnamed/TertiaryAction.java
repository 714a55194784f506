/*
 * Lets the user see a task runner's list as JSON text. toJson walks the runner's tasks in list
 * order and writes one object per line, using quote for the two text fields. actionPerformed
 * builds that text when the action fires and shows it in a read-only dialog, so the text reflects
 * the tasks at that moment.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows the tasks of a {@link TaskRunner} and their state as JSON text. */
class TertiaryAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final MainWindow3 owner;
	private final TaskRunner runner;

	TertiaryAction(MainWindow3 owner, String name, TaskRunner runner) {
		super(name);
		this.owner = owner;
		this.runner = runner;
	}

	/** The tasks of the runner as a JSON array: group, description, progress and whether done. */
	static String toJson(TaskRunner runner) {
		StringBuilder json = new StringBuilder("[\n");
		List<BackgroundTask> tasks = runner.getTasks();
		// A comma follows each object except the last. An empty list gives "[", a line break and
		// "]".
		for (int i = 0; i < tasks.size(); i++) {
			BackgroundTask task = tasks.get(i);
			json.append(String.format("  {\"group\": %s, \"description\": %s, \"progress\": %d, \"done\": %b}%s%n",
					quote(task.getGroup()), quote(task.getDescription()), task.getProgress(), task.isDone(),
					i + 1 < tasks.size() ? "," : ""));
		}
		return json.append(']').toString();
	}

	private static String quote(String text) {
		if (text == null)
			return "null";
		// Backslashes are escaped first, so the backslashes added for quotes and line breaks are
		// not doubled. For example, a"b becomes "a\"b".
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The area is 20 rows by 60 columns, and the scroll pane keeps long lists inside the
		// dialog.
		JTextArea area = new JTextArea(toJson(runner), 20, 60);
		area.setEditable(false);
		JOptionPane.showMessageDialog(null, new JScrollPane(area), String.valueOf(getValue(NAME)),
				JOptionPane.PLAIN_MESSAGE);
	}
}
