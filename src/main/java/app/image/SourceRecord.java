package app.image;

import unnamed.FileExtension;
import unnamed.Span;

/**
 * Locates a byte range of a file: a locator whose model is the file and whose attachment is the range.
 *
 * @param <K> the type of the model
 */
public class SourceRecord<K> extends ImageSource2<K> {

    public SourceRecord(final Fetcher<K> fetcher, final K model, final Span range, final FileExtension... transforms) {
        // The range is stored as the attachment; getRange casts it back, so the attachment must
        // stay a Span.
        super(fetcher, model, range);
        addTransformations(transforms);
    }

    /** The byte range of the model that is read. */
    public Span getRange() {
        return (Span) attachment;
    }
}
