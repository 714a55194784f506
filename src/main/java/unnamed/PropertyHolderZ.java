/*
 * Adds nothing to PropertyHolder; it differs only as a separate type.
 */
package unnamed;

public class PropertyHolderZ extends PropertyHolder {}
