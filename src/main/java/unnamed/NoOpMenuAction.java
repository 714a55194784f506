package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The action of a tool bar button that only stands for its tool (shows its icon and tip):
 * pressing it does nothing by itself.
 */
class NoOpMenuAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    final ToolBarDockable owner;

    NoOpMenuAction(ToolBarDockable owner, String name) {
        super(name);
        this.owner = owner;
    }

    /**
     * The action gives the button its name and icon; pressing must not do any work of its own.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // nothing to do: the button's tool works through the dockable's own listeners
    }
}
