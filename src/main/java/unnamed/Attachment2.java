/*
 * Holds an owner node and a value that are set only by the constructor and have no setters, plus
 * three slots named first, second and third that callers fill later through setters.
 */
package unnamed;

public class Attachment2 {
    /**
     * The three slots start null and stay null until their setters run.
     */
    private Object first = null;
    private Object second = null;
    private Object third = null;
    private Object value = null;
    private PropertyNode owner = null;
    
    public Attachment2(PropertyNode owner, Object value) {
        this.owner = owner;
        this.value = value;
    }
    
    public PropertyNode getOwner() {
        return owner;
    }
    
    public Object getValue() {
        return value;
    }
    
    public Object getFirst() {
        return first;
    }
    
    public Object getSecond() {
        return second;
    }
    
    public void setFirst(Object first) {
        this.first = first;
    }
    
    public void setSecond(Object second) {
        this.second = second;
    }

    public Object getThird() {
        return third;
    }

    public void setThird(Object third) {
        this.third = third;
    }
}
