/*
 * Accepts an item only when it is a Node4 but not a Callout, PickNode.getLabel() returns null, and
 * the Node4 matches the stored view.
 */
package unnamed;

import java.util.function.Predicate;

class ExcludeTypeFilter implements Predicate<Pickable>
{
    private final AudioDevice view;

    ExcludeTypeFilter( AudioDevice view )
    {
        this.view = view;
    }

    @Override
    public boolean test( Pickable item )
    {
        return item instanceof Node4 element &&
                PickNode.getLabel() == null &&
                !(item instanceof Callout) &&
                element.matches( view );
    }
}
