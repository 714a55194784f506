package app.input;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CollectionUtils;
import unnamed.Counter;

public class ModifierMask implements ModifierSet {
    public static final String
        TOKEN_A,
        TOKEN_B,
        TOKEN_C,
        TOKEN_D,
        TOKEN_E;
    
    protected int flags;
    
    /** Mask OR-ed together by {@link #computeMask()} */
    public static final int specialMask;
    
    private static int[] trace;
    
    private static final String[] tokens;
    
    public ModifierMask() { clear(); }
    
    public ModifierMask(int modifierMask) {
        this();
        this.flags = modifierMask;
    }
    
    public ModifierMask(@NotNull ModifierMask parent) {
        this();
        this.flags = parent.flags;
    }
    
    @Override
    public @NotNull String toString() {
        return new StringBuilder(tokens[0])
            .append(getModifiersText()).toString();
    }
    
    @Override
    public @NotNull String getModifiersText() {
        return InputEvent.getModifiersExText(flags);
    }
    
    @Override
    public boolean parse(String input) {
        List<String> split = new ArrayList<>(Arrays.asList(input.split(tokens[2])));
        
        clear();
        // Entries are removed as they are parsed, the remaining ones should hold the button numbers
        setMeta(split.remove(tokens[12]));
        setControl(split.remove(tokens[8]));
        int[] trace = ModifierMask.getTrace();
        setShift(split.remove(tokens[7]));
        setAlt(split.remove(tokens[10]));
       
        Pattern pattern = Pattern.compile(tokens[3]);
        Iterator<String> iterator = split.iterator();
        boolean skipCheck;
        if (trace != null) {
            int count = Counter.getCount();
            count++;
            Counter.setCount(count);
            skipCheck = true;
        } else {
            skipCheck = false;
        }
        // while a trace is set, the first pass runs without the bound check
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            Matcher matcher = pattern.matcher(iterator.next());
            if (!matcher.find() && trace == null)
                continue;
            setButton(Integer.parseInt(
                matcher.group(0).replaceAll(tokens[6], "")), true, false);
        }
        return hasAnyFlag();
    }
    
    public boolean hasAny(@Nullable Integer... masks) {
        int[] trace = ModifierMask.getTrace();
        
        if (masks == null)
            return false;
        else if (masks.length == 0) {
            return hasSpecialFlag();
        }
        
        boolean skipCheck = trace != null;
        for (int i = 0; skipCheck || i < masks.length; ++i) {
            skipCheck = false;
            Integer mask = masks[i];
            
            if (mask != null && hasButton(mask))
                return true;
        }
        
        return false;
    }
    
    public boolean hasSpecialFlag() {
        return (flags & specialMask) != 0;
    }
    
    @Override
    public boolean hasExtraFlags() {
        return (flags & ~specialMask) != 0;
    }
    public void clearExtraFlags() {
        flags &= ~specialMask;
    }
    
    public boolean hasAnyFlag() {
        return flags > 0;
    }
    
    public boolean containsAll(@Nullable Integer... masks) {
        int[] trace = ModifierMask.getTrace();
        
        if (masks == null)
            return false;
        
        boolean skipCheck = trace != null;
        for (int i = 0; skipCheck || i < masks.length; ++i) {
            skipCheck = false;
            Integer mask = masks[i];
            
            if (mask == null || !hasButton(mask))
                return false;
        }
        
        return true;
    }
    
    @Override
    public final void clear() { flags = 0; }
    
    public void setButton(int button, boolean enabled, boolean stripSpecial) {
        if (stripSpecial || button == MouseEvent.NOBUTTON) {
            clearExtraFlags();
            
            if (button == MouseEvent.NOBUTTON)
                return;
        }
        setFlag(InputEvent.getMaskForButton(button), enabled);
    }
    
    @Override
    public void setShift(boolean v) {
        setFlag(InputEvent.SHIFT_DOWN_MASK, v);
    }
    @Override
    public void setControl(boolean v) {
        setFlag(InputEvent.CTRL_DOWN_MASK, v);
    }
    @Override
    public void setMeta(boolean v) {
        setFlag(InputEvent.META_DOWN_MASK, v);
    }
    @Override
    public void setAlt(boolean v) {
        setFlag(InputEvent.ALT_DOWN_MASK, v);
    }
    @Override
    public void setAltGraph(boolean v) {
        setFlag(InputEvent.ALT_GRAPH_DOWN_MASK, v);
    }
    
    public void setFlag(int flag, boolean applyOn)
    { flags = CollectionUtils.applyFlag(flags, flag, applyOn); }
    
    public boolean hasButton(int button)
    { return (InputEvent.getMaskForButton(button) & flags) != 0; }
    
    @Override
    public boolean isShift() { return (flags & InputEvent.SHIFT_DOWN_MASK) != 0; }
    @Override
    public boolean isControl() { return (flags & InputEvent.CTRL_DOWN_MASK) != 0; }
    @Override
    public boolean isMeta() { return (flags & InputEvent.META_DOWN_MASK) != 0; }
    @Override
    public boolean isAlt() { return (flags & InputEvent.ALT_DOWN_MASK) != 0; }
    @Override
    public boolean isAltGraph() { return (flags & InputEvent.ALT_GRAPH_DOWN_MASK) != 0; }
    
    protected static final int computeMask() {
        int[] array = {};
        int mask = 0;
        
        for (int i = 0; i < array.length; ++i)
            mask |= array[i];
        
        return mask;
    }
    
    public int findFirstButton() {
        int[] trace = getTrace();
        boolean skipCheck = trace != null;
        for (int button = 1; skipCheck || button < 21; ++button) {
            skipCheck = false;
            if (hasButton(button)) return button;
        }
        
        return MouseEvent.NOBUTTON;
    }
    
    public boolean hasSameFlags(Object other) {
        if (!(other instanceof ModifierMask)) return false;
        ModifierMask mask = (ModifierMask) other;
        
        if (flags == mask.flags)
            return true;
        return false;
    }
    
    public static void setTrace(int[] newTrace) {
        ModifierMask.trace = newTrace;
    }
    public static int[] getTrace() {
        return trace;
    }
    
    static {
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\t';
        setTrace((int[]) null);
        int pos = -1;
        int key = 114;
        boolean lastPart = false;
        // each chunk is preceded by its length and decoded with a rotating xor
        Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int xor;
                switch (index % 7) {
                    case 0:
                        xor = 67;
                        break;
                    case 1:
                        xor = 64;
                        break;
                    case 2:
                        xor = 80;
                        break;
                    case 3:
                        xor = 40;
                        break;
                    case 4:
                        xor = 2;
                        break;
                    case 5:
                        xor = 54;
                        break;
                    default:
                        xor = 77;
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
            dataLength = "".length();
            chunkLength = '\u0003';
            pos = -1;
            key = 31;
            lastPart = true;
        }
        tokens = decoded;
        TOKEN_C = tokens[9];
        TOKEN_E = tokens[1];
        TOKEN_A = tokens[11];
        TOKEN_D = tokens[5];
        TOKEN_B = tokens[4];
        
        specialMask = computeMask();
    }
}
