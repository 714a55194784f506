package app.image;

import java.util.Objects;

/**
 * The key of a text resource: either the text itself (inline) or the locator of the resource
 * the text is read from.
 */
public final class AssetRef extends Key {

    /** The text when inline, else the {@link ImageSource2} locator. */
    final Object content;
    /**
     * Tells which of the two kinds content holds; it is part of equality and the hash code.
     */
    private final boolean inline;

    /** A reference to the given text itself. */
    public AssetRef(final String text) {
        this.content = Objects.requireNonNull(text);
        this.inline = true;
    }

    private AssetRef(final ImageSource2<?> locator) {
        this.content = Objects.requireNonNull(locator);
        this.inline = false;
    }

    /** A reference to the text that the fetcher reads for the model (a path, a resource name...). */
    public static <K> AssetRef of(final Fetcher<K> fetcher, final K model) {
        // The fetcher and model are wrapped in a new locator; references are equal when their
        // locators are.
        return new AssetRef(new ImageSource2<>(fetcher, model));
    }

    public static AssetRef of(final ImageSource2<?> locator) {
        return new AssetRef(locator);
    }

    public boolean isInline() {
        return inline;
    }

    /** Whether the text is held in the reference rather than read from a resource. */
    public boolean isEmbedded() {
        return inline;
    }

    /** The locator of the resource, or null for an inline text. */
    public ImageSource2<?> getLocator() {
        // The cast holds, since only the locator constructor leaves inline false.
        return inline ? null : (ImageSource2<?>) content;
    }

    @Override
    public Class<?> getType() {
        return String.class;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AssetRef)) {
            return false;
        }
        final AssetRef that = (AssetRef) other;
        // The kinds must match, so an inline text never equals a locator reference.
        return inline == that.inline && content.equals(that.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(inline, content);
    }

    @Override
    public String toString() {
        // Inline text is shown only by its length.
        return inline ? "text(" + ((String) content).length() + " chars)" : content.toString();
    }
}
