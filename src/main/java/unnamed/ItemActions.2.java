package unnamed;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

public class ItemActions
{
    private static final String[] labels;
    
    public static void showProperties(MainWindow window, DataItem item)
    {
        Document3 document = window.getSession();
        boolean enabled = true;
        if (document.findReferences(item, enabled, enabled).size() > 0)
        {
            JOptionPane pane = new JOptionPane();
            String[] texts = labels;
            String message = texts[8];
            String title = texts[0];
            JOptionPane.showMessageDialog(window, message, title, 1);
        }
        else
        {
            PropertiesDialog dialog = new PropertiesDialog(document, item);
            dialog.setVisible(enabled);
            dialog.pack();
        }
    }
    
    public static void showEditor(Document3 document, DataItem item)
    {
        EditorDialog dialog = new EditorDialog(document, item);
        boolean visible = true;
        dialog.setVisible(visible);
        dialog.pack();
    }
    
    public static void detach(Document3 document, DataItem item)
    {
        TreeOwner owner = document.getOwner(item);
        boolean enabled = true;
        document.open(owner, enabled);
    }
    
    public static void exportFile(MainWindow window, DataItem item)
    {
        ExportFileChooser chooser = new ExportFileChooser();
        String[] extensions = DataItem.getFileExtensions();
        String[] texts = labels;
        String titleKey = texts[9];
        String title = LocalizedText.format(titleKey, new Object[0]);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(0);
        boolean acceptAll = false;
        chooser.setAcceptAllFileFilterUsed(acceptAll);
        chooser.addChoosableFileFilter(MainWindow.fileFilter);
        chooser.setFileFilter(MainWindow.fileFilter);
        File file = new File(item.getName());
        File absoluteFile = file.getAbsoluteFile();
        chooser.setSelectedFile(absoluteFile);
        String approveKey = texts[5];
        String approveText = LocalizedText.format(approveKey, new Object[0]);
        int result = chooser.showDialog(window, approveText);
        if (result == 0)
        {
            String selectedPath = chooser.getSelectedFile().getAbsolutePath();
            String suffix = texts[2];
            String path = selectedPath + suffix;
            try (FileOutputStream stream = new FileOutputStream(path))
            {
                String format = texts[16];
                String encoding = texts[10];
                item.export(new ExportWriter(stream), format, encoding, null, false, null);
                System.out.println(texts[7]);
            }
            catch (Exception e)
            {
                StringBuilder message = new StringBuilder(texts[11]);
                Log.LOGGER.error(message.append(Log.getStackTrace(e)).toString());
            }
            chooser.setVisible(true);
        }
    }
    
    public static void deleteItem(MainWindow window, DataItem item)
    {
        Document3 document = window.getSession();
        boolean enabled = true;
        boolean disabled = false;
        String[] texts = labels;
        if (document.findReferences(item, enabled, disabled).size() > 0)
        {
            JOptionPane pane = new JOptionPane();
            String message = texts[15];
            String title = texts[4];
            JOptionPane.showMessageDialog(window, message, title, 1);
        }
        else
        {
            String question = texts[14];
            String title = texts[1];
            
            if (JOptionPane.showConfirmDialog(window, question, title, 0) == 0)
            {
                if (document.findReferences(item, disabled, disabled).size() > 0)
                {
                    StringBuilder message = new StringBuilder(texts[3]);
                    String name = item.getName();
                    int answer = JOptionPane.showConfirmDialog(window, message.append(name).append(texts[13]).append(texts[6]).toString(), texts[12], 0);
                    if (answer != 0) {
                        return;
                    }
                }
                document.remove(item);
            }
        }
    }
    static
    {
        // decodes the obfuscated string constants
        String[] strings = new String[17];
        int stringCount = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 11;
        int position = -1;
        int key = 16;
        boolean lastPart = false;

        while (true)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ (index % 7 == 0 ? 97 : (index % 7 == 1 ? 101 : (index % 7 == 2 ? 29 : (index % 7 == 3 ? 70 : (index % 7 == 4 ? 109 : (index % 7 == 5 ? 69 : 46))))))));
                index++;
            }
            while (index < length);

            strings[stringCount++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }

            if (lastPart)
            {
                labels = strings;
                break;
            }

            // the second packed string is decoded with another key
            packed = "";
            packedLength = "".length();
            chunkLength = 'Q';
            position = -1;
            key = 4;
            lastPart = true;
        }
    }
}
