package unnamed;

import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

/**
 * Plain data holder describing an object to import.
 */

public class ImportSpec 
{
    public Object value;
    public boolean enabled;
    public String name;
    public String title;
    public Project descriptor;
    public Path path;


    /**
     * Creates a new {@link ImportSpec}.
     * 
     * @param value_ 
     * @param descriptor_ 
     * @param enabled_ 
     * @param name_ 
     * @param title_ 
     * @param path_ may be {@code null}
     */
    public ImportSpec (Object value_, Project descriptor_, boolean enabled_,
        String name_, String title_, @Nullable Path path_) {
        super();

        this.value = value_;
        this.enabled = enabled_;
        this.name = name_;
        this.title = title_; 
        this.descriptor = descriptor_;
        this.path = path_;
    }
}
