/*
 * Adapts a directory-only CustomFileChooser to FileChooser. show opens it over parent and keeps
 * the selection only on APPROVE_OPTION, otherwise null, and getFile returns that.
 */
package unnamed;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

class SwingDirectoryChooser extends FileChooser
{

    SwingDirectoryChooser( final CustomFileChooser chooser, final JDialog parent )
    {
        this.chooser = chooser;
        this.parent = parent;
    }

    File selectedFile = null;

    @Override
    public void show()
    {
        // Reset so that a cancel or error leaves null rather than an older choice.
        selectedFile = null;
        if ( chooser.showOpenDialog( parent ) == JFileChooser.APPROVE_OPTION )
        {
            selectedFile = chooser.getSelectedFile();
        }
    }

    @Override
    public File getFile()
    {
        return selectedFile;
    }

    private final CustomFileChooser chooser;
    private final JDialog parent;

}
