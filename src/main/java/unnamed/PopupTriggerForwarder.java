package unnamed;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Passes a popup trigger up the parent chain, collecting every binding on the
// way; only the listener that wrapped the event handles it afterwards.
class PopupTriggerForwarder extends MouseAdapter {
	
	final ComponentBinding binding;
	PopupTriggerForwarder(ComponentBinding binding){
		this.binding = binding;
	}
	@Override
	public void mouseReleased(MouseEvent evt){
		boolean intercept=LayoutBase.checkDebug()==0;
		if(!evt.isPopupTrigger())return;
		
		if(evt instanceof PopupEvent){
			intercept=false;
		}else{
			evt.consume();
			evt = new PopupEvent(evt);
		}
		
		PopupEvent popEvt = (PopupEvent)evt;
		popEvt.targets.add(binding);
		Component parent=binding.getComponent().getParent();
		parent.dispatchEvent(evt);

		if(intercept) binding.handleDrop(popEvt);
	}
}
