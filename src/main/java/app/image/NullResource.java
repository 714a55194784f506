/*
 * A placeholder image source whose accessors return null, false or -1. Its constructor always
 * throws UnsupportedFeatureException after the superclass call, so it never yields an instance.
 */
package app.image;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import unnamed.Encoding;
import unnamed.FileExtension;
import unnamed.UnsupportedFeatureException;

/**
 * Placeholder source; constructing it is not supported.
 */
public class NullResource extends AbstractImageSource {

	NullResource(@NotNull AbstractImageSource original, @NotNull Encoding new_encoding) {
		// The superclass is built from the original's context first, because Java requires the
		// super call to come before the throw.
		super(original.context);
		throw new UnsupportedFeatureException();
	}

	@Override
	public FileExtension getFormat() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public Type getType() {
		return null;
	}

	@Override
	protected AssetStream loadValue() throws IOException {
		return null;
	}

	@Override public long getSize(boolean with_decode) {
		return -1L;
	}

	@Override protected <G> boolean isSameAs(Buffer2<G> other) {
		return false;
	}

	@Override
	public String toString() {
		return null;
	}
	
	@Override
	public boolean refresh(boolean compute_hash) {
		return false;
	}

	@Override
	public ImageSource2 getLocator() {
		throw new UnsupportedFeatureException();
	}
}
