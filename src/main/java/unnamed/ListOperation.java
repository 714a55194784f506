/*
 * A labelled widget that also keeps a list of keys from its constructor and returns that same list
 * reference from getItems.
 */
package unnamed;

import java.util.List;

public class ListOperation extends LabelledWidget {
   protected List<Key> items2;

   public ListOperation(LocalizedText labelTrans, Key name, BindingFactory entities2, List<Key> items, LayoutBase layout) {
      super(labelTrans, name, entities2, layout);
      this.items2 = items;
   }

   public List<Key> getItems() {
      return this.items2;
   }
}
