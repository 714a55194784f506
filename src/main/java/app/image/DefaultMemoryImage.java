package app.image;

import java.awt.Image;

class DefaultMemoryImage extends MemoryImage
{
    DefaultMemoryImage(Image ram, final AccessMode cacheMode, final BackupPathKeyListener context)
    {
        super(ram, cacheMode, context);
    }

    @Override
    protected <R> boolean isEquivalent(final Buffer2<R> other)
    {
        return other == defaultInstance;
    }

    @Override
    public boolean isPartial(boolean thorough)
    {
        return false;
    }


}
