package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;

/** Opens a file of records and shows them in a table to open the elements from. */
class ThirdToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	ThirdToolAction(MainWindow owner, String name, Window window) {
		super(owner, name, window);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		chooser.setFileFilter(MainWindow.fileFilter1);
		if (chooser.showOpenDialog(window) != javax.swing.JFileChooser.APPROVE_OPTION)
			return;
		try {
			ConfigStore data = new ConfigStore();
			data.loadXml(chooser.getSelectedFile().toURI().toURL());
			owner.showRecords(data);
		} catch (java.net.MalformedURLException | RuntimeException ex) {
			Log.LOGGER.error(chooser.getSelectedFile(), ex);
		}
	}
}
