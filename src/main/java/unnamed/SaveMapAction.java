/*
 * Saves the session's chart items to a file the user picks. The filter chosen in the dialog
 * decides which suffix is appended to the path. A map header built from the session's map info is
 * written first, then each chart item. Failures are logged, not thrown, and the window is shown
 * again unless the dialog returns a non-zero result. A static block builds the label table first.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

import javax.swing.AbstractAction;

class SaveMapAction extends AbstractAction
{

    SaveMapAction(MainWindow mainwindow, String s, MainWindow mainwindow1)
    {
        super(s);
        window = mainwindow;
        parent = mainwindow1;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        CustomFileChooser customfilechooser;
        customfilechooser = new CustomFileChooser();
        customfilechooser.setDialogTitle(LocalizedText.format(labels[5], new Object[0]));
        customfilechooser.setFileSelectionMode(0);
        customfilechooser.setAcceptAllFileFilterUsed(false);
        customfilechooser.addChoosableFileFilter(MainWindow.fileFilter3);
        customfilechooser.addChoosableFileFilter(MainWindow.fileFilter4);
        customfilechooser.setFileFilter(MainWindow.fileFilter3);
        int result = customfilechooser.showDialog(parent, LocalizedText.format(labels[4], new Object[0]));
        // Any result other than 0 ends the action here, so no file is created and the window is
        // not shown again.
        if(result != 0)
            return;
        StringBuilder stringbuilder = new StringBuilder(String.valueOf(customfilechooser.getSelectedFile().getAbsolutePath()));
        String extension;
        // The suffix follows the filter selected when the dialog closed, and it is appended even
        // if the typed name already ends in one.
        if(customfilechooser.getFileFilter().getDescription().equals(labels[1]))
            extension = labels[2];
        else
            extension = labels[3];
        String path = stringbuilder.append(extension).toString();
        try(FileOutputStream fileoutputstream = new FileOutputStream(path))
        {
            DataOutputStream dataoutputstream = new DataOutputStream(fileoutputstream);
            // The header comes before the items, and each ChartItem then writes its own record in
            // the map's iteration order, with no count or separator added here.
            FormUtils.writeMapHeader(dataoutputstream, window.session.getMapInfo());
            Iterator iterator = window.session.getChartItemMap().entrySet().iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
                String key = (String)entry.getKey();
                ChartItem chartitem = (ChartItem)entry.getValue();
                chartitem.writeTo(dataoutputstream);
                AlertButtonManager alertbuttonmanager = AlertButtonManager.getInstance();
                alertbuttonmanager.showAlert(alertbuttonmanager.createAlert(new Object[] {
                    labels[6]
                }));
            } while(true);
            dataoutputstream.flush();
            dataoutputstream.close();
        }
        catch(Exception exception)
        {
            // Open, write and flush errors all land here; the stream is still closed by the
            // try-with-resources, and the error is only logged.
            Log.LOGGER.error((new StringBuilder(labels[0])).append(Log.describe(exception)).toString());
        }
        window.setVisible(true);
    }

    static
    {
        // Decodes the packed label strings, read in two blocks with their own keys.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first block's opening chunk length and XOR key, used until the block switch below.
        char chunkLength = ':';
        int pos = -1;
        int key = 121;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while(true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles with period 7 over character positions and is combined with the
                // block key, so one character decodes differently by position and block.
                switch(index % 7)
                {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 106;
                    break;
                case 3:
                    mask = 81;
                    break;
                case 4:
                    mask = 57;
                    break;
                case 5:
                    mask = 31;
                    break;
                default:
                    mask = 11;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character just after each chunk holds the next chunk's length, which is why pos
            // is pre-incremented at the loop top to skip it.
            if((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
            } else
            if(!lastBlock)
            {
                // When the first block runs out, the second starts with its own length and key;
                // running out again ends the loop.
                packed = "";
                packedLength = packed.length();
                chunkLength = '"';
                pos = -1;
                key = 50;
                lastBlock = true;
            } else
            {
                break;
            }
        }
        labels = decoded;
    }

    final MainWindow window;
    private final MainWindow parent;
    private static final String labels[];
}
