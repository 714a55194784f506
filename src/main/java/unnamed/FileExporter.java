/*
 * A contract for exporters in which the File, name and session checks all reduce to supportsItem,
 * so an implementation only decides per FileExtension. createDescriptor builds the export for a
 * session, and the two add methods fill the lists used for file dialog filters.
 */
package unnamed;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

public abstract interface FileExporter
{
  public abstract Archive createDescriptor(DocumentSession session);
  
  public abstract boolean canExport();
  
  public default boolean supportsFile(File file)
  {
    return supportsName(file.getName());
  }
  
  public default boolean accepts(DocumentSession session)
  {
    return supportsFile(session.getFile());
  }
  
  public abstract boolean supportsItem(FileExtension extension);
  
  public default boolean supportsName(String name)
  {
    // The name is wrapped in AppResources before the extension check.
    return supportsItem(new AppResources(name));
  }
  
  public abstract void addOptions(List<ExtensionFileFilter> options, List<FileExtension> extensions);
  
  public abstract void addExtensionFilters(List<ExtensionFilter> filters, List<String> descriptions);
}
