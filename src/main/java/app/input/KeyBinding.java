package app.input;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import unnamed.CollectionUtils;
import unnamed.Counter;
import unnamed.Log;
import unnamed.LocalizedText;

public class KeyBinding {
    private String name;
    
    protected @NotNull List<ModifierSet> items;
    
    private final @NotNull LocalizedText key;

    public @NotNull String getName() { return name; }
    
    public @NotNull List<ModifierSet> getItems() { return items; }
    public @NotNull LocalizedText getKey() { return key; }
    public @NotNull LocalizedText getNormalizedKey() { return key.suffixed(); }
    
    /** Creates a KeyBinding with the given name, key text and modifier sets */
    public KeyBinding(@NotNull String name, @NotNull LocalizedText keyText, ModifierMask... modifiers) {
        this.name = Objects.requireNonNull(name, messages[3]);
        this.key = Objects.requireNonNull(keyText, messages[4]);
        
        items = CollectionUtils.toList(modifiers);
    }
    
    @Deprecated
    public KeyBinding(@NotNull KeyBinding binding) {
        this(binding.getName(), binding.getKey());
        items.addAll(binding.getItems());
    }
    
    @Override
    public String toString() {
        int[] trace = ModifierMask.getTrace();
        
        StringBuilder sb = new StringBuilder(String.format(messages[1],
            getKey().toString(),
            getNormalizedKey().toString()));
        
        // while a trace is set, the first pass runs without the bound check
        Iterator<ModifierSet> iterator = getItems().iterator();
        boolean skipCheck = trace != null;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            
            sb.append(iterator.next().toString() + "\n");
        }
        sb.append("");
        
        String result = sb.toString();
        if (Counter.getState() != 0) {
            ModifierMask.setTrace(new int[5]);
        }
        return result;
    }
    
    /* Items are compared pairwise with equals */
    public @NotNull boolean hasDuplicateItems() {
        return ModifierSet.containsDuplicate(getItems());
    }
    
    public static boolean hasConflict(KeyBinding... bindings) {
        int[] trace = ModifierMask.getTrace();
        List<ModifierSet> localSet = new ArrayList<>();
        boolean skipCheck = trace != null;
        for (int i = 0; skipCheck || i < bindings.length; ++i) {
            skipCheck = false;
            localSet.addAll(bindings[i].getItems());
        }
        
        return ModifierSet.containsDuplicate(localSet);
    }
    
    public boolean matches(List<String> parts) {
        int[] trace = ModifierMask.getTrace();
        
        if (!Objects.equals(getName(), parts.get(0)))
            return false;
        
        String[] userSplit = parts.get(1).split("");
        
        boolean skipCheck = trace != null;
        for (int i = 0; skipCheck || i < userSplit.length; ++i) {
            skipCheck = false;
            String current = userSplit[i];
            
            if (i >= getItems().size()) {
                Log.LOGGER.error(messages[5]);
                if (trace == null)
                    continue;
            }
            
            if (!getItems().get(i).parse(current))
                Log.LOGGER.error(messages[2]);
        }
        
        return true;
    }
    
    public String serialize() {
        int[] trace = ModifierMask.getTrace();
        StringBuilder sb = new StringBuilder(getName() + messages[0]);
        
        boolean skipCheck = trace != null;
        for (int i = 0; skipCheck || i < getItems().size(); ++i) {
            skipCheck = false;
            
            if (i > 0)
                sb.append("");
            
            ModifierSet item = getItems().get(i);
            String local = item.getModifiersText();
            sb.append(local);
        }
        
        return sb.toString();
    }
    
    public boolean hasSameItems(KeyBinding other) {
        int[] trace = ModifierMask.getTrace();
        
        if (getItems().size() != other.getItems().size())
            return false;
        
        boolean skipCheck = trace != null;
        for (int i = 0; skipCheck || i < getItems().size(); ++i) {
            skipCheck = false;
            if (!other.itemAt(i).equals(itemAt(i)))
                return false;
        }
        
        return true;
    }
    
    private ModifierSet itemAt(int idx) {
        return idx >= getItems().size() ? null : items.get(idx);
    }
    
    public void reset() {
        int[] trace = ModifierMask.getTrace();
        
        Iterator<ModifierSet> iterator = getItems().iterator();
        boolean skipCheck = trace != null;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            iterator.next().clear();
        }
    }
    
    private static final String[] messages;
    
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0002';
        int pos = -1;
        int key = 82;
        boolean lastPart = false;
        // each chunk is preceded by its length and decoded with a rotating xor
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int xor;
                switch (index % 7) {
                    case 0:
                        xor = 121;
                        break;
                    case 1:
                        xor = 5;
                        break;
                    case 2:
                        xor = 114;
                        break;
                    case 3:
                        xor = 72;
                        break;
                    case 4:
                        xor = 16;
                        break;
                    case 5:
                        xor = 58;
                        break;
                    default:
                        xor = 123;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ xor));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u001b';
            pos = -1;
            key = 52;
            lastPart = true;
        }
        messages = decoded;
    }
}
