/*
 * Carries a list of ComboItem together with a label string.
 */
package unnamed;

import java.util.List;

public record ItemList(List<ComboItem> items, String label) {
}
