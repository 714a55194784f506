package unnamed;

/** Which media files a folder scan keeps: the ordinary scans, the UHD ones, or both. */
public enum ScanFilter {
    /**
     * Only ordinary scans are kept; UHD files are left out.
     */
    SCAN_ONLY,
    UHD_ONLY,
    BOTH
}
