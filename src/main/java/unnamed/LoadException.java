/*
 * Unchecked exception for a failed load, recording the FileSource, the File and the retry count
 * when built from a source.
 */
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

  /** The record could not be loaded, e.g. for want of a valid licence. */
  public LoadException(final Settings record)
  {
    // String.valueOf turns a null path into the text null; source is null here, file stays null
    // and attempts stays 0.
    super(String.valueOf(record.getPath()));
    this.source = null;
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
