package unnamed;

/** A list change that carries the new list (or item) and its index. */
public class TypedValue extends ChangeEvent5 {

    final ListKind type;
    final Object value;
    final int index;

    public TypedValue(ListKind type, Object value, int index) {
        super(type, null);
        this.type = type;
        this.value = value;
        this.index = index;
    }

    public TypedValue(ListKind type, Object value) {
        this(type,value,-1);
    }

    public ListKind getType() {return type;}

    public Object getValue() {return value;}

    public int getIndex() {return index;}
}
