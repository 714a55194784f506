package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Watches the component of a {@link ComponentBinding}: each time it is added to a shown window or shown
 * again, its tooltip and enabled state are brought up to the bound value and access.
 */
class editable extends ComponentAdapter implements AncestorListener {
    final ComponentBinding binding;

    editable( ComponentBinding binding ) {
        this.binding = binding;
    }

    @Override
    public void ancestorAdded( AncestorEvent event ) {
        // The same update runs whether the component gets a new ancestor or is shown again.
        // componentShown comes only from a registration as ComponentListener, and ancestorAdded
        // only from one as AncestorListener.
        binding.updateTooltip( null );
    }

    @Override
    public void ancestorRemoved( AncestorEvent event ) {
    }

    @Override
    public void ancestorMoved( AncestorEvent event ) {
    }

    @Override
    public void componentShown( ComponentEvent e ) {
        binding.updateTooltip( null );
    }
}
