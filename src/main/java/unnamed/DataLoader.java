/*
 * Loads the owner's output file through PipeDataParser, mirrors the resulting tree into nested
 * Archive and Document2 objects, and exports them in the DATAL format. loadData calls
 * createRootNode, which loads, copies the total and processed counts, logs a summary and passes
 * the root to finishLoad. createResult, walkChildren, prepareNode and appendPart then recurse over
 * the tree, each node writing into the Archive passed down to it. No node is moved, and the owner
 * receives the counts only after createRootNode returns.
 */
package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;

import java.util.Date;
import java.util.Iterator;

public class DataLoader extends AbstractTreeBuilder
{

    private static final String[] messages;
    static {
        // Расшифровка таблицы строк
        String key = "";
        String[] decode = new String[2];
        int i1 = 0;
        int index = -1;
        char charAt = '\u0015';

        java.util.Arrays.fill(decode, "");
        // Runs only for a non-empty key: each pass turns a chunk of charAt characters into the
        // next entry and reads the next length from the character after the chunk. It stops once
        // the index passes the end of the key.
        if (key.length() > 0)
        while (true)
        {
            index++;
            char[] arr1 = key.substring(index, index + charAt).toCharArray();
            int k1 = 0;
            do
            {
                arr1[k1] = (char)
                        (arr1[k1] ^ (111 ^ (k1 % 7 == 0 ? 97 : k1 % 7 == 1 ? 28 : k1 % 7 == 2 ? 66 : k1 % 7 == 3 ? 43 : k1 % 7 == 4 ? 22 : k1 % 7 == 5 ? 101 : 92)));
                k1++;
            }
            while (k1 < arr1.length);

            decode[i1++] = new String(arr1).intern();
            if ((index += charAt) >= key.length()) break;

            charAt = key.charAt(index);
        }

        messages = decode;
    }

    /**
     * Создать структуру объектов Java для данных, загруженных из файла
     *
     * @param owner - владелец процесса загрузки
     * @return - корневой элемент дерева
     */
     public static Archive loadData(DocumentSession owner)
     {
         DataLoader loader = new DataLoader(owner);
         Archive result = loader.createRootNode();
         owner.setSize(loader.getTotalCount(), loader.getProcessedCount());
         return result;
     }



    public DataLoader(DocumentSession owner) 
    { 
        super(owner); 
    }

    @Override
    public Archive createRootNode()
    {

        bindProgress(getOwner());
        HINT_VALUE.set(Session2.cast(HINT_VALUE.get(), Settings.class));
        PipeDataParser loader = new PipeDataParser(getSession());
        loader.configure(getOwner().getReader());
        loader.configure(progressListener);

        // Any exception is logged with the file path and stack trace, and null is returned before
        // the counts are copied.
        try { loader.load(getOutputFile()); } catch (Exception e)
        {
            Log.LOGGER.error(messages[0] + getOutputFile());
            Log.LOGGER.error(Log.formatThrowable(e));
            return null;
        }

        totalCount = loader.getTotal();
        processedCount = loader.getProcessed();

        // A null root still reaches finishLoad, which returns null without exporting.
        logSummary();
        return finishLoad(loader.getRoot());
    }

    protected Archive finishLoad(Sprite root)
    {
        if (root == null) return null;
        if (closed) root.setRoot(true);
        Archive result = createResult(root);
        DocumentSession owner = getOwner();
        new ExportJob(result, getOutputFile(), DataFormat.DATAL,
                owner.isTracked(), owner.isPaused(), true,
                owner.isLocked(), owner.isReady(), owner.getStage(), null, owner.isLoaded(), owner.isEditable(), null,
                true, null, null, null).generate();
        return result;
    }

    protected Archive createResult(Sprite node)
    {
        // This Archive receives the root's label, timestamps and transform text, because
        // walkChildren passes it on to prepareNode.
        Archive element = new Archive(getOwner().getLoader());
        walkChildren(node, element, getOwner().getStage());
        return element;
    }

    private Document2 walkChildren(Sprite node, Archive element, Document2 empty)
    {
        Counter[] counters = SettingsRegistry.getCounters();

        // prepareNode must come first because it creates the document that appendPart places each
        // child's shape in.
        Document2 result = prepareNode(node, element, empty);

        // без счётчиков первая проверка условия пропускается
        boolean skipCheck = counters == null;
        for(Iterator<?> iterator = node.getChildren().iterator(); skipCheck || iterator.hasNext(); skipCheck = false)
        {
            Sprite child = (Sprite)iterator.next();
            appendPart(node, element, result, child);
        }

        return result;
    }

    /**
     * Добавить в документ очередную часть
     *
     * @param node    - текущий файл
     * @param child   - узел дерева, соответствующий файлу
     * @param result - собираемый документ
     */
    protected void appendPart(Sprite node, Archive element, Document2 result, Sprite child)
    {
        // Shapes and nested archives go straight into element, while result, the node's document,
        // is passed down. With counters present, a visible child ends after its shape. Hidden
        // children, and all children when counters are null, get a new Archive inside element and
        // are walked into it.
        Settings renderer = getOwner().getRenderer();
        Counter[] counters = SettingsRegistry.getCounters();

        AppContext3 settings = getOwner().getLoader();
        if (!child.isHidden())
        {
            // The layer and scene set here stay for a child that is not walked further; for the
            // others, prepareNode replaces them.
            child.setLayer(element);
            child.setScene(result);
            SphereShape part = new SphereShape(settings, renderer); part.setName(child.getName(), false);
            part.setTransform(child.getTransform());
            part.setMeasure(0.2, false);
            part.setModified(DateUtils.getCurrentDate(), false);

            if (getOwner().isTracked() && renderer != null && renderer.getProvider() != null)
            {
                Option2 options = getOwner().copyOptions();
                options.setNoLinks(false); options.setInline(true); options.setCompressed(false);
                renderer.getProvider().addNode(part, result, options, getOwner().isPaused(), -1, null);
                if (counters != null) return;
            }

            element.add(part);
            if (counters != null) return;
        }

        Archive archive = new Archive(settings);
        element.add(archive);
        walkChildren(child, archive, result);
    }

    /**
     * Always true here, so prepareNode combines every node's transform with its parent's.
     */
    @Override
    public boolean isCancelled()
    {
        return true;
    }

    /**
     * Обработать вершину дерева
     *
     * @param node    - узел дерева
     * @param empty   - документ, в который будет производиться загрузка
     */
    protected Document2 prepareNode(Sprite node, Archive element, Document2 empty)
    {
        element.addLabel(node.getName(), false);

        Counter[] counters = SettingsRegistry.getCounters(); node.setLayer(element);

        Date created = DateUtils.getCurrentDate(), modified = created;
        Matrix4Store matrix = node.getTransform();
        if (isCancelled())
        {
            Sprite parent = (Sprite) node.getParent();
            // Parents are handled before their children, so the combined transform accumulates
            // from the root down; the root's parent slot is null.
            Matrix4Store absolute = ArrayUtils.combine(new Matrix4Store[]{parent == null ? null : parent.getTransform(), matrix});
            node.setTransform(absolute);
            // With counters null, the text below uses the transform as loaded.
            if (counters != null) matrix = absolute;
        }
        String browser = matrix == null ? null : messages[1] + ArrayUtils.formatMatrix(matrix);

        String label = null; Browser value = null;
        element.setCreated(created == null ? DateUtils.getCurrentDate() : created);
        element.setModified(modified == null ? DateUtils.getCurrentDate() : modified);

        if (label != null) element.setLabel(label, false);
        if (value != null) element.attachBrowser(value, false);
        element.getStore().setValue(browser);

        // The new document becomes the node's scene and is returned, so appendPart can pass it to
        // the children.
        Document2 result = Document2.create(empty, getOwner().isTracked(), getOwner().isPaused(), getOwner().getRenderer(), element);
        node.setScene(result);

        return result;
    }
}
