package unnamed;

/**
 * The kind of data set an imported source holds: points of interest, a virtual (computed) set,
 * UHD or panorama imagery, and PTX / E57 scans with RGB or black-and-white colour.
 */
public enum ColorMode {
	POI,
	VIRTUAL,
	UHD,
	PANO,
	/**
	 * One constant each for PTX and E57, whether their colour is RGB or black-and-white.
	 */
	PTXRGBBW,
	E57RGBBW
}
