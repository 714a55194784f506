package unnamed;

import annotations.NotNull2;
import annotations.Nullable2;

import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

public class WriterOptions {
   @Nullable2
   protected DataOutputStream output;
   @NotNull2
   protected String encoding;
   @NotNull2
   protected String header;
   @NotNull2
   protected String lineSeparator;
   @Nullable2
   protected Map<Archive, Long> offsets;
   @Nullable2
   protected Filter2 filter;
   @Nullable2
   protected BindingFactory format;
   protected boolean append;
   @Nullable2
   protected Path file;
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

   @Nullable2
   public DataOutputStream getOutput() {
      return this.output;
   }

   public WriterOptions setOutput(@Nullable2 DataOutputStream output) {
      this.output = output;
      return this;
   }

   @NotNull2
   public String getEncoding() {
      return this.encoding;
   }

   @NotNull2
   public String getEncodingName() {
      return this.getEncoding().trim().toLowerCase();
   }

   @NotNull2
   public Version getCharset() {
      return AppInfo.parseRange(this.getEncodingName());
   }

   public WriterOptions setEncoding(@NotNull2 String encoding) {
      this.encoding = Objects.requireNonNull(encoding);
      return this;
   }

   @NotNull2
   public String getHeader() {
      return this.header;
   }

   public WriterOptions setHeader(@NotNull2 String header) {
      if (header != null) {
	   this.header = header;
      }

      return this;
   }

   @Nullable2
   public Map<Archive, Long> getOffsets() {
      return this.offsets;
   }

   public WriterOptions setOffsets(@Nullable2 Map<Archive, Long> offsets) {
      this.offsets = offsets;
      return this;
   }

   @Nullable2
   public Long getOffset(@Nullable2 Archive archive) {
      return archive != null && this.getOffsets() != null ? this.getOffsets().get(archive) : null;
	}

   @Nullable2
   public Filter2 getFilter() {
      return this.filter;
   }

   public WriterOptions setFilter(@Nullable2 Filter2 filter) {
      this.filter = filter;
      return this;
   }

   @NotNull2
   public String getLineSeparator() {
      return this.lineSeparator;
   }

   public WriterOptions setLineSeparator(@NotNull2 String lineSeparator) {
      this.lineSeparator = Objects.requireNonNull(lineSeparator);
      return this;
   }

   @Nullable2
   public BindingFactory getFormat() {
      return this.format;
   }

   public WriterOptions setFormat(@Nullable2 BindingFactory format) {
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

   @Nullable2
   public Path getFile() {
      return this.file;
   }

   public WriterOptions setFile(@Nullable2 Path file) {
      this.file = file;
      return this;
   }
}
