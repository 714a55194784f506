/*
 * Base class for labelled widgets that hold a target key and a ButtonFactory, and turn themselves
 * into a ButtonWidget. Subclasses pass the target and factory through the six-argument
 * constructor, or leave both null through the shorter one. createNode gathers the label, target,
 * provider, factory and binding into one ButtonWidget. findWidget only adds a logged type check on
 * whatever widget the superclass finds.
 */
package unnamed;

public abstract class TargetedOperation extends LabelledWidget {
   protected final Key target;
   public ButtonFactory binding2;
   private static final int[] STRING_MASKS = {18, 110, 6, 79, 84, 8, 12};
   private static final String[] strings;

   static {
      String[] decoded = new String[3];
      java.util.Arrays.fill(decoded, "");
      decode("", '$', 98, decoded, 0);
      strings = decoded;
   }

   // Decodes length-prefixed, XOR-masked strings from data into out, starting at index count.
   private static int decode(String data, int firstLength, int key, String[] out, int count) {
      if (data.isEmpty()) {
         return count;
      }
      int length = firstLength;
      int pos = -1;
      while (true) {
         ++pos;
         char[] chars = data.substring(pos, pos + length).toCharArray();
         int index = 0;
         do {
            // The mask repeats every seven characters, so character 8 is combined with key and
            // STRING_MASKS[1], the same mask as character 1.
            chars[index] = (char)(chars[index] ^ (key ^ STRING_MASKS[index % 7]));
            ++index;
         } while (index < chars.length);
         out[count++] = new String(chars).intern();
         pos += length;
         if (pos >= data.length()) {
            return count;
         }
         // After each string, the char at pos gives the next string's length, and the ++pos at the
         // loop top skips past it. The loop stops once pos reaches the end of data.
         length = data.charAt(pos);
      }
   }

   protected TargetedOperation(LocalizedText labelTrans, Key name, Key targetName, BindingFactory entityOps, LayoutBase layout, ButtonFactory binding2) {
      super(labelTrans, name, entityOps, layout);
      this.target = targetName;
      this.binding2 = binding2;
   }

   protected TargetedOperation(LocalizedText labelTrans, Key name, BindingFactory entityOps, LayoutBase layout) {
      // Leaves target and binding2 null, so createNode passes null for both to the ButtonWidget.
      this(labelTrans, name, null, entityOps, layout, null);
   }

   @Override
   public ComponentBinding<?> findWidget() {
      ComponentBinding node = super.findWidget();
      // A result that is not a BaseField, including null, is logged with the layout but still
      // returned unchanged.
      if (!(node instanceof BaseField)) {
         Log.LOGGER.error((new StringBuilder(strings[2])).append(this.getLayout()).append(strings[0]).toString());
      }

      return node;
   }

   public LocalizedText getLabel() {
      // The label comes from a Resources.geom lookup on a fixed key, not from the labelTrans given
      // to the constructor.
      LocalizedText annotation = Resources.geom(strings[1]);
      return annotation;
   }

   public BaseWidget createNode() {
      return new ButtonWidget(this.getLabel(), this.target, this.getProvider(), this.binding2, this.getBinding());
   }
}
