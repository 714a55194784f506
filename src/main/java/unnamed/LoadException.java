package unnamed;

import java.io.File;

@SuppressWarnings("serial")
class LoadException extends RuntimeException
{
    private File file;
    private int attempts;
    final FileSource source;

  public LoadException(final FileSource source, final String string, final File file, final int maxRetries)
  {
    super(string);
    this.source = source;
    this.file = file;
    this.attempts = maxRetries;
  }

  public LoadException(final FileSource source,
                       final Exception e,
                       final File file,
                       final int maxRetries)
  {
    super(e);
    this.source = source;
    this.file = file;
    this.attempts = maxRetries;
  }
}
