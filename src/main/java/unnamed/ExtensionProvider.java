/*
 * Contract for a pluggable extension that accepts contexts or files, reports input and output
 * versions and readiness, and is loaded through a class loader.
 */
package unnamed;

import annotations.Exported;

import java.io.File;
import java.util.List;

/**
 *
 * Defines Extension
 */
@Exported
public interface ExtensionProvider {

     boolean accepts(AppContext3 appContext3, PluginManager pluginManager);
     boolean acceptsFile(File file);
     default String getClassName()
     {
         // Anonymous or local implementations yield null here.
         return this.getClass().getCanonicalName();
     }
     Version getInputs();
     Version getOutputs();
     default boolean isEnabled()
     {
         return true;
     }
     void load(ClassLoader loader);
     default void collectInto(Object context,List<MenuEntry> entries)
     {

     }
     boolean isReady();
}
