/*
 * Maintains a tree of TreeNode9 nodes, each wrapping a SceneNode2, under a root that holds no
 * value, and passes RecordListener callbacks on to registered NodeListeners. The constructor
 * stores the model and schema and builds the tree from an initial list. Later, handleA and handleB
 * rebuild the tree from a list in the callback arguments, handleS adds one value under the root
 * and handleU removes one through TreeNode9.removeNode. Those handlers, and also handleV, handleW
 * and handleT, then put this tree and the model into a new ItemChangeEvent and call one
 * NodeListener method on each listener. Argument and event entries are addressed through the
 * static keys array, which is filled once when the class loads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

public class NodeTree3 implements RecordListener
{
  private ObjectProperties session = new ObjectProperties();

  public ObjectProperties getSession() {
    return this.session;
  }

  /**
   * Holds NodeListeners under the NodeListener.class key; getListeners hands back a new array
   * typed to that class on each call.
   */
  private final EventListenerList listeners = new EventListenerList();

  /**
   * Stays null only until the constructor's buildTree call, so buildBundle and the handlers can
   * use it afterwards.
   */
  protected TreeNode9 root = null;

  protected AppContext3 schema;
  public AppContext3 getSchema()
  {
    return this.schema;
  }

  protected Document3 model = null;

  public Document3 getModel() {
    return this.model;
  }

  /**
   * The scan compares by identity (==), so registering the same instance twice keeps one entry,
   * while a distinct but equal listener is still added.
   */
  public void addNodeListener(final NodeListener listener) {
    final NodeListener events[] = listeners.getListeners(NodeListener.class);
    int i = 0;
    while(true) {
      if(i >= events.length) break;
      if(events[i] == listener) return;
      i++;
    }
    listeners.add(NodeListener.class, listener);
  }

  public void removeNodeListener(final NodeListener listener) {
    listeners.remove(NodeListener.class, listener);
  }

  /**
   * Each call builds a new array, so callers iterating it are unaffected by listeners added or
   * removed during the loop.
   */
  public NodeListener[] getNodeListeners() {
  {
    return
        listeners.getListeners(NodeListener.class);
    }
  }

  /**
   * A null logic list is accepted and gives a root with no children.
   */
  public NodeTree3(Document3 model,
                   AppContext3 schema,
                   ArrayList<SceneNode2> logic) {
  super();
    this.model = model;
    this.schema = schema;
    buildTree(logic);
  }

  /**
   * Static, so one setting is shared by every NodeTree3 instance; isDisabled returns its negation.
   */
  private static boolean flagEnabled = false;
  public static void setFlagEnabled(boolean state) {
    flagEnabled = state;
  }
  public static boolean isFlagEnabled() {
    return flagEnabled;
  }

  public static boolean isDisabled() {
    return !isFlagEnabled();
  }

  /**
   * Only the root export passes true, so count() runs once on the top TreeNode while the children
   * are exported with false.
   */
  public TreeNode buildBundle() {
    return root.export(true);
  }

  /**
   * Replaces the root wholesale, so nodes added earlier through handleS are dropped. Each list
   * element, null included, becomes one direct child of the root, in list order and one level
   * deep.
   */
  public void buildTree(ArrayList<SceneNode2> logic)
  {
    root = new TreeNode9(this);
    root.setValue((SceneNode2) null);

    if(logic != null) {
      Iterator<SceneNode2> it = logic.iterator();
      while(it.hasNext()) {
        SceneNode2 value = it.next();
        TreeNode9 child = new TreeNode9(this);
        child.setValue(value);
        root.attachChild(child);
      }
    }
  }

  /**
   * Eight keys for reading PropertyHolderX arguments and writing ItemChangeEvent entries, indexed
   * by position in the handlers below.
   */
  private static final String[] keys;

  static {
    // Prefilled so that no slot is left null when the packed data yields fewer than eight entries;
    // the second decode call starts at the count the first one returned, so both fill consecutive
    // slots.
    final String[] decoded = new String[8];
    java.util.Arrays.fill(decoded, "");
    int count = decode("", '\b', 89, decoded, 0);
    decode("", '\t', 20, decoded, count);
    keys = decoded;
  }

  // Splits the packed data into length-prefixed entries and unmasks each one with the key
  private static int decode(final String data, char length, final int key,
                            final String[] out, int count) {
    // Empty data adds no entries and returns count unchanged.
    if(data.isEmpty()) return count;
    final int[] mask = { 29, 42, 22, 6, 110, 8, 83 };
    // Starting at -1 lets the first entry begin at 0 with the length passed in. For example, with
    // a first length of 3 the entry covers 0 to 2, the next length character sits at 3 and the
    // next entry starts at 4.
    int pos = -1;
    while(true) {
      pos++;
      final char[] chars = data.substring(pos, pos + length).toCharArray();
      int j = 0;
      do {
        // The mask index restarts at 0 for each entry, so every entry is unmasked from the same
        // starting point of the seven-value mask.
        chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
        j++;
      } while(j < chars.length);
      out[count++] = new String(chars).intern();
      pos += length;
      // A length character that points past the end makes the next substring call throw.
      if(pos >= data.length()) return count;
      length = data.charAt(pos);
    }
  }

  /**
   * Rebuilds the whole tree from the list argument, then notifies onChanged. A null list returns
   * before anything changes or any listener is called.
   */
  @Override
  public void handleA(final PropertyHolderX args) {
  {
    final Document3 model =
        (Document3) args.get(keys[1]);
    final ArrayList<SceneNode2> tree
        = (ArrayList<SceneNode2>) args.get(keys[3]);
    if(tree == null) return;
    buildTree(tree);
    // Skips building an event when nobody is registered; the loop below fetches the array again,
    // so it sees the registrations current at that moment.
    if(
             getNodeListeners() == null ||
             getNodeListeners().length <= 0)
      return;
    final ItemChangeEvent event = new ItemChangeEvent();
    event.put(keys[7], this);
    event.put(keys[1], model);
    for(final NodeListener listener : getNodeListeners())
    {
      listener.onChanged(event);
    }
  }
  }

  /**
   * Same flow as handleA, but the replacement list is read under a different key.
   */
  @Override
  public void handleB(final PropertyHolderX args) {
  {
    final Document3 model =
        (Document3) args.get(keys[1]);
    final ArrayList<SceneNode2> tree
        = (ArrayList<SceneNode2>) args.get(keys[5]);
    if(tree == null) return;
    buildTree(tree);
    if(
             getNodeListeners() == null ||
             getNodeListeners().length <= 0)
      return;
    final ItemChangeEvent event = new ItemChangeEvent();
    event.put(keys[7], this);
    event.put(keys[1], model);
    for(final NodeListener listener : getNodeListeners())
    {
      listener.onChanged(event);
    }
  }
  }

  /**
   * Accepts the callback and does nothing, leaving the tree and the listeners untouched.
   */
  @Override
  public void handleC(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleD(final PropertyHolderX args) {
  {

  }
  }

  /**
   * Leaves the tree unchanged and only notifies onChanged; the model is not checked, so the event
   * may carry null for it.
   */
  @Override
  public void handleV(final PropertyHolderX args) {
  {
    final Document3 model =
        (Document3) args.get(keys[1]);
    if(
             getNodeListeners() == null ||
             getNodeListeners().length <= 0)
      return;
    final ItemChangeEvent event = new ItemChangeEvent();
    event.put(keys[7], this);
    event.put(keys[1], model);
    for(final NodeListener listener : getNodeListeners())
    {
      listener.onChanged(event);
    }
  }
  }

  /**
   * Leaves the tree unchanged and notifies onMoved; the event holds this tree and the model but no
   * node entry.
   */
  @Override
  public void handleW(final PropertyHolderX args) {
  {
    final Document3 model =
        (Document3) args.get(keys[0]);
    if(
             getNodeListeners() == null ||
             getNodeListeners().length <= 0)
      return;
    final ItemChangeEvent event = new ItemChangeEvent();
    event.put(keys[6], this);
    event.put(keys[1], model);
    for(final NodeListener listener : getNodeListeners())
    {
      listener.onMoved(event);
    }
  }
  }

  /**
   * Does nothing, like the other empty handlers.
   */
  @Override
  public void handleI(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleJ(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleL(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleF(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleG(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleH(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleM(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleN(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleO(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleK(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleE(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleP(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleQ(final PropertyHolderX args) {
  {

  }
  }

  @Override
  public void handleR(final PropertyHolderX args) {
  {

  }
  }

  /**
   * Wraps the value in a new node attached directly under the root, never deeper, then calls
   * onRemoved with the value added to the event.
   */
  @Override
  public void handleS(final PropertyHolderX args) {
  {
    final Document3 model =
        (Document3) args.get(keys[1]);
    final SceneNode2 tree
        = (SceneNode2) args.get(keys[2]);
    if(tree == null) return;
    root.addChild(tree);
    if(
             getNodeListeners() == null ||
             getNodeListeners().length <= 0)
      return;
    final ItemChangeEvent event = new ItemChangeEvent();
    event.put(keys[7], this);
    event.put(keys[1], model);
    // Reads the argument map again instead of using the cast local; both refer to the same object.
    event.put(keys[2], args.get(keys[2]));
    for(final NodeListener listener : getNodeListeners())
    {
      listener.onRemoved(event);
    }
  }
  }

  /**
   * Changes nothing in the tree; the node entry copied into the onSelected event is not checked,
   * so it may be null.
   */
  @Override
  public void handleT(final PropertyHolderX args) {
  {
    final Document3 model =
        (Document3) args.get(keys[1]);
    if(
             getNodeListeners() == null ||
             getNodeListeners().length <= 0)
      return;
    final ItemChangeEvent event = new ItemChangeEvent();
    event.put(keys[7], this);
    event.put(keys[1], model);
    event.put(keys[2], args.get(keys[2]));
    for(final NodeListener listener : getNodeListeners())
    {
      listener.onSelected(event);
    }
  }
  }

  @Override
  public void handleU(final PropertyHolderX args) {
  {
    final Document3 model =
        (Document3) args.get(keys[1]);
    final SceneNode2 tree
        = (SceneNode2) args.get(keys[4]);
    if(tree == null) return;
    // If no node holds this value, removeNode returns quietly and the listeners below are still
    // called with onDeleted.
    root.removeNode(tree);
    if(
             getNodeListeners() == null ||
             getNodeListeners().length <= 0)
      return;
    final ItemChangeEvent event = new ItemChangeEvent();
    event.put(keys[7], this);
    event.put(keys[1], model);
    // The node entry in the event comes from a different argument key than the value removed
    // above.
    event.put(keys[2], args.get(keys[2]));
    for(final NodeListener listener : getNodeListeners())
    {
      listener.onDeleted(event);
    }
  }
  }
}
