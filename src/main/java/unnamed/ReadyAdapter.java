/*
 * Exportable view of a Session2 that always reports ready; the stored owner is never consulted.
 */
package unnamed;

class ReadyAdapter implements Exportable
{

    final Session2 owner;

    ReadyAdapter(final Session2 owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean isReady()
    {
        return true;
    }
}
