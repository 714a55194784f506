package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The button action of an interactive tool: starts the tool on what is selected now. */
public class ToolAction extends AbstractAction {

	private final Tool tool;

	public ToolAction(Tool tool, String name) {
		super(name);
		this.tool = tool;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes the tool's own current selection, so the tool starts on whatever is selected at
		// click time.
		AppContext4.current().select(tool, tool.getSelection());
	}
}
