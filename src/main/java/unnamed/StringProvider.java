/*
 * Interface whose only member redeclares toString, which every object already implements.
 */
package unnamed;

interface StringProvider {
	@Override
	String toString();
}
