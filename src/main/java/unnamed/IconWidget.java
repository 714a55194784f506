/*
 * Shows an icon in a JLabel whose tooltip is read from a second provider, keyed by this widget's
 * layout key. The icon is loaded once per instance, from two entries of the static strings table.
 * owner keeps the host passed to the constructor.
 */
package unnamed;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

class IconWidget extends LabelledWidget {
   Icon icon;
   final WidgetHost owner;
   private final Context3 tooltipProvider;
   private static final String[] strings;

   static {
      // decodes the obfuscated strings, stored as length-prefixed segments
      String[] decoded = new String[2];
      int count = 0;
      String blob = "";
      int blobLength = blob.length();
      int segmentLength = 5;
      int position = -1;

      // Every slot holds a non-null String before any segment is read, so strings[0] and
      // strings[1] are never null.
      java.util.Arrays.fill(decoded, "");
      if (blob.length() > 0)
      while (true) {
         position++;
         char[] chars = blob.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 22;
                  break;
               case 1:
                  mask = 22;
                  break;
               case 2:
                  mask = 3;
                  break;
               case 3:
                  mask = 80;
                  break;
               case 4:
                  mask = 74;
                  break;
               case 5:
                  mask = 79;
                  break;
               default:
                  mask = 67;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (5 ^ mask));
         } while (++index < chars.length);
         decoded[count++] = new String(chars).intern();

         if ((position += segmentLength) < blobLength) {
            // The character after each segment gives the length of the next segment.
            segmentLength = blob.charAt(position);
            continue;
         }

         break;
      }

      strings = decoded;
   }

   IconWidget(WidgetHost v, LocalizedText messages, Key key, Context3 ctx1, Context3 tooltip) {
      super(messages, key, ctx1);
      this.owner = v;
      this.tooltipProvider = tooltip;
      // The icon is loaded here once, so every component from createComponent shares the same
      // Icon.
      this.icon = IconLoader.loadIconFromDir(strings[0], strings[1], 32);
   }

   @Override
   public JComponent createComponent() {
      // Each call makes a new label, so components are never shared between containers.
      JLabel label = new JLabel();
      label.setIcon(this.icon);
      // The cast throws ClassCastException if the provider returns something other than a String.
      // A null value leaves the label without a tooltip.
      label.setToolTipText((String)this.tooltipProvider.getValue(this.getLayout()));
      return label;
   }
}
