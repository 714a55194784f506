package unnamed;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/** The menu bar of the main window; its file menu reloads the application. */
public class MainMenu extends JMenuBar {

    private static final long serialVersionUID = 1L;

    public MainMenu(String fileLabel, String reloadLabel) {
        JMenu file = new JMenu(fileLabel);
        JMenuItem reload = new JMenuItem(reloadLabel);
        // The listener is given this bar, the command "reload" and the menu item.
        reload.addActionListener(new MainMenuActionListener(this, null, "reload", reload));
        file.add(reload);
        add(file);
    }
}
