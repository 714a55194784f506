package unnamed;

/**
 * Forwards update events to the handler, passing it the target
 */
class ForwardingListener implements EventAdapter2 {
        //<editor-fold defaultstate="collapsed" desc="FIELDS">
        final AppContext3 target; // The context passed to the handler
        private final Constants handler;
        //</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="CTOR: ForwardingListener(AppContext3 target, Constants handler)">
        ForwardingListener(AppContext3 target, Constants handler) {
                this.target = target;
                this.handler = handler;
        }
        //</editor-fold>
        
        //<editor-fold defaultstate="collapsed" desc="ADAPTER::onUpdate">
        @Override
        public void onUpdate(PropertyBase event) {
                handler.bind(target);
        }
        //</editor-fold>
}
