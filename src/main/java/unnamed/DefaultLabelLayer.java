/*
 * Supplies a fixed label for an Archive subclass: a static initializer builds the string once by
 * XOR-ing each character with 3 and a value chosen by its position modulo 7, interns it, and
 * getLabel returns it.
 */
package unnamed;

import annotations.Exported;

class DefaultLabelLayer extends Archive
{
   private static final String label;

   static
   {
      char[] chars = "".toCharArray();
      int i = 0;
      if (chars.length > 0)
      do
      {
         chars[i] ^= 3 ^ switch (i % 7)
            {
               case 0 -> 52;
               case 1 -> 27;
               case 2 -> 124;
               case 3 -> 25;
               case 4 -> 91;
               case 5 -> 5;
               default -> 122;
            };
         i++;
      }
      while (i < chars.length);
      String value = new String(chars);
      label = value.intern();
   }

   @Override
   @Exported
   public String getLabel()
   {
      return label;
   }
}
