/*
 * Plain subclass that adds nothing, so it behaves exactly like ImageAltitudeProvider.
 */
package unnamed;

public class DefaultImageAltitudeProvider
		extends ImageAltitudeProvider {}
