package unnamed;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

import javax.swing.AbstractAction;

class SaveListAction extends AbstractAction
{

    SaveListAction(MainWindow mainwindow, String s, MainWindow mainwindow1)
    {
        super(s);
        window = mainwindow;
        parent = mainwindow1;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        CustomFileChooser customfilechooser = new CustomFileChooser();
        customfilechooser.setDialogTitle(LocalizedText.format(labels[2], new Object[0]));
        customfilechooser.setFileSelectionMode(0);
        customfilechooser.setAcceptAllFileFilterUsed(false);
        customfilechooser.addChoosableFileFilter(MainWindow.fileFilter3);
        customfilechooser.addChoosableFileFilter(MainWindow.fileFilter4);
        customfilechooser.setFileFilter(MainWindow.fileFilter3);
        int result = customfilechooser.showDialog(parent, LocalizedText.format(labels[3], new Object[0]));
        if(result != 0)
            return;
        StringBuilder stringbuilder = new StringBuilder(String.valueOf(customfilechooser.getSelectedFile().getAbsolutePath()));
        String path;
        if(!customfilechooser.getFileFilter().getDescription().equals(labels[4]))
        {
            path = labels[1];
        } else
        {
            path = labels[0];
        }
        path = stringbuilder.append(path).toString();
        try(FileOutputStream fileoutputstream = new FileOutputStream(path))
        {
            DataOutputStream dataoutputstream = new DataOutputStream(fileoutputstream);
            FormUtils.writeHeader(dataoutputstream);
            Iterator iterator = window.session.getExportList().getRecords().iterator();
            while(iterator.hasNext())
            {
                ExportRecord exportrecord = (ExportRecord)iterator.next();
                exportrecord.writeTo(dataoutputstream);
            }
            dataoutputstream.flush();
            dataoutputstream.close();
            AlertButtonManager alertbuttonmanager = AlertButtonManager.getInstance();
            alertbuttonmanager.showAlert(alertbuttonmanager.createAlert(new Object[] {
                labels[5]
            }));
        }
        catch(Exception exception)
        {
            Log.LOGGER.error((new StringBuilder(labels[6])).append(Log.describe(exception)).toString());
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
        char chunkLength = '\u0003';
        int pos = -1;
        int key = 49;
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
                switch(index % 7)
                {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 124;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 72;
                    break;
                default:
                    mask = 108;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            if((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
            } else
            if(!lastBlock)
            {
                packed = "";
                packedLength = packed.length();
                chunkLength = '\u0017';
                pos = -1;
                key = 124;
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
