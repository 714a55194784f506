package unnamed;

import java.util.function.Predicate;

class ExcludeTypeFilter implements Predicate<Item2>
{
    private final AudioDevice view;

    ExcludeTypeFilter( AudioDevice view )
    {
        this.view = view;
    }

    @Override
    public boolean test( Item2 item )
    {
        return item instanceof Element2 element &&
                AppEnvironment2.getLabel() == null &&
                !(item instanceof Callout) &&
                element.matches( view );
    }
}
