/*
 * Keeps a tree of data sources for one scene and tells registered SceneListener objects when it
 * changes. The constructor builds the tree once, and the record handlers then either rebuild it,
 * add or remove a single source, or only pass a notification on. Each notification is a
 * PropertyHolderY that holds the controller and the scene under keys taken from the lookupNames
 * table. The handlers share the rootNode and the listener list, and handleP and handleR need
 * rootNode to have been set first, which the constructor does through rebuildNodes.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;

/**
 * Scene Tree Controller.
 */
public class SceneController
    implements RecordListener
{
    public ObjectProperties getProperties() { return this.properties; }
    private ObjectProperties properties = new ObjectProperties();
    
    /**
     * Add SceneListener for events; a listener that is already registered is not added again.
     * 
     * @param listener 
     */
    public void addListener(SceneListener listener)
    {
        // Compares by identity, because EventListenerList.add accepts the same listener twice and
        // that listener would then get every event twice.
        SceneListener[] evts = this.listeners.getListeners(SceneListener.class);
        
        for (int i = 0; i < evts.length; ++i)
        {
            if (evts[i] == listener)
                return;
        }
        
        this.listeners.add(SceneListener.class, listener);
    }
    
    /**
     * Remove SceneListener events.
     * 
     * @param listener 
     */
    public void removeListener(SceneListener listener)
    {
        // Only one entry needs removing, since addListener never stores a listener twice.
        this.listeners.remove(SceneListener.class, listener);
    }
    
    /**
     * Get all Scene Controller listeners.
     * 
     * @return SceneListener array.
     */
    public SceneListener[] getListeners()
    {
        // EventListenerList returns an empty array rather than null when nothing is registered, so
        // callers can loop over the result without a check.
        return this.listeners.getListeners(SceneListener.class);
    }
    
    /**
     * Export the root node of the tree.
     * 
     * @return TreeNode.
     */
    public TreeNode getCurrentNode()
    {
        // Relies on rootNode being non-null, which holds once the constructor has run
        // rebuildNodes.
        return rootNode.export(true);
    }
    
    public Document3 getScene()
    {
        return this.scene;
    }
    
    public AppContext3 getContext()
    {
        return this.context;
    }
    
    /**
     * Rebuild the node content and structure.
     * 
     * @param list Entire content of the tree wrapped in an ArrayList.
     */
    public void rebuildNodes(ArrayList<DataSource> list)
    {
        String[] __strings = getStrings();
        
        // Replaces the whole tree instead of editing it, so nodes from the earlier list are
        // dropped. The root carries a null source, and each list element becomes one direct child
        // in list order. For example, a list of three sources gives a root with three children, a
        // null list gives an empty root, and the same source listed twice gives two separate
        // nodes.
        rootNode = new TreeNode4(this);
        rootNode.setSource((DataSource)null);
        
        if (!(list == null))
        {
            for (DataSource src : list)
            {
                TreeNode4 node = new TreeNode4(this);
                node.setSource(src);
                rootNode.addChild(node);
            }
        }
    }
    
    @Override
    public void handleA(PropertyHolderX record)
    {
        String[] __strings = getStrings();
        
        // Takes the scene from slot 7 and the new source list from slot 4, while handleB reads the
        // list from slot 5. When there is no list the method returns, so the tree stays as it was
        // and no listener is called.
        final Document3 scene = (Document3)record.getValue(lookupNames[7]);
        ArrayList<DataSource> sources = (ArrayList<DataSource>)record.getValue(
            lookupNames[4]
        );
        if (sources == null)
            return;
        
        rebuildNodes(sources);

        // Listeners are notified only after the rebuild, so onNodeSelected sees the new tree. The
        // controller goes under slot 2 and the scene under slot 7.
        if (!(getListeners() == null) && getListeners().length > 0)
        {
            PropertyHolderY msg_data = new PropertyHolderY();
            msg_data.putValue(lookupNames[2], this);
            msg_data.putValue(lookupNames[7], scene);

            for (SceneListener l : getListeners())
                l.onNodeSelected(msg_data);
        }
    }
    
    @Override
    public void handleI(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleJ(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleK(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleL(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleF(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleG(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleH(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleM(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleN(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleO(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleB(PropertyHolderX record)
    {
        String[] __strings = getStrings();
        
        // Does the same as handleA, except that the source list comes from slot 5.
        final Document3 scene = (Document3)record.getValue(lookupNames[7]);
        ArrayList<DataSource> sources = (ArrayList<DataSource>)record.getValue(
            lookupNames[5]
        );
        if (sources == null)
            return;
        
        rebuildNodes(sources);

        if (!(getListeners() == null) && getListeners().length > 0)
        {
            PropertyHolderY msg_data = new PropertyHolderY();
            msg_data.putValue(lookupNames[2], this);
            msg_data.putValue(lookupNames[7], scene);

            for (SceneListener l : getListeners())
                l.onNodeSelected(msg_data);
        }
    }
    
    @Override
    public void handleV(PropertyHolderX record)
    {
        String[] __strings = getStrings();
        
        // Unlike the other handlers, this one reads the scene from slot 0 and stores the
        // controller under slot 6. Listeners that read the controller from slot 2 will not find it
        // here.
        final Document3 scene = (Document3)record.getValue(lookupNames[0]);
        
        if (!(getListeners() == null) && getListeners().length > 0)
        {
            PropertyHolderY msg_data = new PropertyHolderY();
            msg_data.putValue(lookupNames[6], this);
            msg_data.putValue(lookupNames[7], scene);

            for (SceneListener l : getListeners())
                l.onNodeSelected(msg_data);
        }
    }
    
    @Override
    public void handleW(PropertyHolderX record)
    {
        String[] __strings = getStrings();
        
        // Leaves the tree as it is and only forwards the scene to onNodeHidden, using the same
        // keys as handleA.
        final Document3 scene = (Document3)record.getValue(lookupNames[7]);
        
        if (!(getListeners() == null) && getListeners().length > 0)
        {
            PropertyHolderY msg_data = new PropertyHolderY();
            msg_data.putValue(lookupNames[2], this);
            msg_data.putValue(lookupNames[7], scene);
            
            for (SceneListener l : getListeners())
                l.onNodeHidden(msg_data);
        }
    }
    
    @Override
    public void handleC(PropertyHolderX record)
    {
        final Document3 scene = (Document3)record.getValue(lookupNames[7]);
    }
    
    @Override
    public void handleD(PropertyHolderX record)
    {
        final Document3 scene = (Document3)record.getValue(lookupNames[7]);
    }
    
    @Override
    public void handleE(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleT(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleP(PropertyHolderX record)
    {
        String[] __strings = getStrings();
        
        final Document3 scene = (Document3)record.getValue(lookupNames[7]);
        // A record without a source in slot 1 is ignored, so nothing is added and no listener is
        // called.
        final DataSource source = (DataSource)record.getValue(lookupNames[1]);
        if (source == null)
            return;
        
        // Adds the source directly, using the DataSource overload of addChild, whereas
        // rebuildNodes wraps each source in its own TreeNode4 first.
        rootNode.addChild(source);
        
        if (!(getListeners() == null) && getListeners().length > 0)
        {
            PropertyHolderY msg_data = new PropertyHolderY();
            msg_data.putValue(lookupNames[2], this);
            msg_data.putValue(lookupNames[7], scene);
            // Forwards the record's own slot 1 value, so listeners receive the same source that
            // was added.
            msg_data.putValue(lookupNames[1], record.getValue(lookupNames[1]));

            for (SceneListener l : getListeners())
                l.onNodeAdded(msg_data);
        }
    }
    
    @Override
    public void handleQ(PropertyHolderX record)
    {
        String[] __strings = getStrings();
        
        // Leaves the tree as it is and only passes the scene and the slot 1 value to
        // onNodeRemoved.
        final Document3 scene = (Document3)record.getValue(
            lookupNames[7]);
        
        if (!(getListeners() == null) && getListeners().length > 0)
        {
            PropertyHolderY msg_data = new PropertyHolderY();
            msg_data.putValue(lookupNames[2], this);
            msg_data.putValue(lookupNames[7], scene);
            msg_data.putValue(lookupNames[1], record.getValue(
                lookupNames[1]));

            for (SceneListener l : getListeners())
                l.onNodeRemoved(msg_data);
        }
    }
    
    @Override
    public void handleR(PropertyHolderX record)
    {
        String[] __strings = getStrings();
        
        final Document3 scene = (Document3)record.getValue(
            lookupNames[7]);
        // Removes the source found in slot 3, but the message carries the record's slot 1 value,
        // and listeners are told through onNodeChanged.
        final DataSource source = (DataSource)record.getValue(lookupNames[3]);
        if (source == null)
            return;
        
        rootNode.removeNode(source);
        
        if (!(getListeners() == null) && getListeners().length > 0)
        {
            PropertyHolderY msg_data = new PropertyHolderY();
            msg_data.putValue(lookupNames[2], this);
            msg_data.putValue(lookupNames[7], scene);
            msg_data.putValue(lookupNames[1], record.getValue(
                lookupNames[1]));

            for (SceneListener l : getListeners())
                l.onNodeChanged(msg_data);
        }
    }
    
    @Override
    public void handleS(PropertyHolderX record)
    {
        
    }
    
    @Override
    public void handleU(PropertyHolderX record)
    {
        
    }
    
    /**
     * Stores the scene and context before building the tree, so rootNode is ready before any
     * handler can use it.
     */
    public SceneController(Document3 scene, AppContext3 context, ArrayList<DataSource> items)
    {
        this.scene = scene;
        this.context = context;
        
        this.rebuildNodes(items);
    }
    
    /**
     * Holds listeners only under SceneListener.class, which is the key used by every add, remove
     * and lookup.
     */
    private final EventListenerList listeners = new EventListenerList();
    
    /**
     * Stays null until the constructor calls rebuildNodes.
     */
    protected TreeNode4 rootNode = null;
    
    protected AppContext3 context;
    protected Document3 scene = null;
    
    /**
     * Static, so a single table is shared by all controllers. The static initializer replaces it
     * with a fresh two-slot array.
     */
    public static void setStrings(String[] __strings) { SceneController.__strings = __strings; }
    private static String[] __strings;    
    
    /**
     * @return the __strings
     */
    public static String[] getStrings() { return SceneController.__strings; }

    /**
     * Eight key names shared by all handlers for reading records and filling messages. Slot 7
     * holds the scene, slot 2 the controller in most handlers, slot 1 the source being passed
     * along, slot 3 the source to remove, and slots 4 and 5 the source lists.
     */
    private static final String[] lookupNames;

    // Decodes the string table.
    static
    {
        // Decodes one or two blocks of length-prefixed parts into the eight slots. The first
        // part's length and the XOR key are set in advance, and the length of each later part is
        // read from the char that follows the part before it.
        String[] strings = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        setStrings(new String[2]);
        char partLength = '\b';
        int key = 61;
        boolean lastBlock = false;
        int pos = -1;
        // Fills every slot before decoding, so a slot the decoding does not reach still holds a
        // non-null string.
        java.util.Arrays.fill(strings, "");
        if (data.length() > 0)
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do
            {
                int mask;
                // The mask depends on the position within the part modulo 7, so the pattern
                // repeats every seven chars. For example, n = 9 gives 9 % 7 = 2 and mask 65, the
                // same mask as n = 2.
                switch (n % 7)
                {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[n] = (char)(chars[n] ^ (key ^ mask));
                n++;
            }
            while (n < chars.length);
            
            strings[count++] = new String(chars).intern();
            // Moves pos onto the length char of the next part. The pos++ at the top of the loop
            // then steps past it to the part's first char.
            pos += partLength;
            if (pos < dataLength)
            {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            
            // Once the first block is used up, the second block is decoded with its own key and
            // first part length. The lastBlock flag makes the loop stop after that block.
            data = "";
            dataLength = "".length();
            partLength = '\t';
            pos = -1;
            key = 32;
            lastBlock = true;
        }
        lookupNames = strings;
    }
}
