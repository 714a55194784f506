package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A row of the launcher: the projects of the session to choose from, a button that makes
 * the chosen one the active project and a button that removes the row.
 */
public class ItemListPanel extends JPanel {

   private static final long serialVersionUID = 1L;

   private final JComboBox<String> projects = new JComboBox<>();

   public ItemListPanel(Session2 session) {
      super(new BorderLayout());
      if (session != null) {
         for (Project2 project : session.getProjects()) {
            projects.addItem(project.getName());
         }
      }
      JButton open = new JButton("\u25B6");
      open.setEnabled(session != null && projects.getItemCount() > 0);
      open.addActionListener(e -> {
         int index = projects.getSelectedIndex();
         if (session != null && index >= 0 && index < session.getProjects().size()) {
            session.setActiveProject(session.getProjects().get(index));
         }
      });
      JButton remove = new JButton("\u2212");
      remove.addActionListener(e -> {
         Container parent = getParent();
         if (parent != null) {
            parent.remove(this);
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
