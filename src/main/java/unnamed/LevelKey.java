package unnamed;

import java.util.Locale;

/**
 * The key under which a report ({@link StringListStore}) keeps the lines of one level:
 * the level's name in capitals, between brackets.
 */
public class LevelKey {

    private final String key;

    public LevelKey(String level) {
        // Null gives "[]"; " ground " gives "[GROUND]".
        key = "[" + (level == null ? "" : level.trim().toUpperCase(Locale.ROOT)) + "]";
    }

    @Override
    public String toString() {
        return key;
    }
}
