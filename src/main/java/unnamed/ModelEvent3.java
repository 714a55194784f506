package unnamed;

/**
 * Event describing a change of type {@link ChangeKind} on an {@link Element2},
 * with optional data and a handled flag.
 */
public class ModelEvent3 
{
    
    private Element2 source;
    private Object data = null;
   
    private boolean handled;
    private ChangeKind type;

    
    private static int[] indexMap;

    static {
        if (getIndexMap() != null) {
            setIndexMap(new int[3]);
        }
    }



    // -- Construction ---------------------------------------------------------
    
    public ModelEvent3 (Element2 source,ChangeKind type) {
        super();
        
        this.source = source;
        this.type = type;
    }

    /**
     * Creates a new {@link ModelEvent3}.
     * 
     * @param source the changed element
     * @param type_ the {@link ChangeKind} 
     * @param handled_ the handled flag
     */
    public ModelEvent3 (Element2 source, ChangeKind type_, boolean handled_) {
       
       
       this (source, type_);
     
       
       this.handled = handled_;
    }

    
    public Element2 getSource() { 
        return this.source; 
    }


    // -- Handling -------------------------------------------------------------
    
    public void setHandled (boolean b) {   
        this.handled = b; 
    }

    public boolean isHandled() { 
        return this.handled; 
    }



    // Property Access
    public Object getData() { 
        return this.data; 
    }

    public void setData (Object data) { 
        this.data = data; 
    }



    // type of event just occurred
    public ChangeKind getType() { 
        return this.type; 
    }



    public static void setIndexMap(int[] indexMap) {
        ModelEvent3.indexMap = indexMap;
    }

    public static int[] getIndexMap() {
        return indexMap;
    }
}
