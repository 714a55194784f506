/*
 * Wraps one Approximable for the system clipboard, offering it both as the object itself under
 * ClipboardHelper's custom flavor and as text built by CopyMenus.formatEntry;
 * getTransferDataFlavors is the single flavor list that isDataFlavorSupported checks, and
 * getTransferData picks the form by flavor.
 */
package unnamed;

import app.math.Approximable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

class ClipboardTransferable implements Transferable
{
    private final Approximable content;
    
    ClipboardTransferable(Approximable content) {
        this.content = content;
    }
    
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { ClipboardHelper.dataFlavor, DataFlavor.stringFlavor };
    }
    
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return Arrays.stream(this.getTransferDataFlavors()).anyMatch(flavor::equals);
    }
    
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (DataFlavor.stringFlavor.equals(flavor)) {
            return CopyMenus.formatEntry(this.content);
        }
        if (ClipboardHelper.dataFlavor.equals(flavor)) {
            return this.content;
        }
        // Any flavor not in the list yields null here rather than an UnsupportedFlavorException.
        return null;
    }
}
