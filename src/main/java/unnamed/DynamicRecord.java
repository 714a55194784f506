package unnamed;

/**
 * A {@link ConfigStore} read from a settings document, see {@link MarkupParser}.
 */
public class DynamicRecord extends ConfigStore<Object, Object> {

    public DynamicRecord() {
        super();
    }

    /**
     * Reads the settings from the text right away.
     */
    public DynamicRecord(String text) {
        super(text);
    }

    /** Reads more settings from the text form of {@link ConfigStore} */
    public void parse(String text) {
        parse2(text);
    }

    /**
     * The same lookup as getObjectOrDefault, with the same arguments.
     */
    public <T> T getValueOr(Object key, Class<T> type, T defaultValue) {
        return getObjectOrDefault(key, type, defaultValue);
    }
}
