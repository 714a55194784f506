package unnamed;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;

class ExportAction extends AbstractAction {

    ExportAction(MainWindow mainwindow, String s, MainWindow mainwindow1) {
		super(s);
		window = mainwindow;
		parent = mainwindow1;
	}

	@Override
	public void actionPerformed(ActionEvent actionevent)
    {
        CustomFileChooser customfilechooser;
        customfilechooser = new CustomFileChooser();
        customfilechooser.setDialogTitle(LocalizedText.format(labels[3], new Object[0]));
        customfilechooser.setFileSelectionMode(0);
        customfilechooser.setAcceptAllFileFilterUsed(false);
        customfilechooser.addChoosableFileFilter(MainWindow.fileFilter6);
        customfilechooser.setFileFilter(MainWindow.fileFilter6);
        int result = customfilechooser.showDialog(parent, LocalizedText.format(labels[7], new Object[0]));
        if(result == 0)
        {
            String path = (new StringBuilder(String.valueOf(customfilechooser.getSelectedFile().getAbsolutePath()))).append(labels[1]).toString();
            try(FileOutputStream fileoutputstream = new FileOutputStream(path))
            {
                ProjectWriter projectwriter = new ProjectWriter(fileoutputstream);
                AlertButtonManager alertbuttonmanager = AlertButtonManager.getInstance();
                alertbuttonmanager.showAlert(alertbuttonmanager.createAlert(new Object[] {
                    labels[5]
                }));
                window.session.exportProject(projectwriter, labels[0], labels[4], null, false, null, null);
                Log.LOGGER.info(labels[6]);
                AlertButtonManager alertbuttonmanager1 = AlertButtonManager.getInstance();
                alertbuttonmanager1.showAlert(alertbuttonmanager1.createAlert(new Object[] {
                    labels[2]
                }));
            }
            catch(Exception exception)
            {
                Log.LOGGER.error((new StringBuilder(labels[8])).append(Log.describe(exception)).toString());
            }
            window.setVisible(true);
        }
    }

    static
    {
        // Decodes the packed label strings, read in two blocks with their own keys.
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0004';
        int pos = -1;
        int key = 47;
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
                    mask = 127;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 76;
                    break;
                case 3:
                    mask = 37;
                    break;
                case 4:
                    mask = 51;
                    break;
                case 5:
                    mask = 3;
                    break;
                default:
                    mask = 126;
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
                chunkLength = '\u001b';
                pos = -1;
                key = 24;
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
