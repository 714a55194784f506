/*
 * A contract for importers: acceptsFile reduces a File to its name, and acceptsName wraps that in
 * AppResources, so only acceptsItem decides. importFile loads into a target SceneObject, filling
 * metadata and matrix stores. acceptsSource defaults to false.
 */
package unnamed;

import java.io.File;
import java.util.List;

import app.math.Matrix4Store;
import javafx.stage.FileChooser.ExtensionFilter;

public abstract interface FileImporter
{
  public default boolean acceptsSource(ExportTask task)
  {
    return false;
  }
  
  public abstract boolean importFile(File file, SceneObject targetItem, StringListStore metadata, Matrix4Store matrixStore);
  
  public abstract boolean canWrite();
  
  public abstract boolean acceptsItem(FileExtension extension);
  
  public default boolean acceptsName(String name)
  {
    return acceptsItem(new AppResources(name));
  }
  
  public default boolean acceptsFile(File file)
  {
    return acceptsName(file.getName());
  }
  
  public abstract ExtensionFileFilter createOptions(List<ExtensionFileFilter> options, List<FileExtension> exts);
  
  public abstract ExtensionFilter createExtensionFilter(List<ExtensionFilter> filters, List<String> desc);
}
