/*
 * Groups two AccessMode values, first and second, into one immutable record.
 */
package unnamed;

record Couple(AccessMode first, AccessMode second) {
}
