package unnamed;

/**
 * <p>PropertyStore</p>
 * <p>Description: The {@code PropertyStore} interface declares accessors for
 * keyed properties and flags, and a reset operation.
 */
public interface PropertyStore extends Context3
{
    // -- Queries --------------------------------------------------------------
    public String getTitle();
    public long getTimestamp();
    public String getDescription2();
    
    /**
     * Gets a property by key.
     *
     * @param key the key to lookup the property-value for
     *
     * @return the property-value
     */
    public Object getProperty (String key);

    /**
     * Adds a property (or replaces the value of an existing property).
     * 
     * @param key the property-key
     * @param value the property-value
     * @param local_flag 
     */
    public void setProperty (String key, Object value, boolean local_flag);

    /**
     * Sets or clears a flag.
     * 
     * @param key the flag
     * @param on_off
     */
    public void setFlag (String key, boolean on_off);


    public void reset();
}
