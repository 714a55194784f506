/*
 * Adapts a CustomFileChooser for files to FileChooser. show opens it over parent and keeps the
 * selection only on APPROVE_OPTION, otherwise null, and getFile returns that.
 */
package unnamed;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

class SwingFileChooser extends FileChooser
{

    SwingFileChooser( final CustomFileChooser chooser, final JDialog parent )
    {
        this.chooser = chooser;
        this.parent = parent;
    }

    File selectedFile = null;

    @Override
    public void show()
    {
        // Cleared first so that cancelling never returns the previous pick.
        this.selectedFile = null;
        if ( chooser.showOpenDialog( parent ) == JFileChooser.APPROVE_OPTION )
        {
            this.selectedFile = chooser.getSelectedFile();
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
