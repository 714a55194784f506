package unnamed;

/** What a view exports: the scan, the high-resolution (UHD) image, or both. */
public enum ExportMode {
    SCAN,
    UHD,
    /**
     * Both exports at once: the scan and the UHD image.
     */
    SCANUHD
}
