package unnamed;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;

public class EventDispatcher implements RecordListener {
	private ObjectProperties holder=new ObjectProperties();

	public ObjectProperties getHolder() {
		return holder;
	}
	
	private final EventListenerList listeners=new EventListenerList();
	protected TreeNode5 rootNode=null;
	protected AppContext3 model;
	
	public AppContext3 getModel() {
		return model;
	}
	
	protected Document3 source=null;	
	private final static String[] keys;

	static {
		// the keys are stored encoded, each part prefixed by its length
		String[] decoded=new String[10];
		java.util.Arrays.fill(decoded,"");
		int count=decodeParts("",18,decoded,0);
		decodeParts("",45,decoded,count);
		keys=decoded;
	}

	private static int decodeParts(String packed,int key,String[] out,int count) {
		if (packed.isEmpty())
			return count;
		int pos=0;
		int length='\n';
		while (true) {
			out[count++]=decode(packed.substring(pos,pos+length),key);
			pos+=length;
			if (pos>=packed.length())
				return count;
			length=packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String part,int key) {
		char[] chars=part.toCharArray();
		int i=0;
		do {
			int mask;
			switch (i%7) {
				case 0:
					mask=20;
					break;
				case 1:
					mask=75;
					break;
				case 2:
					mask=38;
					break;
				case 3:
					mask=108;
					break;
				case 4:
					mask=96;
					break;
				case 5:
					mask=119;
					break;
				default:
					mask=100;
					break;
			}
			chars[i]=(char)(chars[i]^(key^mask));
			i++;
		} while (i<chars.length);
		return new String(chars).intern();
	}

	public Document3 getSource() {
		return source;
	}
	
	public EventDispatcher(Document3 source,AppContext3 model,ArrayList<ChartItem> items) {
		this.source=source;
		this.model=model;
		initNodes(items);
	}
	
	public void addListener(TreeListener g) {
		for (TreeListener f:listeners.getListeners(TreeListener.class))
			if (f==g) {
				return;
			}
		listeners.add(TreeListener.class, g);
	}

	public void removeListener(TreeListener g) {
		listeners.remove(TreeListener.class, g);
	}
	
	public TreeListener[] getListeners() {
		return listeners.getListeners(TreeListener.class);
	}
	
	public TreeNode buildTree()  {		
		TreeNode root=new TreeNode();
		root.setItem(new ValueTransferable(null));  // the root carries an empty item
		if (rootNode!=null)
			rootNode.populate(root);
		return root;
	}
	
	public void initNodes(ArrayList<ChartItem> items)  {
		rootNode=new TreeNode5(this);   
		rootNode.setItem(null);  //empty here
		if (items!=null)
			for (ChartItem item:items)  {
				TreeNode5 x=new TreeNode5(this);
				x.setItem(item);
				rootNode.addChild(x);
			}
	}
	
	@Override
	public void handleA(PropertyHolderX e)  {
		Document3 src=(Document3)e.get(keys[2]);
		ArrayList<ChartItem> items=(ArrayList<ChartItem>)e.get(keys[6]);
		if (items == null)
			return;
		initNodes(items);
		if (getListeners()==null || getListeners().length==0)
			return;
		ItemSelectEvent ev=new ItemSelectEvent();
		ev.put(keys[1],this);
		ev.put(keys[2],src);
		for (TreeListener l:getListeners())
			l.treeChanged(ev);
	}
	
	@Override
	public void handleB(PropertyHolderX e)  {
		Document3 src=(Document3)e.get(keys[2]);
		ArrayList<ChartItem> items=(ArrayList<ChartItem>)e.get(keys[7]);
		initNodes(items);
		if (getListeners()==null || getListeners().length==0)
			return;
		ItemSelectEvent ev=new ItemSelectEvent();
		ev.put(keys[1],this);
		ev.put(keys[2],src);
		for (TreeListener l:getListeners())
			l.treeChanged(ev);
	}
	
	@Override
	public void handleC(PropertyHolderX e)  {               
		Document3 src=(Document3)e.get(keys[2]);
		if (getListeners()==null || getListeners().length==0)
			return;
		ItemSelectEvent ev=new ItemSelectEvent();
		ev.put(keys[1],this);
		ev.put(keys[2],src);
		ev.put(keys[3],e.get(keys[9]));
		for (TreeListener l:getListeners())
			l.entriesChanged(ev);
	}
	
	@Override
	public void handleD(PropertyHolderX e) {               
		Document3 src=(Document3)e.get(keys[2]);
		if (getListeners()==null || getListeners().length==0)
			return;
		ItemSelectEvent ev=new ItemSelectEvent();
		ev.put(keys[1],this);
		ev.put(keys[2],src);
		ev.put(keys[0],e.get(keys[8]));
		for (TreeListener l:getListeners())
			l.treeChanged(ev);
	}
	
	
	@Override
	public void handleE(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleF(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleG(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleH(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleI(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleJ(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleK(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleL(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleM(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleN(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleO(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleS(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleT(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleU(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleV(PropertyHolderX e) {
		Document3 src=(Document3)e.get(keys[2]);
		if (getListeners()==null || getListeners().length==0)
			return;
		ItemSelectEvent ev=new ItemSelectEvent();
		ev.put(keys[1],this);
		ev.put(keys[2],src);
		for (TreeListener l:getListeners())
			l.treeChanged(ev);
	}
	
	@Override
	public void handleW(PropertyHolderX e) {
		Document3 src=(Document3)e.get(keys[5]);
		if (getListeners()==null || getListeners().length==0)
			return;
		ItemSelectEvent ev=new ItemSelectEvent();
		ev.put(keys[4],this);
		ev.put(keys[2],src);  
		for (TreeListener l:getListeners())
			l.stateChanged(ev);
	}
	
	@Override
	public void handleP(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleQ(PropertyHolderX e) {
		// we dont handle this event here
	}
	
	@Override
	public void handleR(PropertyHolderX e) {
		// we dont handle this event here
	}
	
}
