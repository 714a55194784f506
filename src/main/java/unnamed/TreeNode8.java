/*
 * Represents one node of the controller's tree, holding an optional DataItem, a lazily created
 * child list and a parent link. addChild and addChildNode append children and set their parent,
 * and findNode and removeNode locate nodes by identity of their data item. toResult turns the
 * node, its item's properties and its child nodes into a TreeNode. Any part whose conversion
 * throws is logged and skipped. getValue and getValueText expose the item's named values for
 * export.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;
import java.util.Iterator;

public class TreeNode8 implements Exportable
{
    //tree controller and data source
    private DataItem data = null;
    private TreeController controller;
    
    public TreeController getController() 
    {
        return this.controller;
    }
    
    public ArrayList<ItemProperty> getItems()
    {
        // Returns the data item's own property list, or null when the node has no data, as the
        // root does.
        return (this.data != null) ? this.data.getProperties() : null;
    }
    
    @Exported
    public Object getValue(String propertyName) 
    {
        // Without data there is nothing to read; Evaluator items compute the value themselves, and
        // all other items go through Exporter.export.
        if (this.data == null) 
        {
            return null;
        }
        if (this.data instanceof Evaluator) 
        {
            return ((Evaluator) this.data).evaluate(keys[0], propertyName.split(""));
        }
        else 
        {
            return Exporter.export(propertyName, this.data);
        }
    }
    
    @Exported
    public Object getValueText(String propertyName) 
    {
        Object result = this.getValue(propertyName);
        if (result == null) 
        {
            // A null value becomes empty text, so this method never returns null.
            return new String("");
        }
        return result.toString();
    }
    
    public boolean isLeaf()
    {
        // A null child list and an empty one both count as a leaf.
        return (children != null && children.size() > 0) ? false : true;
    }
    
    public TreeNode8 getParent()
    {
        return this.parent;
    }
    
    public ArrayList<TreeNode8> getChildren() 
    {
        return this.children;
    }
    
    public DataItem getData() 
    {
        return this.data;
    }
    
    public void setData(DataItem item) 
    {
        this.data = item;
    }
    
    public void setParent(TreeNode8 parent) 
    {
        this.parent = parent;
    }
    
    //children nodes
    private ArrayList<TreeNode8> children = null;
    private TreeNode8 parent = null;
    
    /**
     * Three strings built by the static block below; keys[1] and keys[2] are logged when
     * converting a property or a child fails.
     */
    private static final String keys[];
    
    //decode the key strings, chunk by chunk
    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Uses the same chunk-and-length layout as TreeController, with a first chunk of 12
        // characters ('\f') and a single pass.
        int chunkLength = '\f';
        int position = -1;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true)
        {
            position++;
            decoded[count++] = decodeChunk(data.substring(position, position + chunkLength));
            if ((position += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            break;
        }
        keys = decoded;
    }
    
    static private String decodeChunk(String chunk)
    {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do
        {
            int mask;
            switch (index % 7)
            {
            case 0: mask = 100; break;
            case 1: mask = 82; break;
            case 2: mask = 80; break;
            case 3: mask = 53; break;
            case 4: mask = 56; break;
            case 5: mask = 96; break;
            default: mask = 112; break;
            }
            // Example: index 0 uses 4 ^ 100 = 96 as the XOR value, and index 7 wraps back to mask
            // 100.
            chars[index] = (char)(chars[index] ^ (4 ^ mask));
            index++;
        }
        while (index < chars.length);
        return new String(chars).intern();
    }
    
    public TreeNode8(TreeController controller) 
    {
        this.data = null;
        // children stays null until the first addChildNode, so getChildren may return null.
        this.children = null;
        this.parent = null;
        this.controller = controller;
    }
    
    //add data item
    public void addChild(DataItem item)
    {
       TreeNode8 node = new TreeNode8(this.controller);
       node.setData(item);
       this.addChildNode(node);
    }
    
    public void addChildNode(TreeNode8 node)
    {
        if (this.children == null) 
        {
            this.children = new ArrayList<TreeNode8>();
        }
        this.children.add(node);
        // The parent link is set after the node is added; a node already under another parent is
        // not detached from it.
        node.setParent(this);
    }
    
    /**
     * Returns null when there are no children or no match. This node's own data is never compared,
     * so the root itself cannot be found.
     */
    public TreeNode8 findNode(DataItem item) 
    {
        if (this.children == null) 
        {
            return null;
        }
        for (Iterator<TreeNode8> it = this.children.iterator(); it.hasNext();) 
        {
            TreeNode8 current = it.next();
            // Compares by identity (==), not equals, and checks every direct child before
            // descending any deeper.
            if (current.getData() == item) 
            {
                return current;
            }
        }
        //find node recursive
        for (Iterator<TreeNode8> it = this.children.iterator(); it.hasNext();) 
        {
            TreeNode8 current = it.next();
            if ((current.findNode(item)) != null) 
            {
                return current;
            }
        }
        return null;
    }
    
    public void removeNode(DataItem item) 
    {
        if (this.children == null)
        {
            return;
        }
        // The found node is removed from its parent's list together with its whole subtree;
        // nothing happens if no match is found.
        TreeNode8 foundNode = this.findNode(item);
        if (foundNode != null) 
        {
            TreeNode8 foundParent = foundNode.getParent();
            if (foundParent != null) 
            {
                if (foundParent.getChildren() != null) 
                {
                    foundParent.getChildren().remove(foundNode);
                }
            }
        }
    }
    
    @Override
    public TreeNode toResult(boolean needs_count) 
    {
        TreeNode result = new TreeNode();
        ValueTransferable transferable = new ValueTransferable(this);
        result.setItem(transferable);
        //build tree
        ArrayList<ItemProperty> items = (this.data != null) ? this.data.getProperties() : null;
        if (items != null) 
        {
            for (Iterator<ItemProperty> it = items.iterator(); it.hasNext();) 
            {
                Exportable current = (Exportable )it.next();
                try 
                {
                    result.addChild(current.toResult(false));
                }
                catch(final Exception ex) 
                {
                    // A failing property is logged and skipped, and the loop goes on, so one bad
                    // entry does not stop the rest of the tree.
                    Log.LOGGER.error(keys[1]);
                    Log.LOGGER.error(Log.format(ex));
                }
            }    
        }
        if (children != null) 
        {
            for (Iterator<TreeNode8> it = children.iterator(); it.hasNext();) 
            {
                Exportable current = (Exportable)it.next();
                try 
                {
                    result.addChild(current.toResult(false));
                }
                catch(final Exception ex) 
                {
                    Log.LOGGER.error(keys[2]);
                    Log.LOGGER.error(Log.format(ex));
                }
            }     
        }
        if (needs_count) 
        {
            // Only the call made with true runs count(), which here is the top-level call from
            // buildTree.
            result.count();
        }
        return result;
    }
}
