package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The launcher's window content: a list of rows, each choosing a project of the session to
 * open; the button on top adds a row.
 */
public class LauncherPanel extends JPanel {

   private static final long serialVersionUID = 1L;

   /** The rows; new rows go on top. */
   final JPanel itemContainer = new JPanel(new GridBagLayout());
   private final Launcher owner;

   public LauncherPanel(Launcher owner) {
      super(new BorderLayout());
      this.owner = owner;
      JButton add = new JButton("+");
      add.addActionListener(new AddItemAction(this));
      JPanel top = new JPanel(new BorderLayout());
      top.add(add, BorderLayout.EAST);
      add(top, BorderLayout.NORTH);
      // a filler below the rows keeps them at the top
      GridBagConstraints filler = new GridBagConstraints();
      // REMAINDER makes the filler end its grid row, so it spans the full width.
      filler.gridwidth = GridBagConstraints.REMAINDER;
      // Only the filler takes the extra height, so the rows keep their preferred heights.
      filler.weighty = 1.0D;
      itemContainer.add(new JPanel(), filler);
      // The rows scroll once they outgrow the window.
      add(new JScrollPane(itemContainer), BorderLayout.CENTER);
   }

   public Launcher getOwner() {
      return owner;
   }
}
