/*
 * Action whose every activation calls trigger() on the audio device it was built with.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TriggerAction extends AbstractAction{
	
	final AudioDevice device;

	TriggerAction(AudioDevice kp,String keyDescription){
		super(keyDescription);

		this.device = kp;
	}

	@Override
	public void actionPerformed(final ActionEvent e){
		this.device.trigger();
	}
}
