/*
 * Loads a tree from the owner's output file, moves each node whose label matches another node's
 * title under that node, then mirrors the tree into nested Archive and Document2 objects and
 * exports them in the ATT format. loadAttachment calls createRootNode. Its buildDocument loads
 * through AbstractPipeParser, copies the total and processed counts and rearranges the tree.
 * finishLoad then builds the mirror through createResult, walkChildren, prepareNode and
 * appendPart. The owner receives the counts only after createRootNode returns.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.math.Matrix4;
import app.math.Matrix4Store;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.Iterator;

public class AttachmentLoader extends AbstractTreeBuilder
{
    private static final String[] messages;
    static {
        // Расшифровка таблицы строк: две упакованные строки с разными ключами
        String key = "";
        String[] decode = new String[9];
        int i1 = 0;
        int index = -1;
        char charAt = '\u001a';
        int s = 121;
        boolean second = false;

        java.util.Arrays.fill(decode, "");
        // Runs only for a non-empty key: each pass turns a chunk of charAt characters into the
        // next entry, then reads the next chunk length from the character after the chunk, which
        // index++ at the top skips.
        if (key.length() > 0)
        while (true)
        {
            index++;
            char[] arr1 = key.substring(index, index + charAt).toCharArray();
            int k1 = 0;
            do
            {
                arr1[k1] = (char)
                        (arr1[k1] ^ (s ^ (k1 % 7 == 0 ? 55 : k1 % 7 == 1 ? 57 : k1 % 7 == 2 ? 30 : k1 % 7 == 3 ? 100 : k1 % 7 == 4 ? 25 : k1 % 7 == 5 ? 124 : 25)));
                k1++;
            }
            while (k1 < arr1.length);

            decode[i1++] = new String(arr1).intern();
            if ((index += charAt) < key.length())
            {
                charAt = key.charAt(index);
                continue;
            }
            // Ending the first key switches to the second key with its own start length and s;
            // ending the second stops the loop, so i1 counts entries across both keys.
            if (second) break;

            second = true;
            key = "";
            index = -1;
            charAt = '!';
            s = 25;
        }

        messages = decode;
    }

    /**
     * Создать структуру объектов Java для данных, загруженных из файла
     *
     * @param owner - владелец процесса загрузки
     * @return - корневой элемент дерева
     */
    public static Archive loadAttachment(DocumentSession owner)
    {
        AttachmentLoader loader = new AttachmentLoader(owner);
        Archive result = loader.createRootNode();

        // The counts are passed on even when the result is null; a failed load leaves them as they
        // were before buildDocument ran.
        owner.setSize(loader.getTotalCount(), loader.getProcessedCount());
        return result;
    }



    public AttachmentLoader(DocumentSession owner)
    {
        super(owner);
    }

    @Override
    public Archive createRootNode()
    {
        // A null parser means loading failed and was already logged; a null root means no tree was
        // produced. Neither case logs a summary or exports.
        AbstractPipeParser loader = buildDocument();
        if (loader == null) return null;
        Sprite root = loader.getRoot();
        if (root==null) return null;
        logSummary();
        return finishLoad(root);
    }
    
    public AbstractPipeParser buildDocument()
    {
        bindProgress(getOwner());
        HINT_VALUE.set(Session2.cast(HINT_VALUE.get(), Settings.class));
        AbstractPipeParser loader = new AbstractPipeParser(getSession());
        loader.configure(getOwner().getReader());
        loader.configure(progressListener);

        try
        {
            loader.load(getOutputFile());
        }
        catch (Exception e)
        {
            Log.LOGGER.error(messages[6] + getOutputFile());
            Log.LOGGER.error(Log.formatThrowable(e));
            return null;
        }

        // The base name drops the folder and the last extension, so data/scene.att gives scene.
        loader.setBaseName(FilenameUtils.getBaseName(getOutputFile().getName()));
        totalCount = loader.getTotal();
        processedCount = loader.getProcessed();

        prepareTree((Node3) loader.getRoot());
        return loader;
    }


    private boolean prepareTree(Node3 root)
    {
        walkTree(root);
        return true;
    }

    /**
     * Visits every node breadth-first: nodes leave the head of the deque and their children join
     * its tail. A root with children A and B, where A has child C, is processed as root, A, B, C.
     */
    private boolean walkTree(Node3 root)
    {
        Counter[] counters = SettingsRegistry.getCounters();
        Deque<Node3> stack = new ArrayDeque<Node3>();

        stack.add(root);
        // без счётчиков первая проверка условия пропускается
        for (boolean skipCheck = counters == null; skipCheck || !stack.isEmpty(); skipCheck = false)
        {
            Node3 node = stack.pollFirst(); processEntry(node, root); stack.addAll(node.getChildren());
        }

        return true;
    }
    /**
     * Looks up each name among the children of the node found for the previous name, and returns
     * null at the first name not found.
     */
    public static Node3 resolvePath(Collection<String> names, Node3 root)
    {
        Counter[] counters = SettingsRegistry.getCounters();
        if (root == null) return null;
        Node3 node = root;

        boolean skipCheck = counters == null;
        for (Iterator<String> iterator = names.iterator(); skipCheck || iterator.hasNext(); skipCheck = false)
        {
            String name = iterator.next();
            Node3 find = node.findChildByName(name, false);
            if (find == null) {
                return null;
            }

            node = find;
        }

        return node;
    }

    /**
     * Moves a node under the node whose title equals its label, searched from root. Returns
     * SUCCESS after a move, SKIP when the node stays put, and FAIL when no move is possible.
     */
    private NodeResult processEntry(@Nullable Node3 node, @NotNull Node3 root)
    {
        if (node == null)
        {
            getSession().logEmpty(messages[8]);
            return NodeResult.FAIL;
        }

        // A blank label fails for a node with a parent but is only skipped for a parentless one.
        String attachName = node.getLabel();
        if (CollectionUtils.isBlank(attachName))
        {
            if (node.hasParent())
            {
                getSession().logFailure(String.format(messages[0], node.getName()));
                return NodeResult.FAIL;
            }
            else
            {
                getSession().logSkip(String.format(messages[1], node.getName()));
                return NodeResult.SKIP;
            }
        }

        // A parentless node is compared against an empty title; a node whose parent already has
        // the label's title stays where it is.
        String parentName = node.getParent() == null ? "" : node.getParent().getTitle();
        if (parentName.equals(attachName))
        {
            getSession().logSkip(String.format(messages[2], node.getName(), node.getLabel()));
            return NodeResult.SKIP;
        }

        Node3 parentNode;

        parentNode = root.findChildByTitle(attachName, true);

        if (parentNode == null)
        {
            // A label equal to messages[5] fails without logging; any other unmatched label logs
            // the node and the label.
            if (!messages[5].equals(attachName))
            {
                getSession().logFailure(String.format(messages[3], node.getName(), attachName));
            }

            return NodeResult.FAIL;
        }

        Log.LOGGER.warn(String.format(messages[7], node.getName(), parentName, parentNode.getName()));
        node.moveTo(parentNode);
        return NodeResult.SUCCESS;
    }

    /**
     * Создать законченную структуру объектов, связанных с локальными данными
     *
     * @param root - корень дерева
     * @return - корень индексной структуры данных
     */
    protected Archive finishLoad(Sprite root)
    {
        if (root == null) return null;
        if (closed) root.setRoot(true);
        Archive result = createResult(root);
        DocumentSession owner = getOwner();
        ExportJob generator = new ExportJob(result, getOutputFile(), DataFormat.ATT,
                owner.isTracked(), owner.isPaused(), true,
                owner.isLocked(), owner.isReady(), owner.getStage(), null, owner.isLoaded(), owner.isEditable(), null, 
                true, null, null, null);

        generator.generate();
        return result;
    }

    /**
     * Сгенерировать корневой элемент индексной структуры
     *
     * @param node - узел загруженного дерева
     * @return - объект индексной структуры
     */
    protected Archive createResult(Sprite node)
    {
        // walkChildren hands the owner's stage document to prepareNode, so the root's label,
        // timestamps and transform text land in that document's archive.
        Archive result = new Archive(getOwner().getLoader());
        walkChildren(node, result, getOwner().getStage());
        return result;
    }

    /**
     * Обработать элементы
     *
     * @param node    - узел дерева
     * @param element - родительский узел в индексной структуре
     * @return - структура загруженного документа
     */
    private Document2 walkChildren(Sprite node, Archive element, Document2 empty)
    {
        Counter[] counters = SettingsRegistry.getCounters();
        // prepareNode stores the node's new document as its scene, and appendPart reads it back
        // through node.getScene(), so this call must run before the loop over children.
        Document2 result = prepareNode(node, empty);

        boolean skipCheck = counters == null;
        for (Iterator<?> iterator = node.getChildren().iterator(); skipCheck || iterator.hasNext(); skipCheck = false)
        {
            Sprite child = (Sprite)iterator.next();
            this.appendPart(node, child);
        }

        return result;
    }

    /**
     * Добавить в документ очередную часть
     *
     * @param node      - текущий файл
     * @param child     - узел дерева, соответствующий файлу
     */
    protected void appendPart(Sprite node, Sprite child)
    {
        // A visible child becomes a SphereShape in the parent node's document, with its name,
        // transform, measure 0.2 and the current date; a hidden child gets no shape. With counters
        // present, a visible child ends there and its own children are not walked. Hidden
        // children, and every child when counters are null, get a new Archive attached to that
        // document's archive and are walked with that document passed down.
        Settings renderer = getOwner().getRenderer();
        AppContext3 settings = getOwner().getLoader();
        Counter[] counters = SettingsRegistry.getCounters();
        Document2 result = node.getScene();

        if (!child.isHidden())
        {
            child.setScene(result);
            SphereShape part = new SphereShape(settings, renderer); part.setName(child.getName(), false);
            part.setTransform(child.getTransform());
            part.setMeasure(0.2, false);
            part.setModified(DateUtils.getCurrentDate(), false);

            // The provider receives the shape only when the owner is tracked and both renderer and
            // provider exist; with counters present, the shape then skips the archive.
            if (getOwner().isTracked() && renderer != null && renderer.getProvider() != null)
            {
                Option2 options = getOwner().copyOptions();
                options.setNoLinks(false); options.setInline(true); options.setCompressed(false);
                renderer.getProvider().addNode(part, result, options, getOwner().isPaused(), -1, null);
                if (counters != null) return;
            }

            result.getArchive().add(part);
            if (counters != null) return;
        }

        Archive element = new Archive(settings);
        result.getArchive().attach(element, false);
        walkChildren(child, element, result);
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
    protected Document2 prepareNode(Sprite node, Document2 empty)
    {
        Archive element = empty.getArchive();
        Counter[] counters = SettingsRegistry.getCounters(); element.addLabel(node.getName(), false);
        node.setScene(empty);

        Date created = DateUtils.getCurrentDate(), modified = created;
        Matrix4Store matrix = node.getTransform();
        if (isCancelled())
        {
            Sprite parent = (Sprite) node.getParent();
            // walkChildren runs top-down, so the parent's transform is already combined when its
            // child arrives and the result accumulates along the path; for the root the first
            // array slot is null.
            Matrix4Store absolute = ArrayUtils.combine(new Matrix4Store[]{parent == null ? null : parent.getTransform(), matrix});
            node.setTransform(absolute);
            // With counters null, the text below uses the transform as loaded, not the combined
            // one.
            if (counters != null) matrix = absolute;
        }

        String value = matrix == null ? null : messages[4] + ArrayUtils.formatMatrix(matrix);
        String label = null; Browser browser = null;
        element.setCreated(created == null ? DateUtils.getCurrentDate() : created);
        element.setModified(modified == null ? DateUtils.getCurrentDate() : modified);

        if (label != null) element.setLabel(label, false);
        if (browser != null) element.attachBrowser(browser, false);
        element.getStore().setValue(value);

        // The new document replaces the scene set above; walkChildren returns it, and appendPart
        // reads it when placing the children.
        Document2 result = Document2.create(empty, getOwner().isTracked(), getOwner().isPaused(), getOwner().getRenderer(), element);
        node.setScene(result);

        return result;
    }

}
