/*
 * Adds no members to PropertyHolder; only its type distinguishes this event.
 */
package unnamed;

public class ItemRemovedEvent extends PropertyHolder {

}
