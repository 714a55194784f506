/*
 * Holds a four-part version number, parses it from text with a regular expression whose named
 * groups give each part, and compares versions part by part. A failed parse yields -1 in every
 * field, which isInvalid and isValid detect. The pattern, group names and format string are read
 * from a static table of six strings built at class load.
 */
package unnamed;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {
  public final int major;
  public final int minor;
  public final int patch;
  public final int build;
  
  /**
   * Missing parts default to 0, so Version(1, 2) holds 1, 2, 0, 0.
   */
  public Version(int major, int minor) {
    this(major, minor, 0, 0);
  }
  
  public Version(int major, int minor, int patch) {
    this(major, minor, patch, 0);
  }
  
  public Version(int major, int minor, int patch, int build) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
    this.build = build;
  }
  
  @Override
  public String toString() {
    // Formats all four fields, in the order major, minor, patch, build, through the format string
    // texts[3].
    return String.format(texts[3], this.major, this.minor, this.patch, this.build);
  }
  
  public static Version parse(String s) {
    // matches() requires the whole input to fit the pattern, not just a prefix of it.
    final Matcher matcher = Pattern.compile(texts[0]).matcher(s);
    
    if(matcher.matches()) {
      try {
        // Groups that took no part in the match come back null and are read as 0.
        final Function<String, Integer> acc = (inStr) -> {
          if(inStr == null) {
            return 0;
          }
          
          return Integer.parseInt(inStr);
        };
        
        // Group names texts[4], texts[5], texts[1] and texts[2] supply major, minor, patch and
        // build.
        final int major = acc.apply(matcher.group(texts[4]));
        final int minor = acc.apply(matcher.group(texts[5]));
        final int patch = acc.apply(matcher.group(texts[1]));
        final int build = acc.apply(matcher.group(texts[2]));
        
        return new Version(major, minor, patch, build);
      } catch(IllegalStateException e) {
        // Logs the stack trace, then falls through to the all -1 result.
        Log.LOGGER.error(Log.stackTrace(e));
      }
    }
    
    // All fields at -1 mark a failed parse, and isInvalid returns true for it.
    return new Version(-1, -1, -1, -1);
  }
  
  public boolean isInvalid() {
    // Any negative part makes the version invalid, not only the -1 that parse returns.
    return this.major < 0 || this.minor < 0 || this.patch < 0 || this.build < 0;
  }
  
  public boolean isValid() {
    return !isInvalid();
  }
  
  public static boolean isNewerThan(Version text, Version ooze) {
    if(text == null && ooze == null) {
      return false;
    }

    // if text.major > ooze.major -> overall major of text is greater than ooze
    // if text.minor > ooze.minor -> (if text.major == ooze.major && text.minor > ooze.minor) -> overall text is greater than ooze
    // if text.patch > ooze.patch -> (identical rules to above)
    // if text.build > ooze.build -> (identical rules to above)
    if(text.major > ooze.major) {
      return true;
    } else if(text.major == ooze.major) {
      if(text.minor > ooze.minor) {
        return true;
      } else if(text.minor == ooze.minor) {
        if(text.patch > ooze.patch) {
          return true;
        } else if(text.patch == ooze.patch) {
          return text.build > ooze.build;
        }
      }
    }
    
    return false;
  }
  
  private static final String[] texts;
  
  static {
    // Decodes the six texts from two sources; after the first chunk of a source, each chunk's length precedes it
    final String[] sources = {"", ""};
    // Each source has its own first chunk length and XOR key; count runs across both sources, so
    // the second source's strings follow the first's in the table.
    final int[] firstChunkLengths = {69, 5};
    final int[] keys = {106, 2};
    final String[] decoded = new String[6];
    int count = 0;
    java.util.Arrays.fill(decoded, "");
    
    for(int part = 0; part < sources.length; part++) {
      final String source = sources[part];
      int chunkLength = firstChunkLengths[part];
      int offset = -1;
      
      if (source.length() > 0)
      while(true) {
        offset++;
        final char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
        int index = 0;
        
        do {
          final int mask = switch(index % 7) {
            case 0 -> 65;
            case 1 -> 7;
            case 2 -> 36;
            case 3 -> 63;
            case 4 -> 59;
            case 5 -> 67;
            default -> 45;
          };
          // The key for each char is the source's key combined with the mask picked by the char's
          // position mod 7.
          chars[index] = (char)(chars[index] ^ (keys[part] ^ mask));
          index++;
        } while(index < chars.length);
        
        decoded[count++] = new String(chars).intern();
        offset += chunkLength;
        
        if(offset >= source.length()) {
          break;
        }
        
        chunkLength = source.charAt(offset);
      }
    }
    
    texts = decoded;
  }
}
