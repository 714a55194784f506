package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class FileDialogs {
    private static final Path storagePath;
    private static Counter[] tokens;
    private static final String[] strings;

    static {
        String[] decoded = new String[17];
        int count = 0;
        FileDialogs.setTokens(null);
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0002';
        int offset = -1;
        int key = 71;
        boolean lastBlock = false;
        // Decodes the string table; the second block uses another key.
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0010';
            offset = -1;
            key = 86;
            lastBlock = true;
        }
        strings = decoded;
        storagePath = Paths.get(strings[13]);
    }

    public static void showContent(Path path, AppContext2 settings) {
        new FileDialogs().showDialog(path, settings);
        if (Counter.getValue() == 0) {
            FileDialogs.setTokens(new Counter[5]);
        }
    }

    private void confirmExit(JDialog jDialog) {
        int n = JOptionPane.showOptionDialog(jDialog, LocalizedText.format(FileDialogs.strings[6], new Object[0]), LocalizedText.format(FileDialogs.strings[7], new Object[0]), 0, 3, null, null, null);
        if (n == 0) {
            System.exit(-2);
        }
    }

    private void recordDate(Date date, AppContext2 appContext2) {
        if (appContext2 == null) return;
        appContext2.setDocumentDate(AppContext.getDateFormat().format(date));
    }

    public static Path locateFile(AppContext2 settings) {
        Counter[] counterArray = FileDialogs.getTokens();
        File file = Environment.isDevelopmentMode() ? storagePath.toFile() : new File(String.valueOf(settings.getBaseDirectory()) + storagePath.toString());
        Log.LOGGER.info(String.valueOf(FileDialogs.strings[1]) + file.toString());
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            int index = 0;
            boolean checkIndex;
            if (counterArray != null) {
                Counter.setValue(Counter.getValue() + 1);
                checkIndex = false;
            } else {
                checkIndex = true;
            }
            while (!checkIndex || index < files.length) {
                File child = files[index];
                if (settings != null && child.getName().contains(AppContext2.getDocumentName())) {
                    return child.toPath();
                }
                index++;
                checkIndex = true;
            }
        }
        Log.LOGGER.error(String.valueOf(storagePath) + FileDialogs.strings[12]);
        Object[] objectArray = new String[]{FileDialogs.strings[0]};
        JOptionPane jOptionPane = new JOptionPane(LocalizedText.format(FileDialogs.strings[8], new Object[0]), -1, 0, null, objectArray, null);
        JDialog jDialog = jOptionPane.createDialog(LocalizedText.format(FileDialogs.strings[14], new Object[0]));
        jDialog.setModal(true);
        jDialog.setVisible(true);
        jDialog.setDefaultCloseOperation(3);
        return null;
    }

    private void showDialog(Path path, AppContext2 settings) {
        Counter[] counterArray = FileDialogs.getTokens();
        if (path == null) {
            Log.LOGGER.error(FileDialogs.strings[3]);
            return;
        }
        JTextPane jTextPane = new JTextPane();
        jTextPane.setContentType(FileDialogs.strings[16]);
        jTextPane.setFont(new Font(FileDialogs.strings[4], 0, 15));
        jTextPane.setEditable(false);
        jTextPane.setText(FileUtil.readText(path));
        JScrollPane jScrollPane = new JScrollPane(jTextPane);
        jScrollPane.setHorizontalScrollBarPolicy(31);
        jScrollPane.setPreferredSize(new Dimension(400, 300));
        String iconDir = FileDialogs.strings[15];
        AtomicBoolean accepted = new AtomicBoolean(false);
        JButton exitButton = new JButton(LocalizedText.format(FileDialogs.strings[9], new Object[0]));
        exitButton.setIcon(IconLoader.loadIconFromDir(iconDir, FileDialogs.strings[2], 16));
        JButton acceptButton = new JButton(LocalizedText.format(FileDialogs.strings[5], new Object[0]));
        acceptButton.setIcon(IconLoader.loadIconFromDir(iconDir, FileDialogs.strings[11], 16));
        JOptionPane jOptionPane = new JOptionPane(jScrollPane, 3, 2, null, new Object[]{acceptButton, exitButton}, null);
        JDialog jDialog = jOptionPane.createDialog(null, LocalizedText.format(FileDialogs.strings[10], new Object[0]));
        exitButton.addActionListener(event -> this.confirmExit(jDialog));
        acceptButton.addActionListener(event -> {
            Date date = AppContext.readDate(path);
            if (date != null) {
                this.recordDate(date, settings);
            }
            accepted.set(true);
            jDialog.setVisible(false);
        });
        jDialog.setAutoRequestFocus(false);
        // The dialog is shown again until the content has been accepted.
        boolean checkAccepted = counterArray == null;
        while (!checkAccepted || !accepted.get()) {
            checkAccepted = true;
            jDialog.setVisible(true);
            jDialog.toFront();
            jDialog.setPreferredSize(new Dimension(400, 400));
            if (jOptionPane.getValue() == null) {
                continue;
            }
        }
    }

    public static void setTokens(Counter[] counterArray) {
        tokens = counterArray;
    }

    public static Counter[] getTokens() {
        return tokens;
    }
}
