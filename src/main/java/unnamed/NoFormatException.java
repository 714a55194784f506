package unnamed;

import java.io.File;

/** A document's file is of no format the program reads. */
@SuppressWarnings("serial")
class NoFormatException extends LoadException
{
  public NoFormatException(final File file)
  {
    // A null file gives an empty path in the message instead of failing.
    super(null, "Unknown file format: " + (file == null ? "" : file.getAbsolutePath()), file, 0);
  }
}
