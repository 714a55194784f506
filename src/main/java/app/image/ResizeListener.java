package app.image;

import java.util.Objects;

import unnamed.ImageTile;

/** The locator of the image of a tile, resolved by name through the {@link ImageFormatDescriber}. */
class ResizeListener extends ImageSource2<Object> {

    /** The tile whose image is meant. */
    final ImageTile source;

    ResizeListener(final ImageTile source) {
        // A null tile fails here; the describer singleton is the fetcher of every tile locator.
        super(ImageFormatDescriber.getInstance(), Objects.requireNonNull(source));
        this.source = source;
    }

    @Override
    protected ImageSource2<Object> copy() {
        return new ResizeListener(source);
    }
}
