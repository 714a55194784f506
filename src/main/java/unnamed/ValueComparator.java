/*
 * Sorts Feature objects by ascending priority: priorities 3 and 5 compare as -1, and equal
 * priorities compare as 0.
 */
package unnamed;

import java.util.Comparator;

class ValueComparator implements Comparator<Feature> {
        final SearchLoader loader;

        ValueComparator(SearchLoader loader) {
            this.loader = loader;
        }

        @Override
        public int compare(Feature first, Feature second) {
            return first.priority > second.priority ? 1 : (first.priority == second.priority ? 0 : -1);
        }
    }
