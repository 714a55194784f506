package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Lists the entries of the item combo boxes, kept up to date while it is shown. */
class ItemListDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final DefaultListModel<ComboItem> model = new DefaultListModel<>();

    ItemListDialog(CommandFrame owner, String title, boolean modal) {
        super(owner, title, modal);
        JList<ComboItem> list = new JList<>(model);
        list.setCellRenderer(new ItemListRenderer());
        JButton close = new JButton("OK");
        close.addActionListener(event -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(close);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(320, 400));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Filled once here; later changes show only when refresh is called.
        refresh();
    }

    /** Reads the entries again. */
    public void refresh() {
        // Clearing first keeps a second refresh from listing entries twice.
        model.clear();
        for (ComboItem item : AppContext4.getItems(true)) {
            model.addElement(item);
        }
    }

    /** Shows the dialog next to its owner; a modal dialog returns when it is closed. */
    public void showDialog() {
        // Packing before placing centres the dialog on its final size.
        pack();
        setLocationRelativeTo(getOwner());
        // For a modal dialog this blocks until the dialog closes.
        setVisible(true);
    }
}
