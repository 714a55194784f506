/*
 * Names an image to load as a fetcher plus a model, with an optional attachment and an ordered
 * list of file-extension transforms; equality and hashing cover all four. A source whose fetcher
 * is NO_FETCHER counts as empty and carries its content in the attachment instead. split() expands
 * a transformed source into the plain source followed by one source per transform, each over the
 * model path resolved through that transform. copy() and the copy constructor share fetcher, model
 * and attachment but give the copy its own transform list, so adding transforms to a copy leaves
 * the original unchanged.
 */
package app.image;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.CollectionUtils;
import unnamed.FileExtension;
import unnamed.UnsupportedFeatureException;

public class ImageSource2<K> extends Key {
   @NotNull
   protected final Fetcher<K> fetcher;
   /**
    * Set only through the protected constructor; the public two-argument constructor passes null.
    */
   @Nullable
   protected final Object attachment;
   /**
    * Mutable and order-sensitive: Objects.hash uses the list's hash, so the same transforms in
    * another order hash differently.
    */
   @NotNull
   private final List<FileExtension> transforms = new ArrayList<>();

   @Nullable
   private final K model;

   private static final String[] strings;

   static {
      // Decodes the string table: two blocks of length-prefixed, XOR-masked segments.
      String[] decoded = new String[7];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char segmentLength = '\f';
      int key = 104;
      boolean secondBlock = false;
      int offset = -1;
      // Every slot starts as an empty string, so a slot the loop does not fill reads as "" rather
      // than null.
      Arrays.fill(decoded, "");
      if (data.length() > 0)
      while (true) {
         offset++;
         char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
         for (int j = 0; j < chars.length; j++) {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 4;
                  break;
               case 1:
                  mask = 54;
                  break;
               case 2:
                  mask = 95;
                  break;
               case 3:
                  mask = 81;
                  break;
               case 4:
                  mask = 86;
                  break;
               case 5:
                  mask = 14;
                  break;
               default:
                  mask = 120;
                  break;
            }
            // Each char is XORed with the block key combined with a mask that cycles through seven
            // values by position.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         // The char after a segment holds the next segment's length; past the end of the first
         // block, decoding restarts on the second block with its own length and key, and ends
         // after the second.
         if ((offset += segmentLength) < dataLength) {
            segmentLength = data.charAt(offset);
         } else if (!secondBlock) {
            data = "";
            dataLength = data.length();
            segmentLength = '\b';
            key = 115;
            offset = -1;
            secondBlock = true;
         } else {
            break;
         }
      }
      strings = decoded;
   }

   /**
    * Rejects a null model here, while subclasses may pass null through the protected constructor.
    */
   public ImageSource2(@NotNull Fetcher<K> fetcher, @NotNull K model) {
      this(fetcher, Objects.requireNonNull(model), null);
   }

   protected ImageSource2(@NotNull Fetcher<K> fetcher, K model, Object attachment) {
      this.fetcher = Objects.requireNonNull(fetcher, strings[0]);
      this.model = model;
      this.attachment = attachment;
   }

   /**
    * The transform list is copied element by element, not shared.
    */
   public ImageSource2(@NotNull ImageSource2<K> other) {
      this.fetcher = other.fetcher;
      this.model = other.model;
      this.attachment = other.attachment;
      this.transforms.addAll(other.transforms);
   }

   @Override
   public Class<?> getType() {
      return AssetStream.class;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ImageSource2)) return false;

      ImageSource2<?> other = (ImageSource2<?>) o;
      return CollectionUtils.equal(this.fetcher, other.fetcher) && CollectionUtils.equal(this.getModel(), other.getModel()) && CollectionUtils.equal(this.attachment, other.attachment)  && CollectionUtils.equal(this.transforms, other.transforms);
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.fetcher, this.getModel(), this.attachment, this.transforms);
   }

   /**
    * Empty depends only on the fetcher being the NO_FETCHER sentinel, whatever the model is.
    */
   public boolean isEmpty() {
      return this.fetcher == NO_FETCHER;
   }

   /**
    * Mutates this source and returns it for chaining; duplicates are kept.
    */
   public ImageSource2<K> addTransformations(FileExtension... transforms) {
      this.transforms.addAll(Arrays.asList(transforms));
      return this;
   }

   boolean hasTransforms() {
      // An empty source reports no transforms even if its list has entries.
      if (this.isEmpty()) {
         return false;
      } else {
         return !this.transforms.isEmpty();
      }
   }

   /**
    * For transforms [a, b] the stream yields three sources: the stripped original, then a applied,
    * then b applied.
    */
   Stream<ImageSource2<K>> split() {
      if (!this.hasTransforms()) {
         throw new UnsupportedOperationException();
      } else {
         return Stream.concat(Stream.of(this.stripTransforms()), this.transforms.stream().map(this::applyTransform));
      }
   }

   protected ImageSource2<K> copy() {
      return new ImageSource2<>(this);
   }

   @SuppressWarnings("unchecked")
   private ImageSource2<K> applyTransform(FileExtension transform) {
      if (!this.hasTransforms()) {
         throw new UnsupportedOperationException();
      } else {
         // The model must be a Path here; a null model throws with a message.
         Path path = (Path) this.getModel();
         if (path == null) {
            throw new UnsupportedOperationException(strings[3]);
         }
         Path transformed = transform.resolve(path, true);

         // The result has no transforms of its own, so it is a plain source over the resolved
         // path.
         return new ImageSource2<>(this.fetcher, (K) transformed);
      }
   }

   public Class<?> getResultType() {
      if (this.isEmpty()) {
         // Void stands for empty sources, since they have no usable model.
         return Void.class;
      } else {
         return this.getModel().getClass();
      }
   }

   private ImageSource2<K> stripTransforms() {
      if (!this.hasTransforms()) {
         throw new UnsupportedOperationException();
      } else {
         // Keeps fetcher and model but drops both attachment and transforms; the public
         // constructor also rejects a null model.
         return new ImageSource2<>(this.fetcher, this.model);
      }
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();

      String[] names = Buffer2.names();
      String[] s = strings;
      builder.append(s[5]);
      builder.append(this.fetcher.toString());
      Object model = this.getModel();
      if (model != null) {
         builder.append(s[6]);
         builder.append(model.toString());
      }
      if ((model == null || names != null) && this.attachment != null) {
         builder.append(strings[1]);
         builder.append(this.attachment.toString());
      }

      if (this.hasTransforms()) {
         // Transforms are joined with a delimiter after a prefix, with nothing appended at the
         // end.
         builder.append(this.transforms.stream().map(Object::toString).collect(Collectors.joining(strings[2], strings[4], "")));
      }

      return builder.toString();
   }

   /** This locator itself, as the location of what it points at. */
   public ImageSource2<K> getLocation() {
      return this;
   }

   public boolean isLocal() {
      // ImageRequest.build casts a local source to ProjectionSource, so only such sources may
      // return true.
      return false;
   }

   @Nullable
   public IntTuple4 getTransform() {
      return null;
   }

   /**
    * Calling it always throws; it only marks a source as empty, so it must never be fetched from.
    */
   public static final Fetcher<Object> NO_FETCHER = (fetcherKey, fetcherModel, options) -> {
      throw new UnsupportedFeatureException();
   };

   @Nullable
   public K getModel() {
      return model;
   }
}
