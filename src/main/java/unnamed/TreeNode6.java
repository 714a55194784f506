/*
 * Represents one category in a tree, links it to its parent and children, and exports it as a
 * TreeNode hierarchy holding its category's activities and its child nodes. addChild creates the
 * child list on first use and sets the parent link. findNode and removeNode match categories by
 * identity. evaluate and evaluateAsString answer statements against the bound category.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;

/**
 *
 * Node of the category tree.
 */
public class TreeNode6 implements Exportable {
    private Category2 value;
    /**
     * The model that created the node; addChildValue passes it on, so every node added that way
     * shares it.
     */
    private NodeTreeModel owner;

    public NodeTreeModel getOwner() {
        return owner;
    }
    /**
     * Returns the activities of the bound category, or null for a node without a category, such as
     * the tree's root.
     */
    public ArrayList<Activity> getBoundItems()
    {
        if(value!=null)
        {
            return value.getActivities();
        }
        else
            return null;

    }

    /**
     * Returns null for a node without a value. A category that is an Evaluator answers the
     * statement itself, given the statement split into pieces; any other category goes through
     * Exporter.evaluate.
     */
    @Exported
    public Object evaluate(String statement)
    {
        if(value==null)
            return null;
        if( value instanceof Evaluator)
        {
           return value.getProperty(lookup[2],statement.split(""));
        }
        return Exporter.evaluate(statement,value);
    }
    /**
     * Maps a null result to an empty string, so callers always get text.
     */
    @Exported
    public Object evaluateAsString(String statement)
    {
        Object result=evaluate(statement);
        if (result == null)
            return new String("");
        return result.toString();
    }
/**
 *
 * True when the node has no children.
 */
    public boolean isLeaf()
    {
        if(children!=null && children.size()>0)
            return false;
        return true;
    }
    public TreeNode6 getParent() {
        return parent;
    }


    private TreeNode6 parent;

    /**
     * Stays null until the first addChild, so getChildren can return null and callers must check
     * for it.
     */
    private ArrayList<TreeNode6> children;
    public ArrayList<TreeNode6> getChildren()
    {
        return children;
    }
    public void setValue(Category2 value) {
        this.value = value;
    }

    public void setParent(TreeNode6 parent) {
        this.parent = parent;
    }

    public Category2 getValue()
    {
        return value;
    }
    public TreeNode6(NodeTreeModel owner)
    {
        value=null;
        children=null;
        parent=null;
        this.owner = owner;
    }
    public void addChildValue(Category2 value)
    {
        TreeNode6 child=new TreeNode6(owner);
        child.setValue(value);
        addChild(child);
    }
    /**
     * Does not detach the child from a previous parent. Adding one child under two nodes leaves
     * its parent pointing at the later one.
     */
    public void addChild(TreeNode6 child)
    {
        if(children==null)
            children=new ArrayList<TreeNode6>();

        children.add(child);
        child.setParent(this);
    }
    /**
     * Matches by reference, not equals, and checks every direct child before descending. Returns
     * null when there are no children or no match.
     */
    public TreeNode6 findNode(Category2 category)
    {
        if(children==null)
            return null;
        for(TreeNode6 node:children)
        {
            if(node.getValue()==category)
                return node;
        }
        for(TreeNode6 node:children)
        {
            if(node.findNode(category)!=null)
                return node;
        }
        return null;
    }
    /**
     * Drops the matching node from its parent's list, which takes its whole subtree with it. The
     * removed node's own parent field stays set. Does nothing when there is no match.
     */
    public void removeNode(Category2 category)
    {
        if(children==null)
            return;
        TreeNode6 target=findNode(category);
        if(target!=null)
        {
            TreeNode6 parent=target.getParent();
            if(parent!=null && parent.getChildren()!=null)
            {

                parent.getChildren().remove(target);
            }
        }
    }

    /**
     * Adds the activities first and then the child nodes, all under a root whose item wraps this
     * node. A child that throws is logged and skipped, so one failure does not stop the export.
     * Children are exported with false, so counting runs only once, on the outermost result.
     */
    @Override
    public TreeNode toSequence(boolean doCount) {
        TreeNode root=new TreeNode();
        root.setItem(new ValueTransferable(this));
        ArrayList<Activity> activities=getBoundItems();
        if(activities!=null)
        {
            for(Activity activity:activities)
            {
                try {
                    root.addChild(activity.toSequence(false));
                }catch(Exception e)
                {
                    Log.LOGGER.error(lookup[1]);
                    Log.LOGGER.error(Log.stackTrace(e));
                }
            }
        }

        if(children!=null)
        {
            for(Exportable exportable:children)
            {
                try {
                    root.addChild(exportable.toSequence(false));
                }catch(Exception e)
                {
                    Log.LOGGER.error(lookup[0]);
                    Log.LOGGER.error(Log.stackTrace(e));
                }
            }
        }
        if (doCount)
            root.count();
        return root;

    }

    /**
     * Three keys: two serve as log messages in toSequence and one as the property name in
     * evaluate.
     */
    private static final String[] lookup;

    // Decodes the lookup keys.
    static
    {
        String[] strings=new String[3];
        int count=0;
        String data="";
        int length="".length();
        int size=39;
        int index=-1;
        java.util.Arrays.fill(strings,"");
        if(data.length()>0)
        while(true)
        {
            // The first slice is 39 characters long; the length of each later slice is read from
            // the character right after the previous slice.
            index++;
            char[] chars=data.substring(index,index+size).toCharArray();
            int pos=0;
            do
            {
                int mask;
                switch(pos%7)
                {
                    case 0:mask=74;break;
                    case 1:mask=72;break;
                    case 2:mask=12;break;
                    case 3:mask=62;break;
                    case 4:mask=81;break;
                    case 5:mask=108;break;
                    default:mask=70;break;
                }
                chars[pos]=(char)(chars[pos]^(79^mask));
                pos++;
            } while(pos<chars.length);
            strings[count++]=new String(chars).intern();
            if((index+=size)>=length)
                break;
            size=data.charAt(index);
        }
        lookup=strings;
    }

}
