/*
 * Imports records from a CSV file chosen in a dialog. The table is read, its header row is checked
 * against one of two column layouts, and each data row becomes a Record with name, position, note,
 * description, links and a label property. The records are then linked to the archive of the
 * settings' workspace document. isValid drives a run: it clears the reporter, calls runImport and
 * shows the collected messages, while rows of any other width go into a separate report buffer
 * shown as a summary.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.math.PointD3;

import java.net.URI;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CsvImporter extends FileBackedDialog
{
   /**
    * Filled once by the static block; every key, column name and title below indexes into it, so
    * indices must stay within its 49 entries.
    */
   private static final String[] STRINGS;

   static
   {
      // Slots start as "" so any entry the decoding does not write is still non-null.
      String[] decoded = new String[49];
      java.util.Arrays.fill(decoded, "");
      // The second call starts at the index the first one returned, so both packed tables land in
      // one array, one after the other.
      int count = decodeChunks(decoded, 0, "", 6, 82);
      decodeChunks(decoded, count, "", 11, 38);
      STRINGS = decoded;
   }

   /**
    * Unpacks the length-prefixed chunks of a packed string into target, starting at index.
    * @return index after the last chunk written
    */
   private static int decodeChunks(String[] target, int index, String packed, int firstLength, int key)
   {
      // Only the first chunk has no prefix; each later chunk is preceded by one char holding its
      // length.
      int length = firstLength;
      int pos = -1;
      if (packed.length() == 0)
         return index;
      while (true)
      {
         // pos starts at -1 so the first increment lands on 0; later increments step past the
         // length char. With firstLength 6, chunk 0 spans 0..5, pos becomes 6, the length is read
         // at 6 and the next chunk starts at 7.
         pos++;
         target[index++] = decodeChunk(packed.substring(pos, pos + length), key);
         pos += length;
         if (pos >= packed.length())
            return index;
         length = packed.charAt(pos);
      }
   }

   /** Unmasks one chunk of the packed string table. */
   private static String decodeChunk(String chunk, int key)
   {
      char[] chars = chunk.toCharArray();
      int i = 0;
      if (chars.length > 0)
      do
      {
         int mask;
         // Each char is XORed with the key combined with a mask that cycles through seven values
         // by position, so applying the same step twice restores the input.
         switch (i % 7)
         {
            case 0:
               mask = 123;
               break;
            case 1:
               mask = 18;
               break;
            case 2:
               mask = 114;
               break;
            case 3:
               mask = 124;
               break;
            case 4:
               mask = 18;
               break;
            case 5:
               mask = 110;
               break;
            default:
               mask = 103;
               break;
         }
         chars[i] = (char) (chars[i] ^ (key ^ mask));
         i++;
      }
      while (i < chars.length);
      // Interned so equal entries share one instance.
      return new String(chars).intern();
   }

   /**
    * May be null; records are then built without settings and linking finds no document.
    */
   @Nullable
   private Settings project;
   /**
    * Collects rows rejected by createRecord; runImport shows it only when it has content.
    */
   private StringBuilder report;
   /**
    * Both bindings are exposed through getOptions; index 1 is also kept as logSetting.
    */
   private Key[] options;

   @NotNull
   private StringListStore reporter;

   @NotNull
   private Key logSetting;

   public CsvImporter(@Nullable Settings settings, @Nullable StringListStore stringStore)
   {
      // logSetting is read from options[1] below, so the order of these entries matters.
      options = new Key[] {

         // Path of CSV file input
         BindingFactory.create(Model.PATH, STRINGS[3],

               FileBackedDialog::getFile, FileBackedDialog::setFile,
            k -> AccessMode.ENABLED),

         // Status report
         BindingFactory.create(Model.STRING_LOG, STRINGS[8],

            FileBackedDialog::getFileName, CsvImporter::setFileName,
            k -> AccessMode.ENABLED),

      };

      project = settings;
      report = new StringBuilder();
      logSetting = options[1];

      // A fresh store is made when none is given, so reporter is never null.
      reporter = (stringStore == null)
         ? new StringListStore()
         : stringStore;
   }

   public CsvImporter()
   {
      this(null, null);
   }


   /**
    *
    * @param settings = settings the records are created for, or null
    * @param table  = text values of every record
    * @param result = list of records created from table available for further processing
    * @throws ParseException
    */

   private void addRecords(Settings settings,
      String[][] table, List<Record> result) throws ParseException
   {
      // A ParseException ends the loop, but records added so far stay in result.
      for (var record : table)
      {
         // transform 1 String array set as 1 Record feature,
         // i.e. string array with values of it's features
         var feature = createRecord(settings, record);

         if (feature != null)
            result.add(feature);
      }
   }

   private void linkRecords(Settings settings,
      List<Record> records)
   {
      // No settings or no archive means no document; records then get a null archive.
      var space = (settings != null) ? settings.getWorkspace().getArchive() : null;
      var document = (space != null) ? space.getDocument(): null;

      for (var record: records)
      {
         var key = (String) record.getValue(STRINGS[2]);
         // A blank key gives an empty name array.
         var files = (CollectionUtils.isBlank(key))
            ? new String[0]
            : key.split("");

         var view = (document != null)
            ? document.findPositions(files, true, true, true, true)
            : null;

         // replace the looked-up value by the resolved archive
         record.setValue(STRINGS[2], false);
         // resolveView takes the found view's archive and falls back to the whole document's
         // archive.
         record.setArchive(resolveView(document, view), null);
      }

      // One structure-change event is fired after all records rather than one per record.
      if (document != null)
         document.getEvents().fire(ChangeKind.STRUCTURE_MODIFIED,
            document, false, null);
   }

   @Nullable
   private Archive resolveView(@Nullable Document2 document, @Nullable Document2 view)
   {
      // A null document gives null whatever the view is.
      return (document == null)
         ? null
         : (view != null)
            ? view.toArchive()
            : document.toArchive();
   }

   /**
    * Creates a Record from String array, bound to the settings if there are any.
    * Rows with an unknown column count are added to the report.
    * @param data = String array with values of record features
    * @return new record or null
    * @throws ParseException
    */

   private Record createRecord(Settings settings, String[] data) throws ParseException
   {
      String name = "";
      String label = "";
      double x = 0, y = 0, z = 0;
      String links = "";
      String note = "";
      String descr = "";

      // Only widths 8 and 21 are read, matching the lengths of shortColumnNames and columnNames; a
      // 10-cell row goes to appendReport and yields null.
      if (data.length == 8)
      {
         // 8 column layout
         var names = data[0].trim().split("");
         // The name is the last piece of the split first cell.
         name = names[names.length - 1];
         label = data[1].trim();
         x = parseNumber(data[2].trim());
         y = parseNumber(data[3].trim());
         z = parseNumber(data[4].trim());
         note = data[5].trim();
         links = data[6].trim();
         descr = data[7].trim();

      }
      else  if (data.length == 21)
      {
            // 21 column layout
            name = data[0].trim();
            // Cell 1 and cells other than those read here are ignored in this layout.
            label = data[2].trim();
            descr = data[16].trim();
            links = data[17].trim();
            x = parseNumber(data[3].trim());
            y = parseNumber(data[4].trim());
            z = parseNumber(data[5].trim());
            note = data[19].trim();
      }
      else
      {
         appendReport(data);
         return null;
      }

      // Produce a record ...
      var position = (settings != null)
         ? settings.createPoint(x, y, z, true)
         : new PointD3(x, y, z);

      var feature = (settings != null)
         ? new Record(AppContext3.getInstance(), settings)
         : new Record();

      // One Date instance serves as both the created and the modified time.
      var date = new Date();
      feature.setCreated(date);
      feature.setModified(date);
      feature.setName(name, false);
      feature.setPosition(position, null, false);
      feature.setDescription(descr, false, false);
      feature.setBrowser(new Browser(links, URI.class), false);
      feature.setNote(note, false, true);
      feature.setProperty(STRINGS[28], label, false);
      return feature;
   }

   /**
    * Converts the values of a record into a Record without settings.
    *
    * @param line = values of a record
    * @return new record or null
    * @throws ParseException
    */
   public Record parseRecord (String[] line) throws ParseException
   {
      // Rows of other widths still return null here, and they are also appended to this instance's
      // report.
      return createRecord((Settings) null, line);
   }

   private void appendReport(String[] data)
   {
      var item = String.join("", data);

      var text = new StringBuilder("\n");
      // The trimmed first cell identifies the rejected row, followed by all its cells joined.
      text.append(LocalizedText.format(headerKey, new Object[0])).append(data[0].trim()).append("\n");
      text.append(LocalizedText.format(detailKey, new Object[0])).append("\n").append(item).append("\n");

      report.append(text);
   }

   private double parseNumber(@Nullable String value)
   {
      // Cells that NumberParser cannot read give the 0.0 default.
      return NumberParser.parse(value, Double.valueOf(0.0)).doubleValue();
   }

   @Override
   public boolean setFileName(String fileName)
   {
      // The old name is captured before super replaces it, and that previous value is then
      // persisted through logSetting.
      var previous= super.fileName;
      super.setFileName(fileName);
      persistSetting(logSetting, previous);
      return true;
   }

   /**
    * Actual import action
    * @return true for success
    */
   private boolean runImport()
   {
      try
      {
         // Path of CSV file input
         var input  = getFile();
         // The table is read before the start message, so a read failure leaves the reporter
         // without any messages.
         var table  = CsvTable.read(input);

         reporter.add(LocalizedText.format(startKey, new Object[0]), input.toString());
         var records = new ArrayList<Record>();

         // An empty table is reported as an error and ends the run with false and no records.
         if (reportIfEmpty(table))
            return false;

         // Get tokens
         var result = table.getRows().toArray(String[][]::new);
         var record = table.getHeaders();
         // On a header mismatch checkValues has already added its messages.
         if (!matchColumns(record, shortColumnNames, columnNames, reporter))
            return false;

         // Parse errors are reported but do not abort: records created before the failing row are
         // still linked and counted.
         try
         {
            // Add tokens to the collection
            addRecords (project, result, records);
         }
         catch (ParseException e)
         {
            reporter.add(LocalizedText.format(errorKey, new Object[0]), e.toString());
            e.printStackTrace();
         }

         if (!records.isEmpty())
            linkRecords(project, records);

         reporter.add(LocalizedText.format(countKey, new Object[0]), Integer.toString(records.size()));
         // The rejected-row summary and a status line appear only when some row was rejected.
         if (!CollectionUtils.isEmpty(report))
         {
            reporter.add(LocalizedText.format(summaryKey, new Object[0]), report.toString());
            reporter.add(LocalizedText.format(statusKey, new Object[0]),
               LocalizedText.format(okValue, new Object[0]));
         }

         return true;
      }
      catch (Throwable thrown)
      {
         // Any throwable, checked or not, propagates unchanged; the return type only satisfies the
         // compiler.
         throw sneakyThrow(thrown);
      }
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      // The cast to T is unchecked and erased, so the original throwable is thrown as is.
      throw (T) thrown;
   }

   /**
    * Eight entries for the 8-column layout; the blank positions 2 to 4 are the cells createRecord
    * reads as coordinates.
    */
   public static String[] shortColumnNames =
   {
      STRINGS[41], STRINGS[39], "", "", "", STRINGS[45], STRINGS[21], STRINGS[47],
   };

   /**
    * Twenty-one entries for the 21-column layout.
    */
   public static String[] columnNames =
   {
      STRINGS[32], STRINGS[46], STRINGS[27], STRINGS[23], STRINGS[29], STRINGS[24],
      STRINGS[6], STRINGS[9], STRINGS[0], STRINGS[18], STRINGS[20], STRINGS[5], STRINGS[42],
      STRINGS[44], STRINGS[17], STRINGS[16], STRINGS[35], STRINGS[22], STRINGS[31],
      STRINGS[1], STRINGS[34],
   };

   /**
    * The layout is picked by header count alone. With 8 headers they are compared to firstHeader
    * directly. With 21, each name of secondHeader found anywhere in the input takes the input
    * header at that same index, and missing names stay null and fail the check. Any other count
    * adds a status message and returns false.
    */
   public boolean matchColumns(List<String> inputData,
      String[] firstHeader, String[] secondHeader, StringListStore reporter)
   {
      boolean isValid;
      var sequence = new String[0];

      // Check the set of column headers
      if (inputData.size() == shortColumnNames.length)
      {
         sequence = firstHeader;
         isValid = checkValues(inputData, sequence, reporter);
      }
      else if (inputData.size() == columnNames.length)
      {
         sequence = new String[secondHeader.length];
         for (int i = 0; i < secondHeader.length; i++)
         {
            if (inputData.contains(secondHeader[i]))
               sequence[i] = inputData.get(i);
         }

         isValid = checkValues(Arrays.asList(sequence), secondHeader, reporter);
      }
      else
      {
         reporter.add(LocalizedText.format(statusKey, new Object[0]),
            LocalizedText.format(okValue, new Object[0]));
         return false;
      }
      return isValid;
   }

   private boolean checkValues(List<String> inputData,
      String[] expected, StringListStore reporter)
   {
      boolean isValid = true;

      // Every column is checked instead of stopping at the first mismatch, so all wrong names are
      // reported; inputData must have at least expected.length entries.
      for (int i = 0; i < expected.length; i++)
      {
         if (!CollectionUtils.matches(inputData.get(i), expected[i], true))
         {
            reporter.add(LocalizedText.format(mismatchKey, new Object[0]), expected[i]);
            isValid = false;
         }
      }

      // A single status line follows all mismatch messages.
      if (!isValid)
         reporter.add(LocalizedText.format(statusKey, new Object[0]),
            LocalizedText.format(okValue, new Object[0]));

      return isValid;
   }

   private boolean reportIfEmpty(CsvTable table)
   {
      boolean isEmpty = CollectionUtils
         .isEmptyRows(table.getRows());

      if (isEmpty)
         reporter.add(LocalizedText.format(errorKey, new Object[0]),
            LocalizedText.format(emptyKey, new Object[0]));

      return isEmpty;
   }

   public static final NumberFormat numberFormat =
      NumberFormat.getInstance(Locale.US);

   @Override
   protected boolean isValid()
   {
      // Clearing first means each run shows only its own messages.
      reporter.clear();
      boolean status = runImport();

      // Display import report
      reportResult();
      return status;
   }

   private void reportResult()
   {
      var caption = new LocalizedText(STRINGS[14]);
      var title = new LocalizedText(STRINGS[11]);
      AppContext3.getInstance().showMessage(caption, title, reporter.toText());
   }

   @Override
   protected void syncModel()
   {
      var input = getFile();
      var report = new ArrayList<LocalizedText>();

      // With the button enabled there is one message; otherwise the messages explain why, ending
      // with a fixed closing line.
      if (isButtonEnabled())
      {
         report.add(new LocalizedText(STRINGS[43]));
      }
      else
      {
         if (!fileExists())
         {
            report.add(new LocalizedText(STRINGS[36], input));
         }
         else if (!FileCheck.INSTANCE.exists(input))
         {
            report.add(new LocalizedText(STRINGS[4], input));
         }

         report.add(new LocalizedText(STRINGS[13]));
      }

      // The joined lines go through setFileName, which also persists the previous name through
      // logSetting.
      setFileName(report.stream()
         .map(LocalizedText::toString)
         .collect(Collectors.joining("\n"))
         );
   }

   @Override
   public Stream<Key> getOptions()
   {
      // Each call streams over the same array.
      return Stream.of(options);
   }

   /**
    * These fields come after the static block in the text, so STRINGS is already filled when they
    * are initialized.
    */
   private static final String summaryKey    = STRINGS[10];
   private static final String startKey      = STRINGS[19];
   private static final String headerKey     = STRINGS[25];
   private static final String statusKey     = STRINGS[37];
   private static final String okValue       = STRINGS[26];
   private static final String mismatchKey   = STRINGS[30];
   private static final String errorKey      = STRINGS[38];
   private static final String emptyKey      = STRINGS[7];
   private static final String countKey      = STRINGS[12];
   private static final String detailKey     = STRINGS[40];

   @Override
   public String getTitle3()
   {
      // Title, title pattern and preference key all come from the string table.
      return STRINGS[15];
   }

   @Override
   protected String getTitlePattern()
   {
      return STRINGS[33];
   }

   @Override
   protected String getPreferenceKey()
   {
      return STRINGS[48];
   }
}
