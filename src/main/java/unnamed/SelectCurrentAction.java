/*
 * Action that cancels the tool, then has the shared context select the current node for that tool,
 * or null when the tool does not accept it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectCurrentAction extends AbstractAction{

	final Tool tool;

	SelectCurrentAction(Tool tool,final String keyDescription){
		super(keyDescription);

		this.tool = tool;
	}

	@Override
	public void actionPerformed(final ActionEvent e){
		this.tool.cancel();

		final AppContext4 context = AppContext4.getInstance();
		final Node4 current = context.getSelection();
		final Node4 node = this.tool.accepts(current)?current:null;
		
		context.select(this.tool, node);
	}
}
