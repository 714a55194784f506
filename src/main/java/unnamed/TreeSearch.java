/*
 * Breadth-first searches over TreeNode trees that return the first node a predicate accepts, or
 * null when none does. Both methods use an ArrayDeque as a FIFO queue, taking from the front and
 * adding children at the back, so shallower nodes are tested first. findLogged also writes each
 * visited node's label at debug level and keeps a visited set, so a node reached twice is queued
 * once.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public class TreeSearch {
  private TreeSearch() {}
  
  @Nullable
  public static TreeNode<?> findFirst(final TreeNode<?> tree, final Predicate<TreeNode<?>> condition) {
    final int[] ci = CollectionUtils.indexes();
    final Deque<TreeNode<?>> queue = new ArrayDeque<>();
    queue.add(tree);
    
    while(!queue.isEmpty()) {
      final TreeNode<?> node = queue.pollFirst();
      
      if(condition.test(node)) {
        return node;
      }
      
      // With no visited set, a node reachable by two paths is queued and tested each time it is
      // reached.
      queue.addAll(node.children());
    }
    
    return null;
  }
  
  @Nullable
  public static TreeNode<?> findLogged(final TreeNode<?> tree, final Predicate<TreeNode<?>> value) {
    final Set<TreeNode<?>> visited = new HashSet<>();
    final Deque<TreeNode<?>> root = new ArrayDeque<>();
    final int[] ci = CollectionUtils.indexes();
    visited.add(tree);
    root.add(tree);
    
    while(!root.isEmpty()) {
      final TreeNode<?> node = root.pollFirst();
      // Logged before the test, so the matching node also appears in the log.
      Log.LOGGER.debug(logPrefix + node.label());
      
      if(value.test(node)) {
        return node;
      }
      
      for(final TreeNode<?> child : node.children()) {
        // Membership uses equals and hashCode, so nodes that are equal count as one node.
        if(!visited.contains(child)) {
          visited.add(child);
          root.addLast(child);
        }
      }
    }
    
    return null;
  }
  
  private static final String logPrefix;
  
  static {
    // Decodes the prefix by XOR-ing every char with a key that cycles over seven values
    final char[] chars = "".toCharArray();
    int index = 0;
    
    // The guard keeps the do-while from touching chars[0] when there is nothing to decode.
    if (chars.length > 0)
    do {
      final int mask = switch(index % 7) {
        case 0 -> 38;
        case 1 -> 112;
        case 2 -> 105;
        case 3 -> 96;
        case 4 -> 1;
        case 5 -> 4;
        default -> 36;
      };
      chars[index] = (char)(chars[index] ^ (11 ^ mask));
      index++;
    } while(index < chars.length);
    
    logPrefix = new String(chars).intern();
  }
}
