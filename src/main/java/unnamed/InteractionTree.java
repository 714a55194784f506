package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class InteractionTree {
	private TreeContext context = new TreeContext();
	
	
	/// <summary>
	/// The context of the tree.
	/// </summary>
	public TreeContext getContext() {
    	return context;
    }
	
	
    protected ArrayList<InteractionNode> nodes = null;
    protected TreeOwner owner;
    
    
	
    public ArrayList<InteractionNode> getNodes() {
    	return nodes;
	}
    
    
    /// <summary>
    /// Returns the owner that hosts this tree
    /// </summary>
    public TreeOwner getOwner() {
    	return owner;
	}

	
    /// <summary>
    /// The items of the root nodes of the tree
    /// </summary>
    protected ArrayList<Item> items = new ArrayList<Item>();
    
    
    
    private static final String debugMessage;
    static
    {
        // decodes the obfuscated string constant
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (chars.length > 0)
        do
        {
            chars[index] = (char) (chars[index] ^ (58 ^ (index % 7 == 0 ? 25 : (index % 7 == 1 ? 120 : (index % 7 == 2 ? 58 : (index % 7 == 3 ? 4 : (index % 7 == 4 ? 83 : (index % 7 == 5 ? 5 : 12))))))));
            index++;
        }
        while (index < length);
        debugMessage = new String(chars).intern();
    }
    
    public ArrayList<Item> getItems()
    {
        return items;
    }


    /// <summary>
    /// Creates a tree hosted by the given owner.
    /// </summary>
    public InteractionTree(TreeOwner host)
    {
        owner = host;
    }
    
    /// <summary>
    /// Builds the ElementNode tree of the interaction tree and returns
    /// the root node
    /// </summary>
    public TreeNode buildTree()
    {
        Log.LOGGER.debug(debugMessage);
        
        TreeNode root = new TreeNode();
        boolean present = Item.isPresent();

        ValueTransferable rootElement = new ValueTransferable((InteractionNode)null);
        root.setItem(rootElement);
        if (nodes != null)
        {
            Iterator iterator = nodes.iterator();
            // the flag decides whether hasNext is checked before the first element is taken
            boolean checkNext = present;

            while (true)
            {
                if (checkNext)
                {
                    if (!iterator.hasNext())
                    {
                        return root;
                    }

                    checkNext = false;
                }
                else
                {
                    InteractionNode node = (InteractionNode)iterator.next();
                    TreeNode child = new TreeNode();
                    root.addChild(child);
                    child.setItem(new ValueTransferable(node));
                    checkNext = true;
                }
            }
        }

        return root;
    }
    
    /// <summary>
    /// Sets up the root nodes using a list of Items
    /// </summary>
    public void setItems(ArrayList<Item> list)
    {
        boolean present = Item.isPresent();
        if (nodes != null)
        {
            nodes.clear();
        }

        items.clear();
        nodes = new ArrayList<InteractionNode>();
        if (list != null)
        {
            Iterator iterator = list.iterator();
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
                    Item item = (Item)iterator.next();
                    InteractionNode node = new InteractionNode(item, this);
                    nodes.add(node);
                    items.add(item);
                    checkNext = true;
                }
            }
        }
    }
    
    /// <summary>
    /// Finds and returns the root items of a certain type
    /// </summary>
    public ArrayList<Item> findItems(String type)
    {
        boolean present = Item.isPresent();
        if (type == null) {
            return null;
        } else {
            ArrayList found = new ArrayList<Item>();
            int index = 0;
            // the flag decides whether the bound is checked before the first item is taken
            boolean checkIndex = present;
            while (true) {
                if (checkIndex) {
                    if (index >= items.size()) {
                        return found;
                    }
                    checkIndex = false;
                } else {
                    Item item = items.get(index);
                    if (type.equals(item.getType())) {
                        found.add(item);
                    }
                    index++;
                    checkIndex = true;
                }
            }
        }
    }
}
