package unnamed;

import annotations.Exported;

import java.util.ArrayList;
import java.util.Iterator;

/// <summary>
/// This class represents a node in the interaction tree. Nodes know
/// about their parent and their children and their related Item, and
/// can be manipulated by the methods below
/// </summary>
public class InteractionNode
    implements Exportable
{
	private static final String[] lookupNames;
	
	
	
    private Item item;
    private InteractionTree tree;
    private InteractionNode parent;
	
    public InteractionTree getTree() {
    	return tree;
	}
    /// <summary>
    /// The Item for which this node holds the value
    /// </summary>
    public Item getItem()
    {
    	return item;
    }


    /// <summary>
    /// Evaluates the expression for the node's Item. This is delegated
    /// to the Item itself if the item is a Scriptable
    /// </summary>
    @Exported
    public Object evaluate(String expression)
    {
        if (item == null)
        {
            return null;
        }
        else if (item instanceof Scriptable)
        {
            return ((Scriptable)item).invoke(lookupNames[0], expression.split(""));
        }
        else
        {
            return Exporter.evaluate(expression, item);
        }
    }
    
    @Exported
    public Object evaluateToString(String expression)
    {
        Object result = evaluate(expression);
        if (result == null)
        {
            return new String("");
        }
        else
        {
            return result.toString();
        }
    }

    /// <summary>
    /// Tells if a node is a leaf, so having no children
    /// </summary>
    public boolean isLeaf()
    {
        if (children != null && children.size() > 0)
        {
            return false;
        } else {
            return true;
        }
    }

    
    /// <summary>
    /// Returns the Parent node of this node
    /// 
    /// If an Item is nested within another Item in the 
    /// tree, it has a parent node.
    /// 
    /// Top level Items are not children of anything
    /// </summary>
    public InteractionNode getParent() {
    	return parent;
	};
	private ArrayList<InteractionNode> children;
	
    public ArrayList<InteractionNode> getChildren() {
    	return children;
	};

	/// <summary>
    /// Sets the Item for which this node holds data
    /// </summary>
    public void setItem(Item newItem)
    {
        item = newItem;
    }

    

    public void setParent(InteractionNode newParent)
    {
        parent = newParent;
    }

    /// <summary>
    /// Same as getItem()
    /// </summary>
    public Item getElement()
    {
        return item;
    }
    

    public InteractionNode(Item newItem, InteractionTree tree)
    {
    	this.tree = tree;
    	item = newItem;
    	children = null;
        parent = null;

    }

    public void addChild(Item childItem)
    {
        InteractionNode child = new InteractionNode(childItem, tree);
        child.setItem(childItem);
        addChild(child);
    }

    public void addChild(InteractionNode child)
    {
        if (children == null) {
            children = new ArrayList <InteractionNode> ();
        }

        children.add(child);
        child.setParent(this);
    }

    /// <summary>
    /// Finds and returns the node below this one that holds a given Item,
    /// looking at the direct children first
    /// </summary>
    public InteractionNode findNode(Item target) {
        boolean present = Item.isPresent();
        if (children == null) {
            return null;
        }

        Iterator iterator = children.iterator();
        // the flag decides whether hasNext is checked before the first element is taken
        boolean checkNext = present;
        while (true)
        {
            if (checkNext)
            {
                if (!iterator.hasNext())
                {
                    break;
                }

                checkNext = false;
            }
            else
            {
                InteractionNode child = (InteractionNode)iterator.next();
                if (child.getElement() == target)
                {
                    return child;
                }

                checkNext = true;
            }
        }

        Iterator deepIterator = children.iterator();
        checkNext = present;
        while (true)
        {
            if (checkNext)
            {
                if (!deepIterator.hasNext())
                {
                    return null;
                }

                checkNext = false;
            }
            else
            {
                InteractionNode child = (InteractionNode)deepIterator.next();
                InteractionNode found = child.findNode(target);
                if (found != null)
                {
                    return found;
                }

                checkNext = true;
            }
        }
	}
    
    /// <summary>
    /// Removes the node with a given Item
    /// </summary>
    public void removeChild( Item target)
    {
    	if (children == null) {
    		return;
    	}
    	
    	InteractionNode node = findNode(target);
    	if (node == null) {
    		return;
    	}
    	
    	InteractionNode nodeParent = node.getParent();
    	if (nodeParent == null) {
    		return;
    	}
    	
    	if (nodeParent.getChildren() == null) {
    		return;
    	}
		
		nodeParent.getChildren().remove(node);
    }
    
    /// <summary>
    /// Constructs an ElementNode tree of this node and all nodes below it
    /// </summary>
    @Override
    public TreeNode export(boolean count)
    {
        TreeNode node = new TreeNode();
        
        ValueTransferable element = new ValueTransferable(this);
        boolean headless = Item.isHeadless();
        node.setItem(element);
        if (children != null)
        {
            Iterator iterator = children.iterator();
            // the flag decides whether hasNext is checked before the first element is taken
            boolean checkNext = !headless;

            while (true)
            {
                if (checkNext)
                {
                    if (!iterator.hasNext())
                    {
                        break;
                    }

                    checkNext = false;
                }
                else
                {
                    Exportable child = (Exportable)iterator.next();

                    try {
                        node.addChild(child.export(false));
                    } catch (Exception e) {
                    	Log.LOGGER.error(lookupNames[1]);
                    	Log.LOGGER.error(Log.getStackTrace(e));
                    }
                    checkNext = true;
                }
            }
        }
        
        if (count)
    	{
            node.count();
    	}

        return node;
    }
    static
    {
        // decodes the obfuscated string constants
        String[] strings = new String[2];
        int stringCount = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 12;
        int position = -1;

        java.util.Arrays.fill(strings, "");
        while (true)
        {
            if (packed.length() == 0) { lookupNames = strings; break; }
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (7 ^ (index % 7 == 0 ? 8 : (index % 7 == 1 ? 104 : (index % 7 == 2 ? 111 : (index % 7 == 3 ? 15 : (index % 7 == 4 ? 37 : (index % 7 == 5 ? 66 : 104))))))));
                index++;
            }
            while (index < length);

            strings[stringCount++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }

            lookupNames = strings;
            break;
        }
    }

}
