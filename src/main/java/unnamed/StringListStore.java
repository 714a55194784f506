package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import lombok.Getter;
import lombok.Setter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StringListStore {

    @NotNull @Getter private ConfigStore<String, ArrayList<String>> store;
    public int size() {
        return store.size();
    }
    public boolean isEmpty() {
        return size() == 0;
    }
    @Getter @Setter private boolean changed = false;


    private static final String[] strings;
    public static final String debugKey;
    public static final String warnKey;

    static {
        String[] decoded = new String[12];
        int count = 0;

        // first packed block: each chunk is preceded by its length
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001d';
        int pos = -1;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 15);
            pos += chunkLength;
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }

        // second packed block, decoded with another key
        packed = "";
        packedLength = packed.length();
        chunkLength = '\u0006';
        pos = -1;
        if (packed.length() > 0)
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 26);
            pos += chunkLength;
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }

        strings = decoded;
        debugKey = new LevelKey(strings[0]).toString();
        warnKey = new LevelKey(strings[2]).toString();
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 78;
                    break;
                case 5:
                    mask = 71;
                    break;
                default:
                    mask = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }


    private static final StringListStore INSTANCE = new StringListStore();

    /** The application-wide store (lists read from the settings, such as the button lists of the tool panels). */
    public static StringListStore getInstance() {
        return INSTANCE;
    }

    public StringListStore() {
        store = new ConfigStore();
    }

    public synchronized void add(String key, String content) {
        List<String> list = store.get(key);
        if(list == null) {
            list = new ArrayList<>();
            store.set(key, list);
        }
        list.add(content);
    }

    /** Adds a line to the list of a level (a {@link LogLevel} key). */
    public void log(String levelKey, String message) {
        add(levelKey, message);
    }

    /** The lines under the key, or an empty list. */
    @SuppressWarnings("unchecked")
    public List<String> getEntries(String key) {
        Object list = store.get(key);
        return list instanceof List ? (List<String>) list : new ArrayList<>();
    }

    /** Adds a line to the list under the key. */
    public void addEntry(String key, String value) {
        add(key, value);
    }

    /** All lists as text, each under its key, as {@link #writeFile(String)} writes them. */
    public String getText() {
        java.io.StringWriter text = new java.io.StringWriter();
        try (PrintWriter pw = new PrintWriter(text)) {
            writeEntries(pw, null);
        }
        return text.toString();
    }

    public String getJoined(String key) {
        List<String> list = store.get(key);
        if(list == null) {
            return "";
        }
        return String.join("\n", list);
    }

    public String toText() {
        if(store.size() == 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, ArrayList<String>> entry : store.entries()) {
            String key = entry.getKey();
            if(key == null) {
               continue;
            }

            String text = "";
            ArrayList<String> list = entry.getValue();
            if(list != null) {
                text = String.join("\n", list);
            }

            if(builder.length() != 0) {
                builder.append(strings[8]);
            }
            builder.append(key + strings[3]);
            builder.append(text);
        }
        return builder.toString();
    }

    @NotNull
    public List<String> getAll() {
        List<String> list = new ArrayList<>();
        if(store.size() == 0) {
            return list;
        }

        for (Map.Entry<String, ArrayList<String>> entry : store.entries()) {
            String key = entry.getKey();
            if(key == null) {
                continue;
            }
            list.addAll(entry.getValue());
        }
        return list;
    }

    @NotNull
    public List<String> getList(@Nullable String key) {
        List<String> list = store.get(key);
        if(list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public boolean containsKey(@Nullable String key) {
        if(store.get(key) != null) {
            return true;
        }
        return false;
    }

    public String toFormattedText(String keyPrefix, boolean isDebug) {
        if(store.size() == 0) {
            return null;
        }

        String str = "";
        for (Map.Entry<String, ArrayList<String>> entry : store.entries()) {
            String key = entry.getKey();
            if(key == null) {
                continue;
            }

            String text = "";
            ArrayList<String> list = entry.getValue();
            if(list != null) {
                if(isDebug) {
                    for (String value : list) {
                        text += strings[9] + (keyPrefix != null ? keyPrefix : "") + value + strings[4];
                    }
                } else {
                    text = String.join("\n", (keyPrefix != null ? keyPrefix : "") + list);
                }
            }

            if(!str.equals("")) {
                str = str + (isDebug ? strings[5] : strings[7]);
            }
            if(isDebug) {
                str = str +
                        strings[1] + (keyPrefix != null ? keyPrefix : "") + key + strings[10];
            } else {
                str = str + (keyPrefix != null ? keyPrefix : "") + key + strings[6];
            }
            str = str + text;
        }
        return str;
    }

    public void clear() {
        store.clear();
    }

    /**
     * writes all
     */
    public boolean writeFile(String filepath) {
        boolean isWritten = false;
        try (FileWriter fw = new FileWriter(filepath);
             PrintWriter pw = new PrintWriter(fw)) {
            isWritten = writeEntries(pw, null);
        } catch(IOException ex) {
            Log.LOGGER.error(Log.describe(ex));
        }

        return isWritten;
    }

    public boolean writeLeveledFile(String filepath) {
        boolean isWritten = false;
        try (FileWriter fw = new FileWriter(filepath);
             PrintWriter pw = new PrintWriter(fw)) {
            isWritten = writeEntries(pw, LogLevel.INFO.getKey());
            if(isWritten) {
                isWritten = writeEntries(pw, LogLevel.ERROR.getKey());
            }
            if(isWritten) {
                isWritten = writeEntries(pw, warnKey);
            }
            if(isWritten) {
                isWritten = writeEntries(pw, debugKey);
            }
        } catch (IOException ex) {
            Log.LOGGER.error(Log.describe(ex));
        }
        return isWritten;
    }

    /**
     * @param filterKey Writes a specific list. Pass null to get all entries.
     */
    private boolean writeEntries(PrintWriter pw, String filterKey) {
        for (Map.Entry<String, ArrayList<String>> entry : store.entries()) {
            String key = entry.getKey();
            if(key == null || (filterKey != null && !key.equals(filterKey))) {
                continue;
            }

            List<String> list = entry.getValue();
            if(list == null) {
                continue;
            }
            pw.println(key + strings[11]);
            for (String value : list) {
                pw.println(value);
            }
            pw.println("");
        }
        return true;
    }
}
