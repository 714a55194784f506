/*
 * Unchecked exception that carries the TaskResult it concerns and puts a fixed prefix, built once
 * when the class loads, in front of every message.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public class ConfigException extends RuntimeException
{
    private final TaskResult owner;

  public ConfigException(final String string,
                         final TaskResult owner)
    { this(string, owner, null); }

  public ConfigException(final String string,
                         final TaskResult owner,
                         final @Nullable Throwable cause)
  {
    super(string, cause);
    this.owner = owner;
  }

  public TaskResult getOwner()
    { return owner; }

  @Override // Throwable
  public String getMessage()
    {
    // The prefix is added on each call while the stored detail stays as given; a null detail shows
    // as the text null after the prefix.
    return new StringBuilder(prefix).append(super.getMessage()).toString();
    }

  private static final String prefix;

  // Decodes the obfuscated message prefix.
  static
  {
    final char[] chars = "".toCharArray();
    int index = 0;
    if (chars.length > 0)
    do
    {
      final int mask;
      switch (index % 7)
      {
        case 0:
          mask = 35;
          break;
        case 1:
          mask = 87;
          break;
        case 2:
          mask = 8;
          break;
        case 3:
          mask = 110;
          break;
        case 4:
          mask = 10;
          break;
        case 5:
          mask = 20;
          break;
        default:
          mask = 91;
          break;
      }
      // Each character is XORed with 121 combined with a mask chosen by position modulo 7, so
      // index 7 reuses the mask of index 0.
      chars[index] = (char) (chars[index] ^ (121 ^ mask));
      index++;
    }
    while (index < chars.length);
    // Interned so all instances share one prefix string.
    prefix = new String(chars).intern();
  }
}
