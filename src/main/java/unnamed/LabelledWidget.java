/*
 * The default component source. It asks ComponentFactory2 for a binding and, when none exists,
 * falls back to a JLabel naming the layout key, its kind and the provider's class.
 * appendDescription adds indented lines: the layout line always, the binding and context lines
 * only when they are not empty. The text pieces come from the static labels table that the
 * initializer at the end of the class fills when the class is loaded.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LabelledWidget extends BaseWidget {
   private static final String[] labels;

   public LabelledWidget(LocalizedText messages, Key key, @NotNull Context3 ctx, LayoutSpec spec) {
      super(messages, key, ctx, spec);
   }

   public LabelledWidget(LocalizedText messages, Key key, @NotNull Context3 ctx) {
      this(messages, key, ctx, null);
   }

   @Override
   public JComponent createComponent() {
      // findWidget is public and can be overridden, so subclasses can change which binding is
      // used. A null result selects the plain-label fallback.
      ComponentBinding<?> result = this.findWidget();
      if (result == null) {
         // The text is the key, a space, the kind, labels[0] and the provider's simple class name.
         // For example, a key k of kind K with a provider of class P gives "k K" + labels[0] +
         // "P".
         String string = new StringBuilder()
            .append(this.getLayout())
            .append(" ")
            .append(this.getType().toString())
            .append(labels[0])
            .append(this.getProvider().getClass().getSimpleName())
            .toString();
         return new JLabel(string);
      } else {
         return result.getComponent();
      }
   }

   public ComponentBinding<?> findWidget() {
      return ComponentFactory2.createWidget(this);
   }

   @Override
   public boolean appendDescription(List<String> list, int i) {
      // The indent for level i is computed once and put in front of every line added below.
      String indent = TextUtils.indent(i);
      list.add(indent + labels[2] + this.getLayout().toString());
      if (!CollectionUtils.isEmpty(this.getBinding())) {
         // Lines are added in a fixed order: layout with labels[2], binding with labels[3], then
         // context with labels[1].
         list.add(indent + labels[3] + this.getBinding().getDescription());
      }

      LocalizedText messages = this.getContext();
      if (!CollectionUtils.isEmpty(messages)) {
         list.add(indent + labels[1] + messages.getKey());
      }

      // The result is true on every call, whatever lines were added.
      return true;
   }

   static {
      // decodes the obfuscated labels, stored as length-prefixed segments in two blobs
      String[] decoded = new String[4];
      int count = 0;
      String blob = "";
      int blobLength = blob.length();
      int segmentLength = 20;
      int position = -1;
      int seed = 126;
      boolean lastBlob = false;

      // Every slot is non-null before decoding, so a missing segment leaves a usable entry rather
      // than null.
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
                  mask = 123;
                  break;
               case 1:
                  mask = 2;
                  break;
               case 2:
                  mask = 63;
                  break;
               case 3:
                  mask = 115;
                  break;
               case 4:
                  mask = 90;
                  break;
               case 5:
                  mask = 34;
                  break;
               default:
                  mask = 36;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
         } while (++index < chars.length);
         decoded[count++] = new String(chars).intern();

         if ((position += segmentLength) < blobLength) {
            // The character after each segment gives the length of the next one in the same blob.
            segmentLength = blob.charAt(position);
            continue;
         }

         // When the first blob ends, the loop moves on to the second blob with its own first
         // length and seed. It stops after the second blob.
         if (lastBlob) {
            break;
         }

         blob = "";
         blobLength = blob.length();
         segmentLength = 7;
         position = -1;
         seed = 44;
         lastBlob = true;
      }

      labels = decoded;
   }
}
