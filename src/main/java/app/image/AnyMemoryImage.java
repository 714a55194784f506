/*
 * In-memory image whose equivalence test matches only the shared anyInstance sentinel, whatever
 * pixels it holds.
 */
package app.image;

import java.awt.Image;

class AnyMemoryImage extends MemoryImage
{
    AnyMemoryImage(final Image image, final AccessMode cacheMode, final BackupPathKeyListener context)
    {
        super(image, cacheMode, context);
    }

    @Override
    protected <R> boolean isEquivalent(final Buffer2<R> other)
    {
        return other == anyInstance;
    }
}
