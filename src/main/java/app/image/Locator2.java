/*
 * Names a byte span of one file together with the format of those bytes, on top of the fetcher and
 * file that ImageSource2 keeps. Span and format both count in equality, hashing and copies, so two
 * locators of the same file differ when their spans or formats differ.
 */
package app.image;

import java.util.Objects;

import unnamed.FileExtension;
import unnamed.Span;

/** The locator of a span of a file, with the format of the bytes in that span. */
final class Locator2<K> extends ImageSource2<K> {

    private final Span span;
    private final FileExtension format;

    Locator2(final Fetcher<K> fetcher, final K file, final Span span, final FileExtension format) {
        super(fetcher, file);
        // A null span or format throws NullPointerException here, before equals or hashCode could
        // meet it.
        this.span = Objects.requireNonNull(span);
        this.format = Objects.requireNonNull(format);
    }

    Span getSpan() {
        return span;
    }

    FileExtension getFormat() {
        return format;
    }

    @Override
    protected ImageSource2<K> copy() {
        // The copy reuses the same fetcher, model, span and format objects.
        return new Locator2<>(fetcher, getModel(), span, format);
    }

    @Override
    public boolean equals(final Object o) {
        return super.equals(o) && o instanceof Locator2 && span.equals(((Locator2<?>) o).span) && format.equals(((Locator2<?>) o).format);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), span, format);
    }

    @Override
    public String toString() {
        // The span is written with a half-open bracket, e.g. start 0 and end 512 as [0, 512).
        return super.toString() + " [" + span.getStart() + ", " + span.getEnd() + ")";
    }
}
