/*
 * Runnable that builds a new BezierCurve and shows an ItemListDialog2 for it.
 */
package unnamed;

/**
 * Runner for dialog
 */

class MainLauncher implements Runnable {

	@Override
	public void run() {
		BezierCurve curve = new BezierCurve();

		ItemListDialog2 dlg = new ItemListDialog2(curve, null);
		dlg.setVisible(true);
	}
}
