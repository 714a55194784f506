package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import app.math.PointF2;

public class DetailTree extends AbstractTreeTable implements RecordListener, ModelEventListener, ActionListener {

	private DatasetController controller = null;	

	private boolean disabled = false;
	
	@Override
	public void setBusy(boolean flag) {
		disabled = flag;
	}
	
	@Override
	public boolean isBusy() {
		return disabled;
	}

    private int markedRow = -1;
    
	public int getMarkedRow() {
		return markedRow;
	}

	public DetailTree(DatasetController controller, FileTreeModel model, String[] labels, ConfigStore config, boolean columnOrderLocked, int columnModelHash,
    		ConfigStore treeNodeExpansionStateConfig, ConfigStore treeNodeSelectionStateConfig, ArrayList<ConfigStore> leftTabConfigs, ConfigStore config2) {
    	
        super(model, config, columnOrderLocked, columnModelHash, treeNodeExpansionStateConfig, treeNodeSelectionStateConfig, leftTabConfigs, config2);

        int flag = Entry.getLevel();
        String[] names = model.getNames();
        // With a zero flag the first name is compared before any bounds check
        boolean checkBounds = flag != 0;
        int i = 0;
        while (!checkBounds || i < names.length) {
        	checkBounds = true;
        	if (names[i].equals(LOOKUP_KEYS[0])) {
        		markedRow = i;
        	}
        	i++;
        }
    	this.controller = controller;

		if (Counter.getCount() != 0) {
			flag++;
			Entry.setLevel(flag);
		}
    }
	
    public DetailTree(DatasetController controller, FileTreeModel model, TreeCellRenderer renderer, int columnModelHash) {
        
    	super(model, renderer, columnModelHash);
        
        int state = Entry.getLevel();
        String[] names = model.getNames();
        boolean checkBounds = state == 0;
        int i = 0;
        while (!checkBounds || i < names.length) {
        	checkBounds = true;
        	if (names[i].equals(LOOKUP_KEYS[1])) {
        		markedRow = i;
        	}
        	i++;
        }
    	this.controller = controller;
	}

	@Override
	public void handleA(PropertyHolderX event) {
		if (isBusy()) {
			return;
		}
		reload(controller.getCurrentNode(), true, true);
		TreeSelectionModel selectionModel = this.getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());		
	}

	@Override
	public void handleB(PropertyHolderX event) {
		if (isBusy()) {
			return;
		}
		repaint();
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {

		selectedPath = e.getNewLeadSelectionPath();
		if(selectedPath == null) {
			selectedNode = null;
		}
		else {
			selectedNode = (ObjectNode)selectedPath.getLastPathComponent();

			controller.reset();

			Exportable value = selectedNode.getPayload().getValue();
			if (value == null) {
				return;
			}
			if (value instanceof ExpressionHandler) {
				ExpressionHandler expression = (ExpressionHandler)value;
				expression.getContext();
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
	}

	@Override
	protected void prepareChange() {
		if (AppContext.getSession() != null) {
			AppContext.getSession().refresh();
		}
	}

	@Override
	public void handleS(PropertyHolderX event) {
		if (isBusy()) {
			return;
		}
		refreshSelection();
	}

	@Override
	public void handleV(PropertyHolderX event) {
		if (isBusy()) {
			return;
		}
		refreshSelection();
	}

	@Override
	public void handleD(PropertyHolderX event) {
	}

	@Override
	public void handleW(PropertyHolderX event) {
		if (isBusy()) {
			return;
		}
		refreshSelection();
	}

	@Override
	public void handleC(PropertyHolderX event) {
		if (isBusy()) {
			return;
		}
		refreshSelection();
	}

	@Override
	public void handleT(PropertyHolderX event) {
		if (isBusy()) {
			return;
		}
		refreshSelection();
	}

	private void refreshSelection() {
		reload(controller.getCurrentNode(), true, true);
		TreeSelectionModel selectionModel = this.getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
	}

	@Override
	public void mousePressed(MouseEvent event) {
		
		super.mousePressed(event);
	  	
		int state = Entry.getLevel();

		PointF2 point = new PointF2(event.getX(), event.getY());
		
    	int row = this.getSelectedRow();
    	int column = this.getSelectedColumn();
    	
		switch (event.getButton()) {
		
    		case MouseEvent.BUTTON1:
    			if (state != 0) {
    				break;
    			}
    			return;
    			
    		case MouseEvent.BUTTON3:
    			break;
    			
			default:
				return;
    	}

    	ObjectNode treeNode = (ObjectNode)this.getPathForRow(row).getLastPathComponent();
    	ValueTransferable value = treeNode.getPayload();

		if ((value.getValue()) instanceof ExpressionHandler) {
			
			ExpressionHandler expression = (ExpressionHandler)value.getValue();
			Entry env = expression.getContext();
			
			if (column == 1) {
				Activity n = env.getNotes().get(0);
				if (n == null) {
					return;
				}
				InputEvent2 request = new InputEvent2(event.getComponent(), n, (int) point.x, (int) point.y);
				new PopupDisplay(request).display();

				if (state == 0) {
					return;
				}
			}
			if (column == 2) {
				ElementHolder e = (ElementHolder)env.getPeople().get(0);
				if (e == null) {
					return;
				}
				InputEvent2 request = new InputEvent2(event.getComponent(), e.getElement(), (int) point.x, (int) point.y);
				new PopupDisplay(request).display();

				if (state == 0) {
					return;
				}
			}
			if (column == 3) {
				Activity n = env.getNotes().get(1);
				if (n == null) {
					return;
				}
				InputEvent2 request = new InputEvent2(event.getComponent(), n, (int) point.x, (int) point.y);
				new PopupDisplay(request).display();

				if (state == 0) {
					return;
				}
			}
			if(column == 4) {
				ElementHolder e = (ElementHolder)env.getPeople().get(1);
				if (e != null) {
					InputEvent2 request = new InputEvent2(event.getComponent(), e.getElement(), (int) point.x, (int) point.y);
					new PopupDisplay(request).display();
				}
			}
		}
	}

	@Override
	public void handleU(PropertyHolderX event) {
		if (isBusy()) {
			return;
		}
		refreshSelection();
	}

	@Override
	public void handleE(PropertyHolderX event) {		
	}

	@Override
	public void handleF(PropertyHolderX event) {		
	}

	@Override
	public void handleG(PropertyHolderX event) {		
	}

	@Override
	public void handleH(PropertyHolderX event) {		
	}

	@Override
	public void handleI(PropertyHolderX event) {		
	}

	@Override
	public void handleJ(PropertyHolderX event) {		
	}

	@Override
	public void handleK(PropertyHolderX event) {		
	}

	@Override
	public void handleL(PropertyHolderX event) {		
	}

	@Override
	public void handleM(PropertyHolderX event) {		
	}

	@Override
	public void handleN(PropertyHolderX event) {	
	}


	@Override
	public void handleO(PropertyHolderX event) {	
	}


	@Override
	public void handleP(PropertyHolderX event) {	
	}

	@Override
	public void handleQ(PropertyHolderX event) {	
	}

	@Override
	public void handleR(PropertyHolderX event) {	
	}

	@Override
	protected Runnable getCompletion() {
		return ()->{
		};
	}
	
    private static final String[] LOOKUP_KEYS;

    private static final String NAME_KEY;

    // Unpacks the lookup keys
    static {
    	String[] keys = new String[2];
    	int count = 0;
    	String packed = "";
    	int packedLength = "".length();
    	int chunkLength = '\u000f';
    	int pos = -1;
    	java.util.Arrays.fill(keys, "");
    	if (packed.length() > 0)
    	while (true) {
    		pos++;
    		char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
    		int j = 0;
    		do {
    			int key;
    			switch (j % 7) {
    			case 0:
    				key = 28;
    				break;
    			case 1:
    				key = 88;
    				break;
    			case 2:
    				key = 98;
    				break;
    			case 3:
    				key = 79;
    				break;
    			case 4:
    				key = 76;
    				break;
    			case 5:
    				key = 68;
    				break;
    			default:
    				key = 37;
    				break;
    			}
    			chars[j] = (char) (chars[j] ^ (110 ^ key));
    			j++;
    		} while (j < chars.length);
    		keys[count++] = new String(chars).intern();
    		if ((pos += chunkLength) < packedLength) {
    			chunkLength = packed.charAt(pos);
    		} else {
    			break;
    		}
    	}
    	LOOKUP_KEYS = keys;
    	NAME_KEY = LOOKUP_KEYS[0];
    }
}
