/*
 * Handles file drops for an ImageListDialog. A drop is refused when the dialog has no source node
 * or the data is not a file list; otherwise it is accepted as a copy. Each regular file that
 * passes the dialog's image filter is handed to the source's addImage, and the list is then
 * refreshed. A failure while reading or adding is logged and ends the drop as failed.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/**
 * Drop target of the {@link ImageListDialog}: image files dropped on the dialog are added to the images of
 * the node it shows.
 */
class nameIconLabel extends DropTarget {
   private static final long serialVersionUID = 1L;

   final ImageListDialog dialog;

   nameIconLabel(ImageListDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public synchronized void drop(DropTargetDropEvent event) {
      // Refusing here comes before any acceptDrop, so a rejected drop never reaches the transfer
      // data.
      if (dialog.source == null || !event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
         event.rejectDrop();
         return;
      }
      event.acceptDrop(DnDConstants.ACTION_COPY);
      try {
         List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
         for (Object o : files) {
            File file = (File) o;
            // Folders and files the filter turns down are skipped without a message, so a drop can
            // succeed while adding nothing.
            if (file.isFile() && ImageListDialog.imageFilter.accept(file))
               dialog.source.addImage(file.toPath(), false, true);
         }
         // The refresh gets the index of the last image after the additions: with three images in
         // the list it is 2.
         dialog.refreshList(dialog.source.getImagePaths().size() - 1);
         event.dropComplete(true);
      } catch (Exception e) {
         Log.LOGGER.error(Log.describe(e));
         event.dropComplete(false);
      }
   }
}
