/*
 * Iterates forward over a list of AbstractTool by passing hasNext and next to the list's own
 * iterator. remove is the Iterator default, which throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

class ToolIterator implements Iterator<AbstractTool> {
   Iterator<AbstractTool> delegate;

   ToolIterator(List<AbstractTool> makers) {
      this.delegate = makers.listIterator();
   }

   @Override
   public boolean hasNext() {
      return this.delegate.hasNext();
   }

   @Override
   public AbstractTool next() {
      return this.delegate.next();
   }
}
