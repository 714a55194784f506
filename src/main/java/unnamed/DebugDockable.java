/*
 * Builds a dockable titled "Debug" whose read-only text area lists the project manager's current
 * project, its open, dirty and busy flags and its count of pending items.
 */
package unnamed;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import bibliothek.gui.dock.DefaultDockable;

/** The dockable that shows the state of the project manager, read anew whenever it is shown. */
public class DebugDockable extends DefaultDockable {

    public DebugDockable(final ProjectManager manager) {
        super("Debug");
        final JTextArea text = new JTextArea(8, 40);
        text.setEditable(false);
        // Hierarchy events come on hiding as well as showing; the isShowing test refreshes the
        // text only when it is visible.
        text.addHierarchyListener(e -> {
            if (text.isShowing()) {
                final Project current = manager.getCurrent();
                text.setText("current project: " + (current == null ? "none" : current.getTitle())
                        + "\nopen: " + manager.isOpen() + "\ndirty: " + manager.isDirty()
                        + "\nbusy: " + manager.isBusy() + "\npending: " + manager.getPendingItems().size());
            }
        });
        add(new JScrollPane(text));
    }
}
