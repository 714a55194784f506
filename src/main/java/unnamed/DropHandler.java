/*
 * Accepts file drags on a component and turns a drop into an array of files. While dragging, the
 * offered flavours are checked, by the binder when one is set; on entering, the component's border
 * is saved in the binder and replaced by the drag border. A drop, whether it succeeds or fails,
 * puts that border back. The data are read as a Java file list or, failing that, as text from a
 * reader flavour that ComponentBinder.readFiles parses. The files then go to the listener; with no
 * listener, the first path is written into the text component.
 */
package unnamed;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * Takes files dropped on a component. Bound by a {@link ComponentBinder}, it highlights the component
 * with a border while files are dragged over it and hands the dropped files to the binder's listener;
 * set as the drop target of a text field, it writes the path of the first dropped file into the field.
 */
class DropHandler extends DropTarget {

    private static final long serialVersionUID = 1L;

    private final transient ComponentBinder binder;
    private final transient PrintStream out;
    private final Component highlighted;
    private final Border dragBorder;
    private final transient FileDropListener listener;

    /** A drop target for a path field of the dialog. */
    DropHandler(ImageImportDialog dialog) {
        // Every part is null here, so drags are checked by flavour alone, no border is swapped,
        // and a drop writes the first path into the text field this target is set on.
        this(null, null, null, null, null);
    }

    DropHandler(ComponentBinder binder, PrintStream out, Component component, Border dragBorder, FileDropListener listener) {
        this.binder = binder;
        this.out = out;
        this.highlighted = component;
        this.dragBorder = dragBorder;
        this.listener = listener;
    }

    /**
     * Without a binder, a plain file list or any flavour that can be read as text counts as files;
     * the text is only parsed once the drop happens.
     */
    private boolean acceptsFiles(DropTargetDragEvent event) {
        if (binder != null) {
            return binder.hasFileFlavor(out, event);
        }
        for (DataFlavor flavor : event.getCurrentDataFlavors()) {
            if (flavor.equals(DataFlavor.javaFileListFlavor) || flavor.isRepresentationClassReader()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dragEnter(DropTargetDragEvent event) {
        if (!acceptsFiles(event)) {
            event.rejectDrag();
            return;
        }
        // The old border must be stored before the drag border replaces it, or restoreBorder would
        // put the drag border back.
        if (binder != null && dragBorder != null && highlighted instanceof JComponent) {
            JComponent component = (JComponent) highlighted;
            binder.border = component.getBorder();
            component.setBorder(dragBorder);
        }
        event.acceptDrag(DnDConstants.ACTION_COPY);
    }

    @Override
    public void dragOver(DropTargetDragEvent event) {
        // the drag was accepted or rejected on entering
    }

    /**
     * Called when the user changes the drop action during the drag, so the flavour check runs
     * again.
     */
    @Override
    public void dropActionChanged(DropTargetDragEvent event) {
        if (acceptsFiles(event)) {
            event.acceptDrag(DnDConstants.ACTION_COPY);
        } else {
            event.rejectDrag();
        }
    }

    @Override
    public void dragExit(DropTargetEvent event) {
        restoreBorder();
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        try {
            File[] files = readFiles(event);
            // A null result means neither a file list nor a reader flavour was offered, so nothing
            // is delivered.
            if (files == null) {
                ComponentBinder.log(out, "Dropped data is not a file list");
                event.rejectDrop();
                return;
            }
            deliver(files, event.getDropTargetContext().getComponent());
            // Success is reported only after the files were delivered; a failure in delivery skips
            // this line.
            event.getDropTargetContext().dropComplete(true);
        } catch (IOException | UnsupportedFlavorException e) {
            ComponentBinder.log(out, "Drop failed: " + e.getMessage());
            event.rejectDrop();
        } finally {
            // Runs on every path (success, rejection or exception), so the highlight never stays
            // after a drop.
            restoreBorder();
        }
    }

    /** The dropped files; null when the data are no list of files. */
    private File[] readFiles(DropTargetDropEvent event) throws IOException, UnsupportedFlavorException {
        Transferable data = event.getTransferable();
        if (data.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            // The drop must be accepted before getTransferData is called, which the drag-and-drop
            // API requires.
            event.acceptDrop(DnDConstants.ACTION_COPY);
            List<?> list = (List<?>) data.getTransferData(DataFlavor.javaFileListFlavor);
            return list.toArray(new File[0]);
        }
        for (DataFlavor flavor : data.getTransferDataFlavors()) {
            if (flavor.isRepresentationClassReader()) {
                event.acceptDrop(DnDConstants.ACTION_COPY);
                // The reader is closed by try-with-resources even when parsing throws.
                try (BufferedReader in = new BufferedReader(flavor.getReaderForText(data))) {
                    return ComponentBinder.readFiles(in, out);
                }
            }
        }
        return null;
    }

    /**
     * The listener gets every file, even an empty array; without one, only files[0] is used, and
     * an empty drop changes nothing.
     */
    private void deliver(File[] files, Component target) {
        if (listener != null) {
            listener.filesDropped(files);
        } else if (files.length > 0) {
            // When this target is attached to no component, the component of the drop context is
            // used instead.
            Component field = getComponent() != null ? getComponent() : target;
            if (field instanceof JTextComponent) {
                ((JTextComponent) field).setText(files[0].getPath());
            }
        }
    }

    private void restoreBorder() {
        if (binder != null && dragBorder != null && highlighted instanceof JComponent) {
            ((JComponent) highlighted).setBorder(binder.border);
        }
    }
}
