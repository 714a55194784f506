package unnamed;

import java.io.File;

/** The files of an installation in the folder of its target under the installation's base folder. */
final class InstallFiles {

    /** The data an installation was made with; a folder holding it is installed. */
    static final String PAYLOAD_FILE_NAME = "install.dat";

    /**
     * Only static helpers; no instances.
     */
    private InstallFiles() {
    }

    /** The folder of the installation's target: the site's or the user's. */
    private static File getFolder(InstallSource source, boolean site) {
        InstallTarget target = site ? InstallTarget.SITE_MYP : InstallTarget.MYP;
        return source.getBasePath().resolve(target.getFolderName()).toFile();
    }

    /** The data file of the installation. */
    static File getPayloadFile(InstallSource source) {
        // The payload's folder follows the source's own isSite(). The descriptor's folder can be
        // picked separately.
        return new File(getFolder(source, source.isSite()), PAYLOAD_FILE_NAME);
    }

    /** The manifest describing the installation; of the site's installation when {@code site} is set. */
    static File getDescriptorFile(InstallSource source, boolean site) {
        // The site flag chooses both the folder and the file name. A site descriptor always sits
        // in the site folder.
        return new File(getFolder(source, site), site ? Manifest.SITE_FILE_NAME : Manifest.FILE_NAME);
    }
}
