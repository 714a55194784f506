/*
 * A LocalizedText whose string form is its raw key and which always reports that it has text.
 */
package unnamed;

public class ContextKey extends LocalizedText
{

	public static final ContextKey EMPTY_TEXT = new ContextKey("");

	public ContextKey(String key)
	{
		this.key = key;
	}

	public ContextKey(LocalizedText key)
	{
		this.key = key.key;
	}

  @Override
  public String toString()
  {
    return key;
  }

	@Override
	public boolean hasText()
	{
		return true;
	}

}
