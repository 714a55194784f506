/*
 * Wraps either a fixed value or a ValueProvider as a Transferable for AWT data transfer. When a
 * provider is set, it takes priority and is queried on each getTransferData call, so the data can
 * change between requests. The class's own flavor returns the object itself, stringFlavor returns
 * its toString, and any other flavor throws UnsupportedFlavorException. When a class-based flavor
 * exists, it is listed first among the offered flavors.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class DataTransferable implements Transferable {

    /**
     * Two names are decoded once at class load: strings[1] names TRANSFERABLE_FLAVOR and the
     * provider-class flavor, and strings[0] names the value-class flavor.
     */
    private static final String[] strings = decode("", '0', 86, new String[2]);

    public static final String flavorName = strings[1];
    public static final DataFlavor TRANSFERABLE_FLAVOR =
            new DataFlavor(DataTransferable.class, flavorName);

    private ValueProvider provider;
    private Object value;

    private DataFlavor valueFlavor;

    public DataTransferable(Object value) {
        this.value = value;
        // Because value.getClass() is called, a null value throws NullPointerException here.
        this.valueFlavor = new DataFlavor(value.getClass(), strings[0]);
    }
    /**
     * No valueFlavor is set, so getFlavor returns null and only two flavors are listed.
     */
    public DataTransferable(ValueProvider provider) {
        this.provider = provider;
    }
    public DataTransferable(Class<?> clazz, ValueProvider provider) {
        this.provider = provider;
        this.valueFlavor = new DataFlavor(clazz, strings[1]);
    }

    public DataFlavor getFlavor() {
        return valueFlavor;
    }


    @Override
    public DataFlavor[] getTransferDataFlavors() {
        if (valueFlavor != null) {
            return new DataFlavor[]{valueFlavor, TRANSFERABLE_FLAVOR, DataFlavor.stringFlavor};
        } else {
            return new DataFlavor[]{TRANSFERABLE_FLAVOR, DataFlavor.stringFlavor};
        }
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {

        if(flavor.equals(TRANSFERABLE_FLAVOR)) {
            if (provider != null) {
                return provider.get();
            } else {
                return value;
            }
        }
        else if(flavor.equals(DataFlavor.stringFlavor)) {
            if (provider != null) {
                // If the provider returns null, this toString call throws NullPointerException.
                return provider.get().toString();
            }
            return value.toString();
        }
        else { throw new UnsupportedFlavorException(flavor); }
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.equals(TRANSFERABLE_FLAVOR)) {
            return true;
        } else if(flavor.equals(DataFlavor.stringFlavor)) {
            return true;
        }
        return false;
    }

    /*
     * Decodes an encoded literal made of chunks, each chunk after the first
     * one being preceded by its length, into consecutive entries of out.
     */
    private static String[] decode(String data, int firstLength, int key, String[] out) {
        // With no data, every slot of out is filled so that none stays null.
        if (data.isEmpty()) {
            java.util.Arrays.fill(out, "");
            return out;
        }
        int index = 0;
        int length = firstLength;
        int pos = 0;
        while (true) {
            // The first chunk is firstLength chars long, and each later one is preceded by a char
            // holding its length; with firstLength 3, chars 0 to 2 form chunk one, char 3 gives
            // the next length n, and chars 4 to 3+n form chunk two.
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                // Each char is xored with key ^ mask, where the mask cycles through seven values
                // by position within the chunk and restarts at each new chunk.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return out;
            }
            length = data.charAt(pos++);
        }
    }
}
