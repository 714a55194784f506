/*
 * Listener that, on a GROUPS_REMOVED event, asks the ItemManager to drop the items keyed by the
 * event's group list, and does nothing for other event kinds. It returns early when the manager's
 * items collection is empty and stops when the event carries no group list. A failure inside the
 * removal is logged with the second stored message. A failure elsewhere inside the outer try is
 * logged with the first. Both messages are built once by the static initializer.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

class GroupListRemovalHandler extends EventAdapter3 {
   final ItemManager panel;
   private static final String[] errorMessages;

   GroupListRemovalHandler(ItemManager panel) {
      this.panel = panel;
   }

   @Override
   public void onEvent(ModelEvent2 event) {
      // This call runs before the try, so anything it throws is neither caught nor logged here.
      LayoutBase.checkDebug();
      try {
         switch(event.getType()) {
            case GROUPS_REMOVED:
               // An empty items collection has nothing to remove, so the event is ignored.
               if (CollectionUtils.isEmpty((Collection)this.panel.items)) {
                  return;
               }

               List<Node4> groups = event.getGroups();
               if (groups == null) {
                  break;
               }

               // This inner try is separate so that a removal failure is logged with its own
               // message instead of the outer one.
               try {
                  this.panel.removeItemsByKey(groups);
               } catch (Exception e) {
                  Log.LOGGER.error(errorMessages[1]);
                  Log.LOGGER.error(Log.formatException(e));
               }
            // The GROUPS_REMOVED case falls through to here, which does nothing more.
            default:
         }
      } catch (Exception e) {
         Log.LOGGER.error(errorMessages[0]);
         Log.LOGGER.error(Log.formatException(e));
      }

   }

   static {
      // Each part of the packed text becomes one message, in order, so errorMessages[0] and
      // errorMessages[1] come from the first and second parts. Any slot the loop does not reach
      // keeps the value from Arrays.fill.
      String[] messages = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int partLength = 21;
      int position = -1;

      // each part is XOR-decoded; the char after a part gives the next part's length
      java.util.Arrays.fill(messages, "");
      // The loop runs only when there is packed text. Position starts at -1, so the first
      // increment lands on index 0. After a 21-char part at 0..20, position becomes 21 and the
      // length char there is read. The next increment then moves to 22, where the next part
      // starts.
      if (packed.length() > 0)
      while (true) {
         position++;
         char[] chars = packed.substring(position, position + partLength).toCharArray();
         int index = 0;
         do {
            int key;
            switch (index % 7) {
            case 0:
               key = 12;
               break;
            case 1:
               key = 107;
               break;
            case 2:
               key = 56;
               break;
            case 3:
               key = 45;
               break;
            case 4:
               key = 17;
               break;
            case 5:
               key = 118;
               break;
            default:
               key = 105;
               break;
            }
            // Each char is XORed with 18 ^ key, with key cycling through seven values by index mod
            // 7.
            chars[index] = (char) (chars[index] ^ (18 ^ key));
            index++;
         } while (index < chars.length);
         messages[count++] = new String(chars).intern();
         position += partLength;
         if (position >= packedLength) {
            break;
         }
         partLength = packed.charAt(position);
      }

      errorMessages = messages;
   }
}
