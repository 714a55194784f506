/*
 * Defines the chooser contract and builds one of four wrappers: CollectionUtils.useSwingChooser()
 * picks a Swing CustomFileChooser or a native AWT FileDialog, each for files or for directories.
 * Callers call show, which blocks on a modal dialog, then read getFile or getPath. Each wrapper
 * clears its result at the start of show, so null means cancelled or nothing chosen. A non-null
 * FileUtil.getFlags() makes the Swing branches ignore the requested start directory.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public abstract class FileChooser
{

    public abstract void show();

    public abstract File getFile();

    /**
     * Gives the canonical form of the current result, or null when nothing was chosen or the path
     * cannot be resolved.
     */
    public String getPath()
    {
        return toCanonicalPath( getFile() );
    }

    /**
     * A null file and an IOException both map to null, so callers need only one null check.
     */
    private static String toCanonicalPath( final File file )
    {
        if ( file != null )
        {
            try
            {
                return file.getCanonicalPath();
            }
            catch ( final IOException e )
            {
                return null;
            }
        }
        return null;
    }

    /**
     * The save flag picks a save or load dialog in either branch. The description becomes the
     * title, and type labels the extension filter.
     */
    public static FileChooser createOpenChooser( final JDialog parent, final boolean save, final String directory, final String description, final String type, final String[] extensions )
    {
        final int[] flags = FileUtil.getFlags();
        if ( CollectionUtils.useSwingChooser() )
        {
            CustomFileChooser swingFileChooser = ( directory == null ) ? new CustomFileChooser() : new CustomFileChooser( new File( directory ) );
            // with flags set, the start directory is replaced by the default one
            if ( ( directory != null ) && ( flags != null ) )
            {
                swingFileChooser = new CustomFileChooser();
            }
            swingFileChooser.setDialogType( save ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG );
            swingFileChooser.setDialogTitle( description );
            // A null or empty list leaves the chooser unfiltered, since FileNameExtensionFilter
            // rejects an empty extension array.
            if ( ( extensions != null ) && ( extensions.length > 0 ) )
            {
                swingFileChooser.setFileFilter( new FileNameExtensionFilter( type, extensions ) );
            }
            return new SwingFileChooser( swingFileChooser, parent );
        }
        // AWT fallback, made application modal so that setVisible in AwtFileChooser.show blocks
        // until the user closes it.
        final FileDialog awtFileChooser = new FileDialog( parent, description, save ? FileDialog.SAVE : FileDialog.LOAD );
        awtFileChooser.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
        awtFileChooser.setModalExclusionType( Dialog.ModalExclusionType.NO_EXCLUDE );
        awtFileChooser.setAutoRequestFocus( true );
        awtFileChooser.setFocusable( true );
        // A null directory leaves the start location to the implementation's default.
        awtFileChooser.setDirectory( directory );
        if ( ( extensions != null ) && ( extensions.length > 0 ) )
        {
            awtFileChooser.setFilenameFilter( new ExtensionFilter4( extensions ) );
        }
        return new AwtFileChooser( awtFileChooser );
    }

    /**
     * Uses the same Swing-or-AWT branching as createOpenChooser, but always builds a load-style
     * dialog meant for picking a directory.
     */
    public static FileChooser createDirectoryChooser( final JDialog parent, final String directory, final String description )
    {
        final int[] flags = FileUtil.getFlags();
        if ( CollectionUtils.useSwingChooser() )
        {
            CustomFileChooser swingDirChooser = ( directory == null ) ? new CustomFileChooser() : new CustomFileChooser( new File( directory ) );
            // with flags set, the start directory is replaced by the default one
            if ( ( directory != null ) && ( flags != null ) )
            {
                swingDirChooser = new CustomFileChooser();
            }
            swingDirChooser.setDialogTitle( description );
            // Only directories can be selected, and the all-files filter is removed from the
            // filter list.
            swingDirChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
            swingDirChooser.setAcceptAllFileFilterUsed( false );
            return new SwingDirectoryChooser( swingDirChooser, parent );
        }
        final FileDialog awtDirChooser = new FileDialog( parent, description, FileDialog.LOAD );
        awtDirChooser.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
        awtDirChooser.setModalExclusionType( Dialog.ModalExclusionType.NO_EXCLUDE );
        awtDirChooser.setAutoRequestFocus( true );
        awtDirChooser.setFocusable( true );
        awtDirChooser.setDirectory( directory );
        // Every name is rejected so the dialog lists no files, and AwtDirectoryChooser works out a
        // directory from the path the dialog returns.
        awtDirChooser.setFilenameFilter( new RejectAllFilter() );
        return new AwtDirectoryChooser( awtDirChooser );
    }

    /**
     * Passed to setVisible by the AWT wrappers.
     */
    public static final boolean FLAG_TRUE = true;
    public static final boolean FLAG_FALSE = false;

}
