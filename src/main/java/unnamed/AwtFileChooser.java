/*
 * Wraps a modal AWT FileDialog: show blocks until the dialog closes, then records the chosen file,
 * which getFile returns until the next call to show.
 */
package unnamed;

import java.awt.FileDialog;
import java.io.File;

class AwtFileChooser extends FileChooser
{

    AwtFileChooser( final FileDialog dialog )
    {
        this.dialog = dialog;
    }

    @Override
    public void show()
    {
        // Cleared first so that a cancelled dialog gives null, not the previous choice.
        selectedFile = null;
        dialog.setVisible( FileChooser.FLAG_TRUE );
        dialog.toFront();
        final String name = dialog.getFile();
        final String path = dialog.getDirectory();
        // Both parts are needed to build a file.
        if ( ( name != null ) && ( path != null ) )
        {
            selectedFile = new File( path, name );
        }
    }

    File selectedFile = null;

    @Override
    public File getFile()
    {
        return selectedFile;
    }

    private final FileDialog dialog;

}
