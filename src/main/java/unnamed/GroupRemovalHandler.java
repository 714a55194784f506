/*
 * Listener bound to one Item3 and a group name. On a GROUPS_REMOVED event whose item has an
 * archive that is the node's owner, and while the model still maps the group name, it marks the
 * node DELETED and clears its owner and extra. Other event kinds are ignored. Any exception is
 * logged with the message built by the static initializer.
 */
package unnamed;

class GroupRemovalHandler extends EventAdapter3 {
   final Model2 model;
   private final String groupName;
   private final Item3 node;
   private static final String errorMessage;

   GroupRemovalHandler(Model2 model, String groupName, Item3 node) {
      this.model = model;
      this.groupName = groupName;
      this.node = node;
   }

   @Override
   public void onEvent(ModelEvent2 event) {
      try {
         if (event.getType() == ChangeKind.GROUPS_REMOVED) {
         Document2 item = event.getItem();
         Archive archive = item != null ? item.getArchive() : null;
         // archive == node.owner compares references, so an equal but distinct Archive does not
         // match. A null item or archive skips the change.
         if (item != null && archive != null && this.model.groupsByName.containsKey(this.groupName) && archive == this.node.owner) {
            // Owner is cleared and archive is non-null here, so a later event cannot match this
            // node again.
            this.node.status = NodeState.DELETED;
            this.node.owner = null;
            this.node.extra = null;
         }
      }
      } catch (Exception e) {
         Log.LOGGER.error(errorMessage);
         Log.LOGGER.error(Log.formatException(e));
      }

   }

   static {
      // XOR-decodes the stored string
      char[] chars = "".toCharArray();
      int index = 0;
      if (chars.length > 0)
      do {
         int key;
         switch (index % 7) {
         case 0:
            key = 80;
            break;
         case 1:
            key = 93;
            break;
         case 2:
            key = 14;
            break;
         case 3:
            key = 88;
            break;
         case 4:
            key = 52;
            break;
         case 5:
            key = 112;
            break;
         default:
            key = 90;
            break;
         }
         // Each char is XORed with 86 ^ key, with key chosen by index mod 7.
         chars[index] = (char) (chars[index] ^ (86 ^ key));
         index++;
      } while (index < chars.length);
      errorMessage = new String(chars).intern();
   }
}
