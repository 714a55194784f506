package unnamed;

/**
 * Event carrying its source and two optional values.
 */
public class DispatchEvent
{
    private Counter3 source;
    private Object payload = null;
    private Object extra = null;

    
    /**
     * @param source_ the source of the event
     */
    public DispatchEvent (Counter3 source_) {
        super();
        this.source = source_;
    }
 

    public Counter3 getSource() { return this.source; }
    public Object getPayload() { return this.payload; }

    /**
     * param payload
     */
    public void setPayload (Object payload_) { this.payload = payload_; }


    /**
     * @return extra
     */
    public Object getExtra() { return this.extra; }

    /**
     * param extra
     */
    public void setExtra (Object extra_) { this.extra = extra_; }
}
