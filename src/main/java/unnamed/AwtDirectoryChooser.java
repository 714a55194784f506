package unnamed;

import java.awt.FileDialog;
import java.io.File;

class AwtDirectoryChooser extends FileChooser
{

    AwtDirectoryChooser( final FileDialog dialog )
    {
        this.dialog = dialog;
    }

    @Override
    public void show()
    {
        final int[] flags = FileUtil.getFlags();
        // a system property is set while the dialog is shown and changed again afterwards
        System.setProperty( encodedStrings[1], encodedStrings[0] );
        try
        {
            this.selectedFile = null;
            dialog.setVisible( FileChooser.FLAG_TRUE );
            dialog.toFront();
            final String name = dialog.getFile();
            final String path = dialog.getDirectory();
            if ( ( name != null ) && ( path != null ) )
            {
                final File file = new File( path, name );
                if ( file.isDirectory() )
                {
                    this.selectedFile = file;
                }
                else if ( file.isFile() )
                {
                    this.selectedFile = file.getParentFile();
                    if ( flags != null )
                    {
                        this.selectedFile = new File( path );
                    }
                }
            }
            else if ( path != null )
            {
                this.selectedFile = new File( path );
            }
        }
        catch ( final Throwable e )
        {
            System.setProperty( encodedStrings[2], encodedStrings[3] );
            throw e;
        }
        System.setProperty( encodedStrings[2], encodedStrings[4] );
    }

    File selectedFile = null;

    @Override
    public File getFile()
    {
        return selectedFile;
    }

    private final FileDialog dialog;

    private static final String[] encodedStrings;

    static
    {
        final String[] strings = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0004';
        int position = -1;
        int key = 93;
        boolean lastPart = false;
        java.util.Arrays.fill(strings, "");
        while ( true )
        {
            if (data.length() == 0) { encodedStrings = strings; break; }
            final char[] chars = data.substring( ++position, position + segmentLength ).toCharArray();
            int index = 0;
            do
            {
                final int mask;
                switch ( index % 7 )
                {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[index] = ( char )( chars[index] ^ ( key ^ mask ) );
                index++;
            }
            while ( index < chars.length );
            strings[count++] = new String( chars ).intern();
            if ( ( position += segmentLength ) < dataLength )
            {
                segmentLength = data.charAt( position );
                continue;
            }
            if ( lastPart )
            {
                encodedStrings = strings;
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u0005';
            position = -1;
            key = 11;
            lastPart = true;
        }
    }
}
