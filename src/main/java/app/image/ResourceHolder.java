package app.image;

import java.net.URL;

import unnamed.AppResources;
import unnamed.FileExtension;

/** A resource of the application's class path: where it is and the kind of file its name tells. */
class ResourceHolder {
    final URL locator;

    ResourceHolder(URL locator) {
        this.locator = locator;
    }

    /** The format of the resource, known by the extension of its name. */
    FileExtension describe() {
        // Uses the URL's path only, so a query or fragment never affects the extension.
        return AppResources.forFileName(this.locator.getPath());
    }

}
