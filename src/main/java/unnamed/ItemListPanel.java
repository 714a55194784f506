package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A row of the launcher: the projects of the session (the program's when the launcher has no
 * context) to choose from, a button that opens the chosen one as the application does (the
 * workspace takes it, and the application's start, licence check first, opens its window), and a
 * button that removes the row.
 */
public class ItemListPanel extends JPanel {

   private static final long serialVersionUID = 1L;

   private final JComboBox<String> projects = new JComboBox<>();

   public ItemListPanel(Session2 context) {
      super(new BorderLayout());
      // Without a context, the program's session is used.
      Session2 session = context != null ? context : Session2.getInstance();
      for (Project2 project : session.getProjects()) {
         projects.addItem(project.getName());
      }
      JButton open = new JButton("\u25B6");
      // With no projects, the open button stays disabled.
      open.setEnabled(projects.getItemCount() > 0);
      open.addActionListener(e -> {
         int index = projects.getSelectedIndex();
         // The index is checked against the current project list, which may have changed since the
         // box was filled.
         if (index >= 0 && index < session.getProjects().size()) {
            // the application's start, its licence check first, which opens its window on the project
            AppLauncher app = new AppLauncher();
            AppContext3 ui = app.resolve(new String[0]);
            AppContext4.getInstance().setProject((Settings) session.getProjects().get(index));
            // The build runs on its own thread, off the event thread.
            new Thread(() -> app.build(ui, new String[0])).start();
         }
      });
      JButton remove = new JButton("\u2212");
      remove.addActionListener(e -> {
         // A row that has not been added has no parent, and the click then does nothing.
         Container parent = getParent();
         if (parent != null) {
            parent.remove(this);
            // Revalidate and repaint so the layout closes the gap left by the row.
            parent.revalidate();
            parent.repaint();
         }
      });
      JPanel buttons = new JPanel();
      buttons.add(open);
      buttons.add(remove);
      add(projects, BorderLayout.CENTER);
      add(buttons, BorderLayout.EAST);
   }
}
