package unnamed;

import java.io.File;

/** A document's file is missing (or is no plain file). */
@SuppressWarnings("serial")
class MissingFileException extends LoadException
{
  public MissingFileException(final File file)
  {
    // A null file gives the message with an empty path instead of failing.
    super(null, "File not found: " + (file == null ? "" : file.getAbsolutePath()), file, 0);
  }
}
