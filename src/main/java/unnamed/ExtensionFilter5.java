/*
 * Accepts file names whose lower-cased form ends with the extension string that the given
 * FileExtension supplies.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter5 implements FilenameFilter
{

  private final FileExtension source;

  ExtensionFilter5(FileExtension source) {
    this.source = source;
  }

  @Override
  public boolean accept(File dir, String name) {
    return name.toLowerCase().endsWith(source.getExtension());
  }


}
