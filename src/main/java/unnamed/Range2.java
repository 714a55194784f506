/*
 * Holds a closed interval of doubles whose bounds can be changed in place, and answers
 * containment, overlap and ordering questions about it. setBounds, setMin, setMax and reset change
 * the bounds, and setMin and setMax choose the partner bound so the pair they pass is never
 * inverted. Text for toString comes from a static string table filled once at class load.
 */
package unnamed;

import java.util.Objects;

public class Range2 {
  private double min;
  private double max;
  
  /**
   * Defaults the bounds to Double.MIN_VALUE and Double.MAX_VALUE, the exact pair toString checks
   * for before returning texts[1].
   */
  public Range2() {
    this.min = Double.MIN_VALUE;
    this.max = Double.MAX_VALUE;
  }
  
  public Range2(double min, double max) {
    this.setBounds(min, max);
  }
  
  public Range2(Range2 range) {
    this.min = range.min;
    this.max = range.max;
  }
  
  public void setBounds(double min, double max) {
    final int[] i = CollectionUtils.indexes();
    
    if(min > max) {
      this.min = max;
      this.max = min;
      
      if(i == null) {
        return;
      }
    }
    
    this.min = min;
    this.max = max;
  }
  
  public void copyFrom(Range2 range) {
    this.min = range.getMin();
    this.max = range.getMax();
  }
  
  @Override
  public String toString() {
    if(this.min == Double.MIN_VALUE && this.max == Double.MAX_VALUE) {
      return texts[1];
    }
    
    // Otherwise prints min, max, texts[0] and the width, so for bounds 2 and 5 the width part is
    // 3.0.
    return "" + this.min + "" + this.max + texts[0] + this.length2() + "";
  }
  
  public static boolean isWithin(double value, double min, double max) {
    // Both ends are inclusive, so a value equal to min or max counts as within.
    return value >= min && value <= max;
  }

  public boolean contains(double value) {
    return isWithin(value, this.min, this.max);
  }
  
  public boolean containsRange(Range2 range) {
    return this.min <= range.min && this.max >= range.max;
  }
  
  public double getMin() {
    return min;
  }
  
  public double getMax() {
    return max;
  }
  
  public boolean overlaps(Range2 range) {
    // Ranges that share only an end point count as overlapping: [1,3] and [3,4] both pass.
    return this.min <= range.max && range.min <= this.max;
  }
  
  public void setMin(double min) {
    // Raising max to at least min keeps the pair ordered: for [2,5], setMin(7) becomes
    // setBounds(7,7).
    this.setBounds(min, Math.max(min, this.max));
  }

  public void setMax(double max) {
    // Likewise, for [2,5], setMax(1) becomes setBounds(1,1).
    this.setBounds(Math.min(this.min, max), max);;
  }
  
  public double midpoint() {
    return (this.getMin() + this.getMax()) * 0.5;
  }
  
  public double length2() {
    return this.getMax() - this.getMin();
  }
  
  /**
   * Returns 0 for any overlap, including touching ends; otherwise -1 when this lies wholly below
   * range, as [1,2] does against [3,4], and 1 when it lies above.
   */
  public int compareRange(Range2 range) {
    if(this.overlaps(range)) {
      return 0;
    }
    
    if(this.getMax() < range.getMin()) {
      return -1;
    } else {
      return 1;
    }
  }
  
  @Override
  public boolean equals(Object value) {
    if(!(value instanceof Range2)) {
      return false;
    }
    
    final Range2 range = (Range2)value;
    return min == range.min && max == range.max;    
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(this.min, this.max);
  }
  
  public void reset() {
    this.setBounds(0, 0);
  }
  
  private static final String[] texts;
  
  static {
    // Decodes the two texts; after the first chunk, each chunk's length precedes it in the source
    final String source = "";
    final String[] decoded = new String[2];
    int count = 0;
    int chunkLength = 3;
    // Starts at -1 because each pass first steps offset forward by one, which on later passes
    // skips the length char.
    int offset = -1;
    
    java.util.Arrays.fill(decoded, "");
    if (source.length() > 0)
    while(true) {
      offset++;
      final char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      
      do {
        final int mask = switch(index % 7) {
          case 0 -> 34;
          case 1 -> 98;
          case 2 -> 36;
          case 3 -> 42;
          case 4 -> 69;
          case 5 -> 75;
          default -> 68;
        };
        // Each char is XORed with 61 combined with one of seven masks, picked by the char's
        // position mod 7.
        chars[index] = (char)(chars[index] ^ (61 ^ mask));
        index++;
      } while(index < chars.length);
      
      decoded[count++] = new String(chars).intern();
      offset += chunkLength;
      
      if(offset >= source.length()) {
        break;
      }
      
      chunkLength = source.charAt(offset);
    }
    
    texts = decoded;
  }
  
  /**
   * Shared instance with the default bounds, so its toString returns texts[1].
   */
  public static final Range2 EMPTY = new Range2();
}
