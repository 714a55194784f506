package unnamed;

import java.util.EventListener;

public interface TreeListener extends EventListener {

	public void itemSelected(ItemSelectEvent e);  
	public void entriesChanged(ItemSelectEvent e);        
	public void itemChanged(ItemSelectEvent e);
	public void treeChanged(ItemSelectEvent e);
	public void stateChanged(ItemSelectEvent e);
}
