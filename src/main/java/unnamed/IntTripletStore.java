package unnamed;

/**
 * Little class to store three integer values. To be used for geometry indices.
 */
public class IntTripletStore {

    private int[] values = new int[3];
    
    private ConfigStore store = new ConfigStore();
    
    /**
     * @param aStore the store to set
     */
    public void setStore(ConfigStore aStore) {
        store = aStore;
    }

    /**
     * @return the store
     */
    public ConfigStore getStore() {
        return store;
    }


    /**
     * @param string the key to look up
     * @return the value stored for the key
     */
    public Object lookup(Object string) {
        return store.get(string);
    }


    public IntTripletStore() {
    }

    public IntTripletStore(int a, int b, int c) {
        setAll(a, b, c);
    }

    /**
     * Sets value.
     *
     * @param nIndex index of the value.
     * @param nValue new value.
     */
    public void setValue(int nIndex, int nValue) {
        values[nIndex] = nValue;
    }

    /**
     * Sets all values.
     * 
     * @param nValue1 first value
     * @param nValue2 second value
     * @param nValue3 third value
     */
    public void setAll(int nValue1, int nValue2, int nValue3) {
        values[0] = nValue1;
        values[1] = nValue2;
        values[2] = nValue3;
    }

    /**
     * Gets value.
     *
     * @param index index of the value
     * @return the value at the index.
     */
    public int getValue(int index) {
        return values[index];
    }

    /**
     * @return the stored values
     */
    public int[] getValues() {
        return values;
    }

    /**
     * Puts a value into the store.
     *
     * @param key the key.
     * @param value the value.
     */
    public void put(Object key, Object value) {
        store.set(key, value);
    }

}
