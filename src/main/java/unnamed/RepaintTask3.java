/*
 * Runnable that asks the owner's info panel to refresh when run.
 */
package unnamed;

class RepaintTask3 implements Runnable {
	RepaintTask3(MainFrame4 mainFrame4) {
		this.owner = mainFrame4;
	}

	@Override
	public void run() {
		owner.infoPanel.refresh();
	}
	final MainFrame4 owner;
}
