/*
 * Measures wall-clock milliseconds from a start mark and logs the elapsed time at warn level once
 * it reaches a threshold. checkpoint reports without moving the mark, while restart runs a
 * checkpoint and moves the mark to the time that checkpoint read. Message text comes from a static
 * table built at class load, and a static disabled flag, true by default, is exposed through a
 * setter and two getters.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public class Stopwatch {
  /**
   * Set when the instance is created, so timing starts at construction.
   */
  protected long startMillis = System.currentTimeMillis();
  
  public long checkpoint(@Nullable String message) {
    return this.checkpoint(message, 0);
  }
  
  public long checkpoint(@Nullable String message, long threshold) {
    final long current = System.currentTimeMillis();
    // The method returns the current time, not this span: started at 1000 and called at 1250 with
    // threshold 300, it logs nothing and returns 1250.
    final long elapsedMillis = current - this.startMillis;
    
    // A threshold of 0, used by the one-argument overloads, logs on every call unless the clock
    // has stepped back.
    if(elapsedMillis >= threshold) {
      this.logElapsed(elapsedMillis, message);
    }
    
    return current;
  }
  
  public long elapsedMillis() {
    return System.currentTimeMillis() - startMillis;
  }
  
  public long restart(@Nullable String message) {
    return this.restart(message, 0);
  }
  
  public long restart(@Nullable String message, long threshold) {
    // The mark moves whether or not the checkpoint logged.
    this.startMillis = this.checkpoint(message, threshold);
    return this.startMillis;
  }
  
  protected void logElapsed(long millis, @Nullable String message) {
    if(message == null) {
      // A null message is replaced by messages[1] before the log line is built.
      message = messages[1];
    }
    
    Log.LOGGER.warn(message + messages[0] + Log.formatMillis(millis));
  }
  
  private static final String[] messages;
  
  static {
    // Decodes the two messages; after the first chunk, each chunk's length precedes it in the source
    final String source = "";
    final String[] decoded = new String[2];
    int count = 0;
    int chunkLength = 2;
    // Starts at -1 because each pass steps offset forward first; the first chunk here is 2 chars
    // long.
    int offset = -1;
    
    java.util.Arrays.fill(decoded, "");
    if (source.length() > 0)
    while(true) {
      offset++;
      final char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      
      do {
        final int mask = switch(index % 7) {
          case 0 -> 1;
          case 1 -> 79;
          case 2 -> 98;
          case 3 -> 38;
          case 4 -> 23;
          case 5 -> 5;
          default -> 45;
        };
        chars[index] = (char)(chars[index] ^ (19 ^ mask));
        index++;
      } while(index < chars.length);
      
      decoded[count++] = new String(chars).intern();
      offset += chunkLength;
      
      if(offset >= source.length()) {
        break;
      }
      
      chunkLength = source.charAt(offset);
    }
    
    messages = decoded;
  }
  
  private static boolean disabled = true;
  
  public static void setDisabled(boolean disabled) {
    Stopwatch.disabled = disabled;
  }
  
  public static boolean isDisabled() {
    return disabled;
  }
  
  public static boolean isEnabled() {
    return !isDisabled();
  }
}
