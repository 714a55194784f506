/*
 * Mutable bundle of settings for writing output. It holds a target stream or file path, an
 * encoding, a header, a line separator, per-archive offsets, a filter, a format factory and an
 * append flag. Setters return this so options chain. Getters hand back stored values unchanged,
 * except getEncodingName, which normalizes the encoding, and getCharset, which parses that
 * normalized name through AppInfo. The constructor takes the encoding from the string the static
 * initializer builds and sets the line separator to "\n".
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

public class WriterOptions {
   @Nullable
   protected DataOutputStream output;
   @NotNull
   protected String encoding;
   @NotNull
   protected String header;
   @NotNull
   protected String lineSeparator;
   @Nullable
   protected Map<Archive, Long> offsets;
   @Nullable
   protected Filter2 filter;
   @Nullable
   protected BindingFactory format;
   protected boolean append;
   @Nullable
   protected Path file;
   /**
    * Built once by the static initializer below and used as each new instance's starting encoding.
    */
   private static final String defaultEncoding;

   static {
      // XOR-decodes the stored string
      char[] chars = "".toCharArray();
      int index = 0;
      if (chars.length > 0)
      do {
         int key;
         switch (index % 7) {
         case 0:
            key = 54;
            break;
         case 1:
            key = 27;
            break;
         case 2:
            key = 112;
            break;
         case 3:
            key = 86;
            break;
         case 4:
            key = 55;
            break;
         case 5:
            key = 105;
            break;
         default:
            key = 16;
            break;
         }
         // Each char is XORed with 33 ^ key, with key chosen by index mod 7.
         chars[index] = (char) (chars[index] ^ (33 ^ key));
         index++;
      } while (index < chars.length);
      defaultEncoding = new String(chars).intern();
   }

   public WriterOptions() {
      this.encoding = defaultEncoding;
      this.header = "";
      this.lineSeparator = "\n";
   }

   @Nullable
   public DataOutputStream getOutput() {
      return this.output;
   }

   public WriterOptions setOutput(@Nullable DataOutputStream output) {
      this.output = output;
      return this;
   }

   @NotNull
   public String getEncoding() {
      return this.encoding;
   }

   @NotNull
   public String getEncodingName() {
      // Trims and lowercases, so " UTF-8 " becomes "utf-8".
      return this.getEncoding().trim().toLowerCase();
   }

   @NotNull
   public Version getCharset() {
      // Passes the normalized name, not the raw encoding, to AppInfo.parseRange.
      return AppInfo.parseRange(this.getEncodingName());
   }

   public WriterOptions setEncoding(@NotNull String encoding) {
      // Rejects null with a NullPointerException, which keeps encoding non-null as the getters
      // declare.
      this.encoding = Objects.requireNonNull(encoding);
      return this;
   }

   @NotNull
   public String getHeader() {
      return this.header;
   }

   public WriterOptions setHeader(@NotNull String header) {
      // Unlike setEncoding, this ignores a null header and keeps the previous value instead of
      // throwing.
      if (header != null) {
	   this.header = header;
      }

      return this;
   }

   @Nullable
   public Map<Archive, Long> getOffsets() {
      return this.offsets;
   }

   public WriterOptions setOffsets(@Nullable Map<Archive, Long> offsets) {
      this.offsets = offsets;
      return this;
   }

   @Nullable
   public Long getOffset(@Nullable Archive archive) {
      // Returns null when archive is null, when no map is set, or when the map has no entry for
      // it. A null archive never reaches the map's get.
      return archive != null && this.getOffsets() != null ? this.getOffsets().get(archive) : null;
	}

   @Nullable
   public Filter2 getFilter() {
      return this.filter;
   }

   public WriterOptions setFilter(@Nullable Filter2 filter) {
      this.filter = filter;
      return this;
   }

   @NotNull
   public String getLineSeparator() {
      return this.lineSeparator;
   }

   public WriterOptions setLineSeparator(@NotNull String lineSeparator) {
      // Rejects null with a NullPointerException, which keeps the separator non-null as
      // getLineSeparator declares.
      this.lineSeparator = Objects.requireNonNull(lineSeparator);
      return this;
   }

   @Nullable
   public BindingFactory getFormat() {
      return this.format;
   }

   public WriterOptions setFormat(@Nullable BindingFactory format) {
      this.format = format;
      return this;
   }

   public boolean isAppend() {
      return this.append;
   }

   public WriterOptions setAppend(boolean append) {
      this.append = append;
      return this;
   }

   @Nullable
   public Path getFile() {
      return this.file;
   }

   public WriterOptions setFile(@Nullable Path file) {
      this.file = file;
      return this;
   }
}
