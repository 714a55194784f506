/*
 * A tree node holding one SceneNode2 value, a parent link, a child list created on first use, and
 * the NodeTree3 that owns it. attachChild adds the child to the list and sets the child's parent
 * link; removeNode locates a node through findNode and detaches it from its parent's list. export
 * turns the subtree into TreeNode objects recursively, and lookup resolves a path against the
 * value.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;

public class TreeNode9 implements Exportable
{
  private SceneNode2 value = null;

  public SceneNode2 getValue() {
    return this.value;
  }

  public void setValue(
                      SceneNode2 value) {
    this.value = value;
  }

  /**
   * Null until the first attachChild call; isLeaf treats null and empty the same way.
   */
  private ArrayList<TreeNode9> children;
  public ArrayList<TreeNode9> getChildren() {
    return this.children;
  }

  private TreeNode9 parent;
  public TreeNode9 getParent() {
    return this.parent;
  }

  public void setParent(TreeNode9 parent) {
    this.parent = parent;
  }

  /**
   * Passed on to every node created by addChild, so the whole subtree shares one owner.
   */
  private NodeTree3 tree;
  public NodeTree3 getTree() {
    return this.tree;
  }

  public boolean isLeaf() {
    if(children != null && children.size() > 0) {
    return false;
    }
    return true;
  }

  public TreeNode9(NodeTree3 tree) {
  super();
    this.value = null;
    this.children = null;
    this.parent = null;
    this.tree = tree;
  }

  /**
   * Index 1 is logged when a child's export fails, and index 0 is passed to Evaluator.evaluate.
   */
  private static final String[] keys;

  static {
    final String[] decoded = new String[2];
    java.util.Arrays.fill(decoded, "");
    decode("", '\f', 47, decoded, 0);
    keys = decoded;
  }

  // Splits the packed data into length-prefixed entries and unmasks each one with the key
  private static int decode(final String data, char length, final int key,
                            final String[] out, int count) {
    if(data.isEmpty()) return count;
    final int[] mask = { 107, 14, 44, 45, 11, 52, 121 };
    int pos = -1;
    while(true) {
      pos++;
      final char[] chars = data.substring(pos, pos + length).toCharArray();
      int j = 0;
      do {
        chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
        j++;
      } while(j < chars.length);
      out[count++] = new String(chars).intern();
      pos += length;
      if(pos >= data.length()) return count;
      length = data.charAt(pos);
    }
  }

  /**
   * Searches in two passes: first the direct children by identity (==), then each child's subtree
   * in turn, so a match one level down wins over a deeper one. This node's own value is never
   * compared.
   */
  public TreeNode9 findNode(SceneNode2 logic)
  {
    if(children == null) return null;
    for(TreeNode9 child : children)
    {
    if(child.getValue() == logic) {
    return child;
    }
    }
    for(TreeNode9 child : children)
    {
      TreeNode9 found = child.findNode(logic);
      if(found != null) {
      return child;
      }
    }
    return null;
  }

  /**
   * Has no effect when nothing matches. ArrayList.remove(Object) uses equals, and TreeNode9 does
   * not override it, so only that exact node instance is detached.
   */
  public void removeNode(SceneNode2 logic)
  {
    if(children == null) return;
    TreeNode9 found;
    if(
                 (found = findNode(logic)) != null)
    {
      TreeNode9 parent;
      if((parent = found.getParent()) != null)
        if(parent.getChildren() != null)
          parent.getChildren().remove(found);
    }
  }

  /**
   * The new node shares this node's owning tree.
   */
  public void addChild(SceneNode2 logic)
  {
  {
    final TreeNode9 child = new TreeNode9(tree);
    child.setValue(logic);
    attachChild(child);
  }
  }

  public void attachChild(TreeNode9 child)
  {
    if(children == null)
      children = new ArrayList<TreeNode9>();
    // Ссылка циклична
    children.add(child);
    // Needed for removeNode, which finds the list to detach from through getParent.
    child.setParent(this);
  }

  /**
   * Pass true only for the top call, so count() runs once on the finished TreeNode.
   */
  @Override
  public TreeNode export(boolean set)
  {
    final TreeNode node = new TreeNode();
    node.setItem(
        new ValueTransferable(this));
    if(children != null)
      for(Exportable child : children)
      {
        // A child whose export throws is logged and left out, and its siblings are still exported.
        try { node.addChild(child.export(false)); }
        catch(Exception e)
        {
          Log.LOGGER.error(keys[1]);
          Log.LOGGER.error(Log.describe(e));
        }
      }
    if(set) node.count();
    return node;
  }

  @Exported
  public Object lookup(final String path) {
  {
    if(value == null)
      return null;
    if(value instanceof Evaluator)
      return
                 ((Evaluator)value).
          evaluate(keys[0], path.split(""));
    return
             Exporter.resolve(path, value);
  }
  }

  @Exported
  public Object lookupText(final String path) {
    final Object result;
    if((result = lookup(path)) == null)
      return new String("");
    return result.toString();
  }
}
