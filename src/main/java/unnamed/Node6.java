/*
 * Wraps an archive, found by its key, as a node of a tree whose parent link and child list this
 * class keeps. getData looks the archive up lazily through the session's project and caches it,
 * and nearly every getter, the path builders and evaluate read through it. The path methods
 * recurse up the parent chain and join names or keys root first. evaluate answers named queries by
 * dispatching to those getters. export builds a TreeNode from the archive's own nodes, then the
 * non-deferred children, then the deferred ones.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node6 implements ValueFunction, Evaluator, DataSource, Exportable {

   // Decodes the string table used by this class.
   static {
      String[] table = new String[27];
      int count = 0;
      String data = "";
      int length = "".length();
      char chunk = '\u0012';
      int pos = -1;
      int key = 65;
      int mode = -1;

      java.util.Arrays.fill(table, "");
      while (true) {
         if (data.length() == 0) { strings = table; break; }
         pos++;
         char[] chars = data.substring(pos, pos + chunk).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 7;
               break;
            case 1:
               mask = 25;
               break;
            case 2:
               mask = 53;
               break;
            case 3:
               mask = 102;
               break;
            case 4:
               mask = 110;
               break;
            case 5:
               mask = 35;
               break;
            default:
               mask = 15;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);

         table[count++] = new String(chars).intern();
         if ((pos += chunk) < length) {
            chunk = data.charAt(pos);
         } else if (mode == 0) {
            strings = table;
            break;
         } else {
            data = "";
            length = "".length();
            chunk = '\u0019';
            pos = -1;
            key = 59;
            mode = 0;
         }
      }
   }

   /**
    * Filled once by the static initializer; getKind, evaluate and the error logs in export index
    * into it, so the slot numbers used there must stay within its 27 entries.
    */
   private static final String[] strings;
   private static final String EMPTY = "";
   /**
    * Cached archive; null until getData resolves it, and clearData sets it back to null so the
    * next read looks it up again.
    */
   private Archive data;
   /**
    * The archive's id, or -1 when the node was built without an archive; export skips the
    * archive's own nodes for -1.
    */
   private long key;
   /**
    * A copy-on-write list: prune, findByKey and export walk a snapshot, so children added or
    * removed during a walk do not break the iteration.
    */
   private final List<Node6> children;
   private TreeSyncHandler tree;
   private Node6 parent;

   public void clearData() {
      this.data = null;
   }

   public TreeSyncHandler getTree() {
      return this.tree;
   }

   /**
    * Reads the field, not getData, so it returns null until the archive has been resolved or set
    * by the constructor.
    */
   public List<Node4> getNodeList() {
      return this.data != null ? this.data.getNodes(TreeSyncHandler.nodeKind) : null;
   }

   @Exported
   public String getExportedKind() {
      return this.getKind();
   }

   @Exported
   public String getLabel() {
      Archive archive = this.getData();
      return archive == null ? EMPTY : archive.getLabel();
   }

   public String getTitle() {
      Archive archive = this.getData();
      return archive == null ? EMPTY : archive.getTitle();
   }

   public Object getProperty(String name) {
      Archive archive = this.getData();
      return archive == null ? null : Exporter.lookup(name, archive);
   }

   public Object getPropertyText(String name) {
      Object value = this.getProperty(name);
      // Returns a fresh empty string when the property is missing, so the result is never null.
      return value == null ? new String(EMPTY) : value.toString();
   }

   public String getDisplayName() {
      return this.getName();
   }

   public String getKind() {
      return strings[13];
   }

   public String getLocalName() {
      Archive archive = this.getData();
      String name = "";
      if (archive != null) {
         name = archive.getName();
      }

      return name;
   }

   public String getFullPath() {
      Archive archive = this.getData();
      String name = "";
      if (archive != null) {
         name = archive.getName();
      }

      // Names are joined with no separator, root first: a root named "a" with a child named "b"
      // gives "ab" for the child.
      return this.parent == null ? name : this.parent.getFullPath() + "" + name;
   }

   /**
    * Stops climbing at the given ancestor and includes its name; when the ancestor is not on the
    * parent chain, the path runs up to the root, as getFullPath does.
    */
   public String getPathFrom(Node6 ancestor) {
      Archive archive = this.getData();
      String name = "";
      if (archive != null) {
         name = archive.getName();
      }

      if (this == ancestor) {
         return name;
      } else {
         return this.parent == null ? name : this.parent.getPathFrom(ancestor) + "" + name;
      }
   }

   /**
    * Builds the same chain as getPathFrom, but as a list with one name per node, ancestor or root
    * first.
    */
   public List<String> getPathSegmentsFrom(Node6 ancestor) {
      boolean loopFlag = TreeSyncHandler.isActive();
      Archive archive = this.getData();
      String name = "";
      if (archive != null) {
         name = archive.getName();
      }

      List<String> segments;
      if (this == ancestor) {
         segments = new ArrayList<>();
         segments.add(name);
      } else if (this.parent == null) {
         segments = new ArrayList<>();
         segments.add(name);
      } else {
         List<String> parentSegments = this.parent.getPathSegmentsFrom(ancestor);
         segments = new ArrayList<>();
         segments.addAll(parentSegments);
         segments.add(name);
      }

      if (Counter.getCount() != 0) {
         TreeSyncHandler.setActive(!loopFlag);
      }

      return segments;
   }

   /**
    * Leaves out the tree root's name: a node directly below the root returns only its own name.
    * tree must be non-null here, since it is read before the parent check.
    */
   public String getPathBelowRoot() {
      Archive archive = this.getData();
      String name = "";
      if (archive != null) {
         name = archive.getName();
      }

      if (this.parent != this.tree.getRoot()) {
         if (this.parent == null) {
            return name;
         } else {
            return this.parent.getPathBelowRoot() + "" + name;
         }
      } else {
         return name;
      }
   }

   public String getKeyPath() {
      // The key is cast to int before printing, so keys beyond the int range are truncated; a node
      // without an archive contributes "-1".
      String path = String.valueOf((int) this.key);
      return this.parent == null ? path : this.parent.getKeyPath() + "" + path;
   }

   /**
    * Switches on the hash code and then confirms with equals, because different names can share a
    * hash. A name that matches no case, or matches a case that breaks out, reaches the end: in
    * debug mode a warning is logged and a text built around the name is returned, otherwise an
    * empty string.
    */
   @Override
   public Object evaluate(String name, String... args) {
      switch (name.hashCode()) {
      case -2096130943:
         if (!name.equals(strings[3])) {
            break;
         }

         return "";
      case -2079298467:
         if (!name.equals(strings[20])) {
            break;
         }

         return "";
      case -1521972450:
         if (!name.equals(strings[10])) {
            break;
         }

         // With no argument, a fixed attribute name from the table is used.
         return this.getAttribute(args.length > 0 ? args[0] : strings[4]);
      case -1480039529:
         if (!name.equals(strings[0])) {
            break;
         }

         // Without arguments this case breaks out and is answered like an unknown name.
         if (args.length > 0) {
            return this.evaluateArguments(args);
         }
         break;
      case -1299867273:
         if (!name.equals(strings[6])) {
            break;
         }

         return "";
      case -602415628:
         if (name.equals(strings[16])) {
            return this.getSummary();
         }
         break;
      case -266666762:
         if (name.equals(strings[21])) {
            return this.getDisplayName();
         }
         break;
      case 3355:
         if (name.equals(strings[23])) {
            return this.getKey();
         }
         break;
      case 3373707:
         if (name.equals(strings[22])) {
            return this.getName();
         }
         break;
      case 3480550:
         if (!name.equals(strings[12])) {
            break;
         }

         if (args.length > 0) {
            return this.evaluateArguments(args);
         }
         break;
      case 3575610:
         if (name.equals(strings[8])) {
            return this.getKind();
         }
         break;
      case 224519530:
         if (name.equals(strings[15])) {
            return this.getExportedKind();
         }
         break;
      case 253493437:
         if (!name.equals(strings[26])) {
            break;
         }

         return this.getTitle();
      case 287884146:
         if (!name.equals(strings[24])) {
            break;
         }

         Archive valueArchive = this.getData();
         // Gives the archive's value, or the empty constant when no archive is found.
         return valueArchive == null ? EMPTY : valueArchive.getValue();
      case 586046253:
         if (!name.equals(strings[17])) {
            break;
         }

         return this.getLabel();
      case 697796753:
         if (!name.equals(strings[9])) {
            break;
         }

         return "";
      case 812306622:
         if (name.equals(strings[7])) {
            return this.getParameter(args.length > 0 ? args[0] : strings[18]);
         }
         break;
      case 2010697224:
         if (!name.equals(strings[25])) {
            break;
         }

         return "";
      default:
         break;
      }

      if (Environment.isDebug()) {
         Log.LOGGER.warn(strings[14] + name + strings[2]);
         return strings[5] + name + strings[19];
      } else {
         return "";
      }
   }

   public String getAttribute(String name) {
      Archive archive = this.getData();
      return archive == null ? EMPTY : archive.getAttribute(name);
   }

   public String getParameter(String name) {
      Archive archive = this.getData();
      return archive == null ? EMPTY : archive.getParameter(name);
   }

   public String getSummary() {
      Archive archive = this.getData();
      return archive != null ? archive.getSummary() : "";
   }

   public String getName() {
      Archive archive = this.getData();
      return archive != null ? archive.getName() : "";
   }

   public Object getSetting(String name) {
      Archive archive = this.getData();
      // Assumes the archive's context is non-null; only a missing archive gives null.
      return archive == null ? null : archive.getContext().get(name);
   }

   public String getSettingText(String name) {
      Archive archive = this.getData();
      return archive == null ? EMPTY : archive.getContext().getString(name);
   }

   public boolean isLeaf() {
      // A null list and an empty list both count as a leaf.
      return this.children == null || this.children.size() <= 0;
   }

   public long getKey() {
      return this.key;
   }

   public Node6 getParent() {
      return this.parent;
   }

   public Counter3 getCounter() {
      // Delegates to the tree, so a node built with a null tree throws here.
      return this.tree.getCounter();
   }

   public List<Node6> getChildren() {
      return this.children;
   }

   public void setParent(Node6 parent) {
      this.parent = parent;
   }

   /** The box around the group the node stands for; empty when it has none. */
   @Override
   public BoundingBox2 getBoundingBox() {
      Archive archive = this.getData();
      return archive != null ? archive.getBoundingBox() : new BoundingBox2();
   }

   /** Moves the group the node stands for; false when it has none. */
   @Override
   public boolean setPosition(app.math.PointD3 position) {
      Archive archive = this.getData();
      return archive != null && archive.setPosition(position);
   }

   /**
    * A failed lookup leaves data null, so every later call repeats the project search until one
    * succeeds.
    */
   public Archive getData() {
      if (this.data == null) {
         Project2 project = Session2.findProject(this);
         this.data = project == null ? null : project.getArchives().find(this.key);
      }

      return this.data;
   }

   /**
    * Initial field values are set and then overwritten from the arguments; the key follows the
    * archive's id, so a null archive gives key -1.
    */
   public Node6(TreeSyncHandler tree, Archive data) {
      boolean initFlag = TreeSyncHandler.isInactive();
      this.data = null;
      this.key = -1L;
      this.children = new CopyOnWriteArrayList<>();
      this.parent = null;
      this.tree = tree;
      this.data = data;
      this.key = data != null ? data.getId() : -1L;
      if (!initFlag) {
         Counter.setCount(Counter.getCount() + 1);
      }

   }

   /**
    * Only drops the child from the list; the child's parent link is left unchanged.
    */
   public void removeChild(Node6 child) {
      if (child == null) {
         return;
      }

      if (this.children == null) {
         return;
      }

      this.children.remove(child);
   }

   /**
    * After removal, the child's own subtree is pruned with both recursive and force set.
    */
   public void detachChild(Node6 child) {
      this.removeChild(child);
      child.prune(true, true);
   }

   @Deprecated
   public void prune(boolean recursive, boolean force) {
      boolean loopFlag = TreeSyncHandler.isActive();
      if (CollectionUtils.isEmpty(this.children)) {
         return;
      }

      List<Node6> removed = new ArrayList<>();
      Iterator<Node6> iterator = this.children.iterator();
      boolean checkNext = !loopFlag;

      while (!checkNext || iterator.hasNext()) {
         checkNext = true;
         Node6 child = iterator.next();
         Archive childData = child.getData();
         if (recursive) {
            if (force) {
               removed.add(child);
            }

            if ((!force || loopFlag) && (childData == null || !childData.isPinned() && !childData.isDeferred())) {
               removed.add(child);
            }

            child.prune(recursive, force);
            if (!loopFlag) {
               continue;
            }
         }

         if (childData != null && childData.hasFlag(3)) {
            removed.add(child);
            child.prune(recursive, force);
         }
      }

      Iterator<Node6> removedIterator = removed.iterator();
      checkNext = !loopFlag;

      while (!checkNext || removedIterator.hasNext()) {
         checkNext = true;
         this.children.remove(removedIterator.next());
      }
   }

   public void addChild(Node6 child) {
      // Sets the parent link but does not take the child out of a previous parent's list; callers
      // must do that to keep a node under one parent.
      this.children.add(child);
      child.setParent(this);
   }

   /**
    * At the root, the call is forwarded to the node whose key equals the station's id, and nothing
    * happens if none is found or the match is the root itself. Any other node reports the station
    * to the tree only when assign is true.
    */
   public void assignStation(Station station, boolean assign) {
      if (this == this.tree.getRoot() && this.children != null) {
         Node6 node = this.tree.findNodeByKey(station.getId());
         if (node != null && node != this) {
            node.assignStation(station, assign);
         }
      } else if (assign) {
         this.tree.notifyAdded(this, station);
      }
   }

   public void insertChild(int index, Node6 child) {
      // The index must lie between 0 and the current child count, or the list throws
      // IndexOutOfBoundsException.
      this.children.add(index, child);
      child.setParent(this);
   }

   /**
    * Searches depth first, in child order, and returns the first match; this node's own key is
    * never compared, only those of its descendants.
    */
   public Node6 findByKey(long key) {
      boolean loopFlag = TreeSyncHandler.isActive();
      if (CollectionUtils.isEmpty(this.children)) {
         return null;
      }

      Iterator<Node6> iterator = this.children.iterator();
      boolean checkNext = !loopFlag;

      while (!checkNext || iterator.hasNext()) {
         checkNext = true;
         Node6 child = iterator.next();
         if (child.getKey() == key) {
            return child;
         }

         Node6 found = child.findByKey(key);
         if (found != null) {
            return found;
         }
      }

      return null;
   }

   /**
    * Compares archives by identity, and calls getData on each visited child, which may trigger
    * that child's project lookup.
    */
   public Node6 findByData(Archive archive) {
      boolean loopFlag = TreeSyncHandler.isActive();
      if (archive == null) {
         return null;
      } else if (CollectionUtils.isEmpty(this.children)) {
         return null;
      }

      Iterator<Node6> iterator = this.children.iterator();
      boolean checkNext = !loopFlag;

      while (!checkNext || iterator.hasNext()) {
         checkNext = true;
         Node6 child = iterator.next();
         if (child.getData() == archive) {
            return child;
         }

         Node6 found = child.findByData(archive);
         if (found != null) {
            return found;
         }
      }

      return null;
   }

   @Override
   public ArrayList<MenuEntry> getMenuEntries(InputEvent2 event) {
      return new ArrayList<>();
   }

   /**
    * Child exports run with recount false, so counting happens once, at the node export was first
    * called on. A child that throws is logged and left out, and the remaining children are still
    * exported.
    */
   @Override
   public TreeNode export(boolean recount) {
      TreeNode result = new TreeNode();
      boolean initFlag = TreeSyncHandler.isInactive();
      result.setItem(new ValueTransferable(this));
      Archive archive = this.getData();
      List<Node4> nodes = null;
      if (archive != null) {
         nodes = archive.getNodes(TreeSyncHandler.nodeKind);
      }

      if (nodes != null && this.key != -1L) {
         Iterator<Node4> iterator = nodes.iterator();
         boolean checkNext = initFlag;

         while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            Node4 node = iterator.next();

            try {
               result.addChild(node.export(false));
            } catch (Exception e) {
               Log.LOGGER.error(strings[1]);
               Log.LOGGER.error(Log.stackTrace(e));
            }
         }
      }

      if (this.children != null) {
         List<Node6> regular = new ArrayList<>();
         List<Node6> deferred = new ArrayList<>();
         List<Node6> ordered = new ArrayList<>();
         Iterator<Node6> iterator = this.children.iterator();
         boolean checkNext = initFlag;

         // Deferred children are exported after the others.
         while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            Node6 child = iterator.next();
            Archive childData = child.getData();
            if (childData != null && childData.isDeferred()) {
               deferred.add(child);
               if (initFlag) {
                  continue;
               }
            }

            regular.add(child);
         }

         ordered.addAll(regular);
         ordered.addAll(deferred);
         Iterator<Node6> orderedIterator = ordered.iterator();
         checkNext = initFlag;

         while (!checkNext || orderedIterator.hasNext()) {
            checkNext = true;
            Node6 child = orderedIterator.next();

            try {
               result.addChild(child.export(false));
            } catch (Exception e) {
               Log.LOGGER.error(strings[11]);
               Log.LOGGER.error(Log.stackTrace(e));
            }
         }
      }

      if (recount) {
         result.count();
      }

      return result;
   }

   @Override
   public boolean accepts(Exportable other) {
      return other instanceof AnimController ? true : other instanceof Station;
   }

   @Override
   public boolean canImport(Exportable other) {
      return other instanceof AnimController ? true : other instanceof Station;
   }

   private static Exception passThrough(Exception e) {
      return e;
   }
}
