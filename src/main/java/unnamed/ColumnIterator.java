/*
 * Iterator type over Column2 values that keeps the XmlDataSet passed to its constructor in the
 * table field.
 */
package unnamed;

import java.util.Iterator;

class ColumnIterator implements Iterator<Column2> {
    final XmlDataSet table;

    ColumnIterator(XmlDataSet table){
        this.table = table;
    }
    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Column2 next() {
        return null;
    }
}
