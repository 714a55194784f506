package unnamed;

import java.util.EventListener;

public interface ModelListener2 extends EventListener {
   void onEvent(ModelEvent2 event);
}
