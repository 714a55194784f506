/*
 * Holds one chart item per node in a tree whose nodes all share one EventDispatcher owner, with
 * parent links set as children are added. populate copies this tree into a TreeNode tree, wrapping
 * each item in a ValueTransferable and adding levels for sub-items and their bookings. getValue
 * and getString read an item's values by id, and findNode and removeItem locate nodes by
 * reference.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;

public class TreeNode5 implements Exportable {

	private ChartItem item=null;  
	private EventDispatcher owner;
	private TreeNode5 parent;
	private ArrayList<TreeNode5> children;	
	private static final String  key;

	static {
		// the key is stored encoded
		char[] chars="".toCharArray();
		int i=0;
		if (chars.length > 0)
		do {
			int mask;
			switch (i%7) {
				case 0:
					mask=115;
					break;
				case 1:
					mask=67;
					break;
				case 2:
					mask=104;
					break;
				case 3:
					mask=101;
					break;
				case 4:
					mask=4;
					break;
				case 5:
					mask=54;
					break;
				default:
					mask=126;
					break;
			}
			chars[i]=(char)(chars[i]^(118^mask));
			i++;
		} while (i<chars.length);
		key=new String(chars).intern();
	}
	
	public EventDispatcher getOwner() {
		return owner;
	}

	/**
	 * Returns null when no item is set, as for the root node that EventDispatcher creates with a
	 * null item.
	 */
	public ArrayList<Booking> getEntries()  {
		return item!=null?item.getBookings():null;
	}
	
	
	@Exported
	public Object getValue(String id)   {
		if (item==null)
			return null;
		// Evaluator items compute the value themselves; other items are resolved by id through
		// Exporter.
		if (item instanceof Evaluator)
			return item.evaluate(key,id.split(""));
		return Exporter.resolve(id,item);
	}
	
	@Exported
	public Object getString(String id)  {
		Object a=getValue(id);
		if (a==null)
			return new String("");
		return a.toString();
	}
	
	public ArrayList<ConfigStore> collect(Object parent)   {
		return null;
	}
	
	public boolean isLeaf()  {
		// A null children list counts as a leaf too, since the list only exists after the first
		// addChild.
		return children==null || children.size()<=0;
	}
	
	public TreeNode5 getParent()  {
		return parent;
	}
	
	public ArrayList<TreeNode5> getChildren()  {
		return children;
	}
	
	public void setItem(ChartItem item)  {
		this.item=item;
	}
	
	public void setParent(TreeNode5 parent)  {
		this.parent=parent;
	}

	public ChartItem getItem() {
		return item;
	}
	
	public TreeNode5(EventDispatcher owner) {
		item=null;
		children=null;
		parent=null;
		this.owner=owner;
	}
	
	public void populate(TreeNode root)  {
		if (children==null)
			return;
		// Example: a child A with sub-item S holding bookings b1 and b2 gives A's copy, then A's
		// own TreeNode5 children, then S with b1 and b2 under it.
		for (TreeNode5 c:children)  {
			TreeNode f=new TreeNode();
			root.addChild(f);
			f.setItem(new ValueTransferable(c.getItem()));
			c.populate(f);
			for (ChartItem i:c.getItem().getSubItems())   // for each child chart item a new level of subtree is added
			{
				TreeNode e=new TreeNode();
				f.addChild(e);
				e.setItem(new ValueTransferable(i));
				for (Booking b:i.getBookings())
				{
					TreeNode o=new TreeNode();
					e.addChild(o);
					o.setItem(new ValueTransferable(b));  
				}
			}
		}
	}
	
	public void addItem(ChartItem item)  {
		TreeNode5 child=new TreeNode5(owner);
		child.setItem(item);
		addChild(child);
	}
	
	public void addChild(TreeNode5 child)  {
		if (children==null)
			children=new ArrayList<TreeNode5>();
		children.add(child);
		// The back-link is what lets removeItem detach a found node from its parent.
		child.setParent(this);
	}
	
	public TreeNode5 findNode(ChartItem item)  {   // recursively look in the tree
		if (children==null)
			return null;
		// Direct children are checked before descending, so a shallower match wins; this node's
		// own item is never compared.
		for (TreeNode5 c:children)
			if (c.getItem()==item)
				return c;
		for (TreeNode5 t:children) {
			TreeNode5 found=t.findNode(item);
			if (found!=null)
				return found;
		}
		return null;
	}
	
	public void removeItem(ChartItem item)  {
		if (children==null)
			return;
		// Only the first match is removed, and its whole subtree goes with it.
		TreeNode5 x=findNode(item);
		if (x!=null)  {
			TreeNode5 parent=x.getParent();
			if (parent!=null && parent.getChildren()!=null)
				parent.getChildren().remove(x);
		}
	}
	
}
