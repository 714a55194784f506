package unnamed;

import java.util.ArrayList;

/**
 * Little class to store an arraylist of integer values. To be used for geometry indices.
 */
public class IntListStore {

    private ArrayList<Integer> values = new ArrayList<>();
    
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


    public IntListStore() {
    }

    public IntListStore(ArrayList<Integer> v) {
        setValues(v);
    }

    /**
     * Sets value.
     *
     * @param nIndex index of the value.
     * @param nValue new value.
     */
    public void setValue(int nIndex, int nValue) {
        values.set(nIndex, nValue);
    }

    /**
     * Sets values.
     *
     * @param values the values to store
     */
    public void setValues(ArrayList<Integer> values) {
        this.values = values;
    }

    /**
     * Gets value.
     *
     * @param index index of the value
     * @return the value at the index.
     */
    public int getValue(int index) {
        return values.get(index);
    }

    /**
     * @return the stored values
     */
    public ArrayList<Integer> getValues() {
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
