package unnamed;

/**
 * The scale settings of the application that the profile and step panels hold on to and hand
 * back; the panels keep them as they are.
 */
public class ScaleOptions {
}
