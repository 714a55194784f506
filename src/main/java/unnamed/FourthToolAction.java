/*
 * Draws the window's summary panel off screen at its current size and saves the picture as a PNG
 * file that the user picks.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

/** Saves a picture of the summary panel of the window to a PNG file. */
class FourthToolAction extends MainWindowAction {
	private static final long serialVersionUID = 1L;

	FourthToolAction(MainWindow owner, String name, Window window) {
		super(owner, name, window);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ViewState panel = owner.getSummaryPanel();
		// A panel with no width or height is skipped, because a zero-sized BufferedImage cannot be
		// created.
		if (panel == null || panel.getWidth() <= 0 || panel.getHeight() <= 0)
			return;
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("PNG", "png"));
		if (chooser.showSaveDialog(window) != javax.swing.JFileChooser.APPROVE_OPTION)
			return;
		java.io.File file = chooser.getSelectedFile();
		// A name the user gives without the extension gets it added, so "report" is saved as
		// "report.png".
		if (!file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".png"))
			file = new java.io.File(file.getPath() + ".png");
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setClip(0, 0, panel.getWidth(), panel.getHeight());
		// The Graphics2D is disposed in finally, so its resources are freed even when painting
		// throws.
		try {
			panel.paint(g);
		} finally {
			g.dispose();
		}
		try {
			ImageIO.write(image, "png", file);
		} catch (java.io.IOException ex) {
			// A failed write is only logged; the picture is then lost and the action ends.
			Log.LOGGER.error(file, ex);
		}
	}
}
