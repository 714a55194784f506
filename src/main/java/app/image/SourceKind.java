package app.image;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import unnamed.Log;

/** Where a path of a locator points: anywhere in the file system, or into the application's own folder. */
public enum SourceKind implements Fetcher<Path> {

    /** A path of the file system, relative ones to the working directory. */
    GENERIC {
        @Override
        Path resolve(final Path path) {
            return path.toAbsolutePath();
        }
    },

    /** A path inside the folder the application is installed in. */
    APP_PACKAGE {
        @Override
        Path resolve(final Path path) {
            // Absolute paths pass through unchanged; relative ones resolve under the application
            // folder, not the working directory.
            return path.isAbsolute() ? path : applicationFolder().resolve(path);
        }
    };

    abstract Path resolve(Path path);

    @Override
    public AbstractImageSource fetch(final ResourceCache cache, final ImageSource2<Path> locator, final Object... options) {
        // The path read is the locator's model, resolved as each constant defines.
        return new FileSource(resolve(locator.getModel()), locator, cache);
    }

    /** The folder holding the application's jar, or the working directory when it runs from classes. */
    static Path applicationFolder() {
        try {
            final Path code = Paths.get(SourceKind.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // A directory here means running from class folders, so the working directory is used
            // instead.
            if (Files.isRegularFile(code) && code.getParent() != null) {
                return code.getParent();
            }
        } catch (URISyntaxException | RuntimeException e) {
            // A missing code source or a URL that is not a file ends up here; it is only logged,
            // and the fallback is used.
            Log.LOGGER.debug("Application folder not found: " + e.getMessage());
        }
        return Paths.get("").toAbsolutePath();
    }
}
