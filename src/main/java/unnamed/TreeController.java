/*
 * Keeps a tree of TreeNode8 objects that mirrors a list of DataItem records, and tells registered
 * TreeListener2 objects when the tree changes. The constructor and the record events that carry a
 * whole list rebuild the tree through buildNodes. Other events add or remove a single item under
 * the root, or only notify. Each RecordListener callback reads the document context and its
 * payload from a PropertyHolderX, using entries of the keys table. It then hands each listener a
 * PropertyHolderZ holding this controller and that context. buildTree converts the current root
 * into a TreeNode result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

public class TreeController implements RecordListener 
{
    /**
     * Exposed only through getModel; nothing in this class reads or changes it after creation.
     */
    private ObjectProperties model = new ObjectProperties();
    
    public ObjectProperties getModel() 
    {
        return model;
    }
    
    /**
     * Swing's EventListenerList stores listeners per class; every call here uses
     * TreeListener2.class, so only that listener type is ever held.
     */
    private final EventListenerList listeners = new EventListenerList();  //tree listeners list
    
    //root node
    protected TreeNode8 root = null;
    protected AppContext3 owner;
     
    public AppContext3 getOwner() 
    {
        return owner;
    }
    
    protected Document3 context = null;
    
    public Document3 getContext() 
    {
        return this.context;
    }
    
    /**
     * Property names for event payloads, filled once by the static block below. Indices used in
     * this class: 5 for the context, 6 for this controller in listener arguments, 7 and 3 for item
     * lists, 1 and 4 for single items.
     */
    private static final String keys[];
    
    //decode the key strings, chunk by chunk
    static {
        // Arrays.fill gives every one of the 8 slots a value first, so any slot the loop does not
        // reach is still non-null.
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk is 8 characters ('\b'); after each chunk, the next character of data
        // gives the length of the following chunk.
        int chunkLength = '\b';
        int position = -1;
        int key = 6;
        boolean lastPart = false;
        java.util.Arrays.fill(decoded, "");
        // The loop runs only when data has characters; substring throws if a length character
        // points past the end of data.
        if (data.length() > 0)
        while (true) 
        {
            // position starts at -1, so the first chunk is substring(0, 8); position then becomes
            // 8, and if 8 is still inside data, charAt(8) is the next length, and the increment
            // here skips past that length character.
            position++;
            // count has no bound check, so more than 8 chunks over both passes would throw
            // ArrayIndexOutOfBoundsException.
            decoded[count++] = decodeChunk(data.substring(position, position + chunkLength), key);
            if ((position += chunkLength) < dataLength) 
            {
                chunkLength = data.charAt(position);
                continue;
            }
            // After the first data string is used up, a second pass starts with chunk length 9 and
            // key 127; lastPart makes the loop stop once that second pass ends.
            if (lastPart) 
            {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\t';
            position = -1;
            key = 127;
            lastPart = true;
        }
        keys = decoded;
    }

    /**
     * Each character is XORed with key ^ mask, where mask cycles through seven values by index mod
     * 7; for example, index 0 with key 6 uses 6 ^ 92 = 90, and index 7 wraps back to mask 92.
     */
    private static String decodeChunk(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int index = 0;
        // The do-while touches chars[0] before testing the length, so an empty chunk throws
        // ArrayIndexOutOfBoundsException.
        do
        {
            int mask;
            switch (index % 7)
            {
            case 0: mask = 92; break;
            case 1: mask = 3; break;
            case 2: mask = 16; break;
            case 3: mask = 73; break;
            case 4: mask = 73; break;
            case 5: mask = 9; break;
            default: mask = 41; break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
        }
        while (index < chars.length);
        return new String(chars).intern();
    }

    public TreeController(final Document3 context, AppContext3 owner, ArrayList<DataItem> source) 
    {
        this.context = context;
        this.owner = owner;
        // context and owner are set before the tree is built; root is non-null after construction
        // even when source is null.
        this.buildNodes(source);
    }
    
    //listeners add
    public void addListener(final TreeListener2 listener)
    {
        TreeListener2[] listArray = this.listeners.getListeners(TreeListener2.class);
        
        // Duplicates are detected by identity (==), so the same instance is registered only once,
        // while distinct but equal listeners can both be added.
        for (int i = 0; i < listArray.length; i++) 
        {
            if (listArray[i] == listener) 
            {
                return;
            }
        }
        
        this.listeners.add(TreeListener2.class, listener);
    }
    
    public void removeListener(final TreeListener2 listener)
    {
        this.listeners.remove(TreeListener2.class, listener);
    }
    
    public TreeListener2[] getListeners() 
    {
        return this.listeners.getListeners(TreeListener2.class);
    }
    
    public TreeNode buildTree() 
    {
        // Passing true makes only the top-level result call count(); nested conversions in
        // TreeNode8 pass false.
        return this.root.toResult(true);
    }
    
    //build nodes for all elements of source
    public void buildNodes(ArrayList<DataItem> source) 
    {
        // Each call replaces the whole tree rather than merging into it; the root carries null
        // data, and each item becomes one direct child in list order, so a null source leaves an
        // empty root.
        this.root = new TreeNode8(this);
        this.root.setData(null);
          
        if (source != null) 
        {
            for (Iterator<DataItem> it = source.iterator(); it.hasNext();) 
            {
                DataItem current = it.next();
                TreeNode8 node = new TreeNode8(this);
                node.setData(current);
                this.root.addChildNode(node);
            }
        }
    }
    
    @Override
    public void handleA(final PropertyHolderX evt)
    {
        // Reloads the tree from the list under keys[7]; a null list returns before rebuilding, so
        // the old tree stays and no listener is told.
        Document3 context = (Document3)evt.get(keys[5]);
        ArrayList<DataItem> source = (ArrayList<DataItem>)evt.get(keys[7]);
        if (source == null) 
        {
            return;
        }
        this.buildNodes(source);
        // getListeners builds a new array on each call, and the length check skips creating
        // arguments when nobody is registered.
        if (this.getListeners() != null && this.getListeners().length > 0) 
        {
            PropertyHolderZ listenerArgs = new PropertyHolderZ();
            listenerArgs.put(keys[6], this);
            listenerArgs.put(keys[5], context);
            for (TreeListener2 listener: this.getListeners()) 
            {
                listener.onNodeSelected(listenerArgs);
            }
        }
    }
    
    @Override
    public void handleB(final PropertyHolderX evt)
    {
        Document3 context = (Document3)evt.get(keys[5]);
        // Same reload-and-notify steps as handleA, but the list is read from keys[3].
        ArrayList<DataItem> source = (ArrayList<DataItem>)evt.get(keys[3]);
        if (source == null) 
        {
            return;
        }
        this.buildNodes(source);
        if (this.getListeners() != null && this.getListeners().length > 0) 
        {
            PropertyHolderZ listenerArgs = new PropertyHolderZ();
            listenerArgs.put(keys[6], this);
            listenerArgs.put(keys[5], context);
            for (TreeListener2 listener: this.getListeners()) 
            {
                listener.onNodeSelected(listenerArgs);
            }
        }
    }
    
    @Override
    public void handleC(final PropertyHolderX evt)
    {
        Document3 context = (Document3)evt.get(keys[5]);
    }
    
    @Override
    public void handleD(final PropertyHolderX evt)
    {
        Document3 context = (Document3)evt.get(keys[0]);
    }
    
    @Override
    public void handleE(final PropertyHolderX evt)
    {
       
    }
    
    @Override
    public void handleF(final PropertyHolderX evt)
    {
    }
    
    @Override
    public void handleG(final PropertyHolderX evt)
    {
       
    }
    
    @Override
    public void handleH(final PropertyHolderX evt)
    {
       
    }
    
    @Override
    public void handleI(final PropertyHolderX evt)
    {
    }
    
    @Override
    public void handleJ(final PropertyHolderX evt)
    {
    }
    
    @Override
    public void handleK(final PropertyHolderX evt)
    {
    }
    
    @Override
    public void handleL(final PropertyHolderX evt)
    {
    }
    
    @Override
    public void handleN(final PropertyHolderX evt)
    {
        // Only notifies onNodeRemoved and forwards the keys[4] entry unchanged; the tree itself is
        // not modified here.
        Document3 context = (Document3)evt.get(keys[5]);
        if (this.getListeners() != null && this.getListeners().length > 0) 
        {
            PropertyHolderZ listenerArgs = new PropertyHolderZ();
            listenerArgs.put(keys[6], this);
            listenerArgs.put(keys[5], context);
            listenerArgs.put(keys[4], evt.get(keys[4]));
            for (TreeListener2 listener: this.getListeners()) 
            {
                listener.onNodeRemoved(listenerArgs);
            }
        } 
    }
    
    @Override
    public void handleO(final PropertyHolderX evt)
    {
        Document3 context = (Document3)evt.get(keys[5]);
        // Removes the node whose data is the same object as the keys[1] item, then notifies
        // onNodeChanged; removal comes first, so listeners see the updated tree.
        DataItem item = (DataItem)evt.get(keys[1]);
        if (item == null) 
        {
            return;
        }
        //find node and remove
        this.root.removeNode(item);
        if (this.getListeners() != null && this.getListeners().length > 0) 
        {
            PropertyHolderZ listenerArgs = new PropertyHolderZ();
            listenerArgs.put(keys[6], this);
            listenerArgs.put(keys[5], context);
            listenerArgs.put(keys[4], evt.get(keys[4]));
            for (TreeListener2 listener: this.getListeners()) 
            {
                listener.onNodeChanged(listenerArgs);
            }
        }
    }
    
    @Override
    public void handleM(final PropertyHolderX evt)
    {
        Document3 context = (Document3)evt.get(keys[5]);
        // Appends the keys[4] item as a new last child of the root; there is no duplicate check,
        // so adding the same item twice yields two nodes.
        DataItem item = (DataItem)evt.get(keys[4]);
        if (item == null) 
        {
            return;
        }
        this.root.addChild(item);
        if (this.getListeners() != null && this.getListeners().length > 0) 
        {
            PropertyHolderZ listenerArgs = new PropertyHolderZ();
            listenerArgs.put(keys[6], this);
            listenerArgs.put(keys[5], context);
            listenerArgs.put(keys[4], evt.get(keys[4]));
            for (TreeListener2 listener: this.getListeners()) 
            {
                listener.onNodeAdded(listenerArgs);
            }
        }
    }
    
    @Override
    public void handleP(final PropertyHolderX evt)
    {
       
    }
    
    @Override
    public void handleQ(final PropertyHolderX evt)
    {
       
    }
    
    @Override
    public void handleR(final PropertyHolderX evt)
    {
       
    }
    
    @Override
    public void handleS(final PropertyHolderX evt)
    {
       
    }
    
    @Override
    public void handleT(final PropertyHolderX evt)
    {
       
    }
    
    @Override
    public void handleU(final PropertyHolderX evt)
    {
       
    }
    
    @Override
    public void handleV(final PropertyHolderX evt)
    {
    	// Notifies onNodeSelected without changing the tree.
    	Document3 context = (Document3)evt.get(keys[5]);
        if (this.getListeners() != null && this.getListeners().length > 0) 
        {
            PropertyHolderZ listenerArgs = new PropertyHolderZ();
            listenerArgs.put(keys[2], this);
            listenerArgs.put(keys[5], context);
            for (TreeListener2 listener: this.getListeners()) 
            {
                listener.onNodeSelected(listenerArgs);
            }
        }
    }
    
    @Override
    public void handleW(final PropertyHolderX evt)
    {
    	// Notifies onNodeMoved only; node positions are not changed here.
    	Document3 context = (Document3)evt.get(keys[5]);
	    if (this.getListeners() != null && this.getListeners().length > 0) 
        {
            PropertyHolderZ listenerArgs = new PropertyHolderZ();
            listenerArgs.put(keys[6], this);
            listenerArgs.put(keys[5], context);
            for (TreeListener2 listener: this.getListeners()) 
            {
                listener.onNodeMoved(listenerArgs);
            }
        }
    }   
}
