/*
 * Box that keeps a Runnable and runs it on each execute() call, holding a reference to its
 * preferences dialog.
 */
package unnamed;

import javax.swing.Box;

final class RunnableBox extends Box {

	private static final long serialVersionUID = 1L;
	private final Runnable action;
	final PreferencesDialog owner;

	RunnableBox(final PreferencesDialog js,final int axis, final Runnable a){
		super(axis);
		
		this.owner = js;

		this.action = a;
	}
	
	public void execute(){
		this.action.run();
	}	
}
