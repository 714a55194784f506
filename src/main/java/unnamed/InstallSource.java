package unnamed;

import java.nio.file.Path;

/** Something installed from a folder: the folder its installation files (payload, descriptor) are in. */
public interface InstallSource {

    /** Base folder of the installation. */
    Path getBasePath();

    /** Whether the installation is shared by a site rather than made for one user. */
    boolean isSite();
}
