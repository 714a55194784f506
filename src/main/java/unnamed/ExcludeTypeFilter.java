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
        return item instanceof Element2 element &&
                AppEnvironment2.getLabel() == null &&
                !(item instanceof Callout) &&
                element.matches( view );
    }
}
