/*
 * Groups six AccessMode values, in a fixed order, into one immutable record.
 */
package unnamed;

record Sextet(AccessMode first, AccessMode second, AccessMode third, AccessMode fourth, AccessMode fifth, AccessMode sixth) {
}
