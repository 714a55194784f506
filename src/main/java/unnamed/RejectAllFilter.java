/*
 * Filename filter that rejects every entry, hiding all files in a dialog.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class RejectAllFilter implements FilenameFilter
{

    @Override
    public boolean accept( final File dir, final String name )
    {
        return false;
    }

}
