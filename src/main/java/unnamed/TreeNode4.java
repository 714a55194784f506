/*
 * A tree node that wraps one DataSource, keeps a lazily created list of child nodes and a link
 * back to its parent, and shares one SceneController with the nodes it creates. The evaluate
 * variants choose how to answer an expression from the source's type: an Evaluator gets a selector
 * from keys, an Archive's Evaluator gets a different selector, and anything else goes to
 * Exporter.resolve. findNode and removeNode search the subtree by source identity. export builds a
 * parallel TreeNode structure in which each level wraps its TreeNode4 in a ValueTransferable.
 */
package unnamed;

import annotations.Export;

import java.util.ArrayList;
import java.util.Iterator;

public class TreeNode4 implements Exportable, SourceNode
{
    private DataSource source = null;

    private SceneController context;
    public SceneController getContext()
    {
        return context;
    }

    @Export
    public Object evaluate(String expr)
    {
        // A node with no source returns null.
        if (source == null) return null;

        if (source instanceof Evaluator)
        {
            Evaluator evaluator = (Evaluator) source;
            // split("") breaks the expression into one-character strings, so "abc" becomes ["a",
            // "b", "c"].
            return evaluator.evaluate(keys[1], expr.split(""));
        }

        // in case object does not implement interface
        // resolve directly
        return Exporter.resolve(expr, source);
    }

    @Export
    public Object evaluateAsString(String expr)
    {
        Object obj = evaluate(expr);

        // A null result becomes an empty string, so this method never returns null.
        if (obj == null)
            return new String("");

        return obj.toString();
    }

    @Export
    public Object evaluateWithProvider(String expr)
    {
        if (source == null) return null;

        // The Evaluator check comes first, so a source that is both an Evaluator and an Archive
        // uses keys[4] and never reaches the Archive branch, which instead uses the archive's
        // evaluator with keys[2].
        if (source instanceof Evaluator)
        {
            Evaluator evaluator = (Evaluator) source;
            return evaluator.evaluate(keys[4], expr.split(""));
        }
        else if (source instanceof Archive)
        {
            Archive archive = (Archive) source;
            Evaluator evaluator = archive.getEvaluator();
            return evaluator.evaluate(keys[2], expr.split(""));
        }

        // in case object does not implement interface
        // resolve directly
        return Exporter.resolve(expr, source);
    }

    @Export
    public Object evaluateWithFallback(String expr)
    {
        if (source == null) return null;

        // Same type dispatch as evaluateWithProvider, but with the selectors keys[5] and keys[0].
        if (source instanceof Evaluator)
        {
            Evaluator evaluator = (Evaluator) source;
            return evaluator.evaluate(keys[5], expr.split(""));
        }
        else if (source instanceof Archive)
        {
            Archive archive = (Archive) source;
            Evaluator evaluator = archive.getEvaluator();
            return evaluator.evaluate(keys[0], expr.split(""));
        }

        // in case object does not implement interface
        // resolve directly
        return Exporter.resolve(expr, source);
    }



    public boolean isLeaf()
    {
        // A node counts as a leaf both when its list was never created and when it is empty.
        if (children != null && children.size() > 0) return false;
        else return true;
    }

    public TreeNode4 getParent()
    {
        return parent;
    }

    public ArrayList<TreeNode4> getChildren()
    {
        return children;
    }

    public void setSource(DataSource source)
    {
        this.source = source;
    }

    public void setParent(TreeNode4 parent)
    {
        this.parent = parent;
    }

    public DataSource getSource()
    {
        return this.source;
    }

    private ArrayList<TreeNode4> children = null;

    private TreeNode4 parent = null;

    public TreeNode4(SceneController context)
    {
        this.context = context;
    }

    public void addChild(DataSource child)
    {
        // The new wrapper node shares this node's context.
        TreeNode4 node = new TreeNode4(context);
        node.setSource(child);
        addChild(node);
    }

    public void addChild(TreeNode4 child)
    {
        // The list is created on the first child. Duplicates are not checked, and setting the
        // parent link lets removeNode find the owning list later.
        if (children == null) children = new ArrayList<TreeNode4>();
        children.add(child);
        child.setParent(this);
    }

    // locate node associated with DataSource object
    public TreeNode4 findNode(DataSource child)
    {
        String[] strings = SceneController.getStrings();

        if (children == null) return null;

        // Direct children are matched first, using identity (==) rather than equals, before each
        // child's subtree is searched depth-first, so a direct match wins over a deeper one. This
        // node's own source is never compared.
        for (TreeNode4 node: children)
        {
            if (node.getSource() == child)
                return node;
        }
        for (TreeNode4 node: children)
        {
            TreeNode4 relative = node.findNode(child);
            if (relative != null) return relative;
        }

        return null;
    }
    // remove child associated with DataSource object
    public void removeNode(DataSource child)
    {
        if (children == null) return;
        // find node in tree associated with DataSource object
        TreeNode4 node = findNode(child);
        // A source with no matching node anywhere below is ignored.
        if (node == null) return;
        // find parent of node
        TreeNode4 parent = node.getParent();
        if (parent == null) return;

        // remove node from list of children of parent
        ArrayList<TreeNode4> children = parent.getChildren();
        if (children != null)
        {
            children.remove(node);
        }
    }

    @Override
    public TreeNode export(boolean count)
    {
        // traverse tree recursively and construct equivalent structure
        TreeNode tree = new TreeNode();
        ValueTransferable value = new ValueTransferable(this);
        String[] strings = SceneController.getStrings();

        tree.setItem(value);
        if (children != null)
        {
            // Children are exported with false, so only the top call can trigger count.
            for (Exportable exportable: children)
            {
                try
                {
                    TreeNode subtree = exportable.export(false);
                    tree.addChild(subtree);
                }
                catch (Exception ex)
                {
                    // A failing child is logged and skipped, and the remaining children are still
                    // exported.
                    Log.LOGGER.error(keys[3]);
                    Log.LOGGER.error(Log.describe(ex));
                }
            }
        }

        if (count)
        {
            tree.count();
        }

        return tree;
    }

    private static final String keys[];

    static
    {
        // All six slots start as empty strings, and the second decode continues at the index
        // returned by the first.
        String[] strings = new String[6];
        java.util.Arrays.fill(strings, "");
        int count = decode("", 18, 101, strings, 0);
        decode("", 22, 69, strings, count);
        keys = strings;
    }

    // each part holds XOR-encoded strings: the length of the first one is given,
    // every later one is preceded by a char holding its length
    private static int decode(String part, int length, int key, String[] out, int count)
    {
        // An empty part leaves count unchanged. Otherwise each string is XORed with key ^
        // mask(index), with index restarting per string, and every later string's length is read
        // from the char before it.
        if (part.isEmpty()) return count;
        int offset = 0;
        while (true)
        {
            char[] chars = part.substring(offset, offset + length).toCharArray();
            int index = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            }
            while (index < chars.length);
            out[count++] = new String(chars).intern();

            offset += length;
            if (offset >= part.length()) return count;
            length = part.charAt(offset);
            offset++;
        }
    }

    private static int mask(int index)
    {
        // index % 7 picks one of seven constants, so the mask cycles every seven chars.
        switch (index % 7)
        {
            case 0: return 66;
            case 1: return 18;
            case 2: return 120;
            case 3: return 30;
            case 4: return 104;
            case 5: return 117;
            default: return 124;
        }
    }
}
