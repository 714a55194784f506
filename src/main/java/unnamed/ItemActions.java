package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Used to perform utility actions to project items
 */
public class ItemActions {

        //<editor-fold defaultstate="collapsed" desc="FIELDS/CONSTANTS">
        private static final String[] strings;

        // decodes the string table
        static {
                String[] decoded = new String[4];
                int count = 0;
                String encoded = "";
                int encodedLength = "".length();
                char chunkLength = '\u0007';
                int offset = -1;
                java.util.Arrays.fill(decoded, "");
                outer:
                while (true) {
                        if (encoded.length() == 0) { strings = decoded; break; }
                        int key = 12;
                        offset++;
                        String chunk = encoded.substring(offset, offset + chunkLength);
                        int mode = -1;
                        while (true) {
                                int state = mode;
                                int stateCopy = mode;
                                char[] chars = chunk.toCharArray();
                                int charCount = chars.length;
                                int index = 0;
                                int limit = charCount;
                                char[] buffer = chars;
                                int keyCopy = key;
                                int pending;
                                if (charCount <= 1) {
                                        pending = 0;
                                } else {
                                        pending = 1;
                                }
                                while (true) {
                                        if (pending != 0) {
                                                int limitCopy = limit;
                                                char[] bufferCopy = buffer;
                                                int keyCopy2 = keyCopy;
                                                limit = limitCopy;
                                                if (limitCopy <= index) {
                                                        String value = new String(buffer).intern();
                                                        int limitCopy2 = limit;
                                                        switch (state) {
                                                                case 0:
                                                                        decoded[count++] = value;
                                                                        if ((offset += chunkLength) < encodedLength) {
                                                                                chunkLength = encoded.charAt(offset);
                                                                                break;
                                                                        }
                                                                        strings = decoded;
                                                                        break outer;
                                                                default:
                                                                        decoded[count++] = value;
                                                                        if ((offset += chunkLength) < encodedLength) {
                                                                                chunkLength = encoded.charAt(offset);
                                                                                continue outer;
                                                                        }
                                                                        encoded = "";
                                                                        encodedLength = ""
                                                                                .length();
                                                                        chunkLength = '\u0013';
                                                                        offset = -1;
                                                                        break;
                                                        }
                                                        key = 84;
                                                        offset++;
                                                        chunk = encoded.substring(offset, offset + chunkLength);
                                                        mode = 0;
                                                        break;
                                                }
                                                pending = 0;
                                                continue;
                                        }
                                        int keyValue = keyCopy;
                                        char[] target = buffer;
                                        int position = index;
                                        while (true) {
                                                char[] targetCopy = target;
                                                int targetIndex = position;
                                                int keyStep = keyValue;
                                                char current = target[position];
                                                int mask;
                                                switch (index % 7) {
                                                        case 0:
                                                                mask = 22;
                                                                break;
                                                        case 1:
                                                                mask = 30;
                                                                break;
                                                        case 2:
                                                                mask = 27;
                                                                break;
                                                        case 3:
                                                                mask = 43;
                                                                break;
                                                        case 4:
                                                                mask = 104;
                                                                break;
                                                        case 5:
                                                                mask = 115;
                                                                break;
                                                        default:
                                                                mask = 69;
                                                                break;
                                                }
                                                targetCopy[targetIndex] = (char) (current ^ (keyStep ^ mask));
                                                index++;
                                                if (keyCopy != 0) {
                                                        pending = 1;
                                                        break;
                                                }
                                                keyValue = keyCopy;
                                                target = buffer;
                                                position = keyCopy;
                                        }
                                }
                        }
                }
        }
        //</editor-fold>

        /**
         * Exports the geometry of the node and adds it as a new scene to the project of the current document.
         *
         * @param mark The node that is pasted into the new scene
         */
        public static void pasteItem(final Node4 mark) {
                Bundle geometry = mark.exportBundle(true, true, 0.003, 4096, 0.08, true, true);
                if (geometry == null) { return; }

                //current selection
                Document2 doc =
                        mark.getOwnerContext().select(true).getDocument();

                Scene2 scene = new Scene2(AppContext3.getInstance(), doc.getRootNode());
                scene.setGeometry(geometry.getGeometry());

                //creates a structural data item to store the new geometry
                Bundle data =
                        new Bundle(null);
                data.bounds = geometry.bounds;
                data.normals = geometry.normals;
                data.scale = geometry.scale;
                data.items = geometry.items;
                data.colors = geometry.colors;
                data.options = geometry.options;
                scene.attachBundle(data, true);
                scene.setSelectable(true);
                String sceneTag =
                        mark.getTitle() + strings[1];//Title of new scene depends on the copied node's title

                scene.setName(sceneTag, false);
                scene.setTimestamp(new Date());

                //adds the new scene to the project of the document or to a new project
                boolean active = true;
                Project2 prj = Session2.findProject(doc);
                if (prj == null) { prj = AppContext4.createProject(); }

                ConfigProvider tree = prj.getConfig();
                Camera camera = prj.getCamera();

                tree.addScene(scene, doc, new Option2(true, false, false), active, -1, null);

                //╔═════════════════════════════════════╗
                //║ LOG THE CHANGE
                //╚═════════════════════════════════════╝
                Log.LOGGER.debug(
                        strings[2] +
                                scene.getTitle());

                camera.fireChange(ChangeKind.ITEM_ADDED, doc, false, scene);
        }

        /**
         * Merges the geometry of all nodes of the structure into a new scene of the current document.
         *
         * @param structure The structure whose nodes are merged
         */
        public static void mergeStructure(final Archive structure, boolean withPoints) {
                if (structure == null) { return; }


                //makes structure
                StringListStore tps = new StringListStore();
                Bundle data = new Bundle(tps);

                //merges the geometry of all nodes
                structure.forEachNode(node -> {
                        Bundle tmp = node.exportBundle(false, false, 0.000, 0, 0.000, false, false);
                        if (tmp != null) {
                                try {
                                        data.mergeFrom(tmp, withPoints);
                                }
                                catch (Exception e) {
                                        Log.LOGGER.error(
                                                strings[3] + Log.formatException(e));
                                }
                        }
                });
                data.finish();

                if (!BoundingBox2.isValid(data.bounds)) { return; }
                if (CollectionUtils.isEmpty(data.items)) { return; }

                //current active config
                ConfigProvider config = structure.getConfigProvider();
                Document2 doc = config.select(true).getDocument();

                //creates the scene that receives the merged geometry
                Scene2 scene = new Scene2(AppContext3.getInstance(), Session2.findOwner(structure, Settings.class));
                scene.setGeometry(data.getGeometry());

                scene.setName(structure.getTitle() + strings[0], false);
                scene.setTimestamp(new Date());

                scene.setPlacement(scene.getPlacement(), false);
                scene.setCamera(AppContext3.getInstance().getCamera());

                scene.attachBundle(data, true);

                //add the data to the current doc
                config.addScene(scene, doc, new Option2(false, false, false), true, -1, null);

                scene.commit();
                structure.getCamera().fireChange(ChangeKind.STRUCTURE_MODIFIED, doc, false, null);
        }

    private static final String[] labels;
    
    public static void showProperties(MainWindow window, DataItem item)
    {
        Document3 document = window.getSession();
        if (document.findReferences(item, true, true).size() > 0)
        {
            JOptionPane.showMessageDialog(window, labels[8], labels[0], JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            PropertiesDialog dialog = new PropertiesDialog(document, item);
            dialog.setVisible(true);
            dialog.pack();
        }
    }
    
    public static void showEditor(Document3 document, DataItem item)
    {
        EditorDialog dialog = new EditorDialog(document, item);
        dialog.setVisible(true);
        dialog.pack();
    }
    
    public static void detach(Document3 document, DataItem item)
    {
        document.open(document.getOwner(item), true);
    }
    
    public static void exportFile(MainWindow window, DataItem item)
    {
        CustomFileChooser chooser = new CustomFileChooser();
        chooser.setDialogTitle(LocalizedText.format(labels[9], new Object[0]));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(MainWindow.fileFilter6);
        chooser.setFileFilter(MainWindow.fileFilter6);
        chooser.setSelectedFile(new File(item.getName()).getAbsoluteFile());
        if (chooser.showDialog(window, LocalizedText.format(labels[5], new Object[0])) == JFileChooser.APPROVE_OPTION)
        {
            String path = chooser.getSelectedFile().getAbsolutePath() + labels[2];
            try (FileOutputStream stream = new FileOutputStream(path))
            {
                item.export(new ProjectWriter(stream), labels[16], labels[10], null, false, null);
                System.out.println(labels[7]);
            }
            catch (Exception e)
            {
                Log.LOGGER.error(new StringBuilder(labels[11]).append(Log.getStackTrace(e)).toString());
            }
            chooser.setVisible(true);
        }
    }
    
    public static void deleteItem(MainWindow window, DataItem item)
    {
        Document3 document = window.getSession();
        if (document.findReferences(item, true, false).size() > 0)
        {
            JOptionPane.showMessageDialog(window, labels[15], labels[4], JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            if (JOptionPane.showConfirmDialog(window, labels[14], labels[1], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                if (document.findReferences(item, false, false).size() > 0)
                {
                    if (JOptionPane.showConfirmDialog(window, new StringBuilder(labels[3]).append(item.getName()).append(labels[13]).append(labels[6]).toString(), labels[12], JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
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
        java.util.Arrays.fill(strings, "");

        while (true)
        {
            if (packed.length() == 0) { labels = strings; break; }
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
