/*
 * Swing action labelled with the given description that delegates every activation to its host's
 * execute(), ignoring the event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CommandAction extends AbstractAction {

	final CommandHost host;

	CommandAction(CommandHost main,final String keyDescription){
		super(keyDescription);

		this.host = main;
	}

	@Override
	public void actionPerformed(final ActionEvent e){
		this.host.execute();	
	}
}
