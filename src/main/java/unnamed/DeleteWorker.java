/*
 * Runs a confirmation step in the background while a progress dialog is open and relays progress
 * to that dialog. On success it fires an after-delete event, then closes the dialog and returns 1,
 * or -1 on failure.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

class DeleteWorker extends BackgroundTask {
	final AppContext3 controller;
	private final Helpers progressDialog;
	private final BaseCalibration confirmer;
	
	private static final String PROGRESS_MESSAGE;

	// Decodes the progress message, each char XOR-ed with a fixed key
	static {
		char[] chars = "".toCharArray();
		int j = 0;
		// The do-while body reads chars[0] before any length check, so this guard is what keeps an
		// empty array from being indexed.
		if (chars.length > 0)
		do {
			int mask;
			switch (j % 7) {
				case 0:
					mask = 12;
					break;
				case 1:
					mask = 118;
					break;
				case 2:
					mask = 47;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 12;
					break;
				case 5:
					mask = 126;
					break;
				default:
					mask = 8;
					break;
			}
			// The key for char j is 61 XOR the mask chosen by j % 7, so chars 0 and 7 share one
			// key.
			chars[j] = (char) (chars[j] ^ (61 ^ mask));
			j++;
		} while (j < chars.length);
		PROGRESS_MESSAGE = new String(chars).intern();
	}
	
	DeleteWorker(AppContext3 controller, Helpers d, BaseCalibration confirmer) {
		this.controller = controller;
		this.progressDialog = d;
		this.confirmer = confirmer;
	}
	
	@Override
	public Integer doInBackground() {
		boolean result = false;
		try {
			controller.showDialog(progressDialog);
			super.doInBackground();
			result = confirmer.confirm(this);
			if (result) {
				accept(99f, PROGRESS_MESSAGE);
				controller.fireEvent(ActionType.AFTER_DELETE_NODE, confirmer);
			}
		} catch (Exception ex) {
			// Any exception from showing the dialog, the base work or the confirmation is reported
			// and becomes a false result, so the dialog below is still hidden and closed.
			getReporter().error(ex);
			result = false;
		}
		
		try {
			progressDialog.setVisible(false);
			controller.closeDialog(progressDialog);
			return (result == true ? 1 : -1);
		}  catch (Exception ex) {
			throw ex;
		}
	}
	
	@Override
	public void accept(@Nullable Float progress, @Nullable String message) {
		super.accept(progress, message);
		// Progress arrives in percent and the dialog takes a fraction, so 99 becomes 0.99. A null
		// argument leaves that part of the dialog unchanged, which allows message-only or
		// progress-only updates.
		if (progress!=null) progressDialog.setProgress(progress / 100);
		if (message!=null) progressDialog.setMessage(message);			
	}
	
}
