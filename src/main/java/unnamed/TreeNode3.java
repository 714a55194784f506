package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node with a name, label, path, owner, parent and children,
 * plus a set of attributes.
 */
public class TreeNode3 implements Exportable   
{
    private ObjectProperties attributes = new ObjectProperties();
    private String name;
    private String label;
    private String path;

    private NodeTree2 owner;
    private TreeNode3 parent; 
    
    private List<TreeNode3> children = null;

    private static final String[] messages;


    // decodes the string table
    static {
        String[] strings = new String[2];
        int index = 0;
        String s1 = "";
        int n = s1.length();
        char c = 18;
        int i = -1;
        java.util.Arrays.fill(strings, "");
        if (s1.length() > 0)
        while (true) {
            i = i + 1;
            char[] ca = s1.substring(i, i + c).toCharArray();
            int i1 = 0;
            do {
                int key;
                switch (i1 % 7) {
                    case 0: key = 95; break;
                    case 1: key = 101; break;
                    case 2: key = 33; break;
                    case 3: key = 101; break;
                    case 4: key = 48; break;
                    case 5: key = 119; break;
                    default: key = 33; break;
                }
                ca[i1] = (char) (ca[i1] ^ (24 ^ key));
                i1++;
            } while (i1 < ca.length);
            strings[index++] =
             new String(ca).intern();
            if ((i = i + c) >= n) {
                break;
            }
            c = s1.charAt(i);
        }
        messages = strings;
    }

    public ObjectProperties getAttributes() { return this.attributes; }

    public Object getAttribute (String key) { return this.attributes.getObject(key); }
    public String getAttributeString (String key) { return this.attributes.getString(key); }

    public void setAttribute (String key, Object value) { this.attributes.put(key, value); }

    public NodeTree2 getOwner() { return this.owner; }

    /**
     * @return the owner's entry for this node's name
     */
    public ReportBuilder getEntry() { return this.owner.findItem(this.name); }

    /**
     * @return the value of the key in this node's entry, or null if there is no entry
     */
    public Object getEntryValue (final String key) {
        ReportBuilder entry = this.getEntry();
        if (entry == null) return null;

        // lookup key
        return Exporter.resolve(key, entry);
    }

    public String getKind() { return TreeNode3.messages[0];
    }

    // -- Fields ---------------------------------------------------------------

    public String getName() { return this.name; }
    public String getLabel() { return this.label; }
    public String getPath() { return this.path; }

    public TreeNode3 getParent() { return this.parent; }
    public List<TreeNode3> getChildren() { return this.children; }


    /**
     * @param new_name the name of this node
     */
    public void setName (String new_name) { this.name = new_name; }
    
    /**
     * @param new_label the label of this node
     */
    public void setLabel (String new_label) { this.label = new_label; }
    
    /**
     * @param new_path the path of this node
     */
    public void setPath (String new_path) { this.path = new_path; }
    
    /**
     * Sets the parent; the path becomes the parent's name, or empty without a parent.
     * @param new_parent
     */
    public void setParent (TreeNode3 new_parent) { 
        this.parent = new_parent;
        if (this.parent != null) 
            this.path = this.parent.name;
        else this.path = "";
    }


    /**
     * @return true if this node has no children
     */
    public boolean isLeaf() {
        if (this.children != null && this.children.size() > 0) 
            return false;
        else return true;
    }
    
    // -- Construction ---------------------------------------------------------

    public TreeNode3 (NodeTree2 owner_) {
        super();

        this.parent = null;
        this.owner = owner_;
    }
    
 
    // -- Operations -----------------------------------------------------------
     /**
     * Adds a child and makes this node its parent.
     */
   public void addChild (TreeNode3 newChild) {
        if (this.children == null)  
            this.children = new ArrayList<TreeNode3>();

        this.children.add (newChild);

        newChild.setParent (this);
    }
    
    /**
     * @return a flat list of all descendants, depth first
     */
    public ArrayList<TreeNode3> getAllDescendants() {
        ArrayList<TreeNode3> list = new ArrayList<TreeNode3>();
        
        if (this.children != null) 
            for (TreeNode3 child: this.children) {
                list.add (child);
 
                ArrayList<TreeNode3> descendants = child.getAllDescendants();
                if (descendants.size() > 0)
                   for (TreeNode3 descendant : descendants)
                    list.add (descendant);
            }
        return list;
    }
    
    public boolean hasName (String theName) {
        if (this.name == null) return false;
        else if (theName == null) {
            if (this.name.equals ("")) return true;
            else return false;
        }
        else if (this.name.equals (theName)) return true;
        else return false;
    }
    
    /**
     * Finds the first descendant with the given name, depth first.
     */
    public TreeNode3 findDescendant (String theName) {
        if (this.children == null) return null;
        else if (this.children.size() == 0) return null;

        for (TreeNode3 child : this.children) {
            if (child.hasName (theName)) return child;
            else {
                TreeNode3 descendant = child.findDescendant (theName);
                if (descendant != null) return descendant;
            }
        }
        return null;
    }

    /**
     * Exports this node together with its children.
     */ 
    @Override 
    public TreeNode export (boolean makeCopy) {
    
        TreeNode topItem = new TreeNode();
        topItem.setItem (new ValueTransferable (this));

        if (this.children != null) {
            for (Exportable payload : this.children) {
                try {
                    TreeNode childItem = payload.export (false);
                    topItem.addChild (childItem);
                } catch (Exception e) {
                    Log.LOGGER.error (TreeNode3.messages[1]);
                    Log.LOGGER.error (Log.describe (e));
                }
            }
        }

        if (makeCopy) topItem.count();
        
        return topItem;
    }

    @Override
    public boolean acceptsParent (Exportable parent) { return (parent instanceof TreeNode3); }

    @Override
    public boolean acceptsChild (Exportable child) { return (child instanceof TreeNode3);
    }
}
