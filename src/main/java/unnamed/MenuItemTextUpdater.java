/*
 * Relabels one menu item each time its menu opens, choosing between two localized texts by whether
 * the owning view has a current item. The lookup keys come from a static table that is decoded
 * once when the class loads. The label is only changed on selection, never on deselect or cancel.
 */
package unnamed;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MenuItemTextUpdater implements MenuListener {
    final DockView owner;

    private final JMenuItem menuItem;

    MenuItemTextUpdater(DockView owner, JMenuItem menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    @Override
    public void menuSelected(MenuEvent e) {
        // With no current item the second text is set, but it only stays when counters exist. If
        // getCounters returns null, the first text overwrites it.
        final Counter[] counters= DockView.getCounters();
        if(owner.getCurrent()== null) {
            menuItem.setText(BundleMessages.lookup(texts[1]));
            if(counters != null) return;
        }
        menuItem.setText(BundleMessages.lookup(texts[0]));
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }

    /**
     * Always two entries, prefilled so that slots left undecoded are non-null.
     */
    private static final String[] texts;
    /**
     * Encrypted texts: the first entry has a fixed length,
     * every further entry is preceded by a char holding its length.
     */
    static {
        final String data= "";
        final String[] decoded= new String[2];
        int count= 0;
        int pos= 0;
        // Length of the first entry, given as a char literal.
        int len= '%';
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            final char[] chars= data.substring(pos, pos + len).toCharArray();
            int j= 0;
            do {
                // Each char is XORed with a constant and a mask that repeats every seven
                // positions. XOR undoes itself, so the same step both encodes and decodes.
                chars[j] ^= 89 ^ mask(j);
                j++;
            } while (j < chars.length);
            decoded[count++]= new String(chars).intern();
            pos += len;
            if(pos >= data.length()) break;
            // After each entry, the next char holds the following entry's length and is skipped.
            len= data.charAt(pos);
            pos++;
        }
        texts= decoded;
    }

    /**
     * Returns a key value chosen by the index modulo 7.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0: return 63;
            case 1: return 49;
            case 2: return 99;
            case 3: return 55;
            case 4: return 28;
            case 5: return 88;
            default: return 58;
        }
    }
}
