package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names whose trimmed extension equals the given one.
 */
class ExtensionFilter2 implements FilenameFilter 
 {
    
    private final String extension;

    final Counter3 owner;

     /**
     * Creates a new {@link ExtensionFilter2}.
     * 
     * @param owner_ 
     * @param extension_ the extension to accept
     */
   ExtensionFilter2 (Counter3 owner_, String extension_) {
        super();
 
         this.owner = owner_;
        
        this.extension = extension_;
    }


    
    // -- Interface 'FilenameFilter' ------------------------------

    /**
     * {@inheritDoc}
     */
    @Override public boolean accept (File directory, String file) {

        String ext = FileUtil.getExtension (file).trim();

        // acceptable if it matches the given file extension
        return ext.equals (this.extension);
    }
}
