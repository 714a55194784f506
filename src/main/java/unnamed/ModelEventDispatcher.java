package unnamed;

/**
 * Forwards model events to its {@link ItemManager}.
 */
 class ModelEventDispatcher extends AbstractModelAdapter {
    
    final ItemManager owner;


    ModelEventDispatcher (ItemManager parent_) {
        super();

        this.owner = parent_;
    }

 
    
    @Override
    public void handleModelEvent (ModelEvent3 event) {
        switch (event.getType()) {
            // remove the deleted item
            case ITEM_DELETED -> {
                this.owner.removeItemByKey ((Marker) event.getSource());
            }
            
            // find the item of the changed element and apply the change to it
            case RECALCULATE_SHAPE,STRUCTURE_MODIFIED -> {
                AbstractTool item = this.owner.findItemFor (event.getSource());
                if (item == null) break;
                this.owner.applyChange (item, event);
            }
        

            case MATRIX_MODIFIED -> {
                AbstractTool item = this.owner.findItemFor (event.getSource());
                if (item != null) this.owner.applyChange (item, event);
            }

        }
    }
}
