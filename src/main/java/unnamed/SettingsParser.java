/*
 * Parses lines of comma-separated key:value fields after removing tabs and trimming. findValues
 * returns one entry per input line: the value of the first field whose key equals filterKey, or
 * null. findValuesArray copies that list into an array in the same order. parseRecords instead
 * collects every pair on a line into one ObjectProperties and skips lines that have no usable
 * pair.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SettingsParser {
    public SettingsParser() {

    }


    public static List<String> findValues(String[] lines, String filterKey) {

        var csvValues = new ArrayList<String>();

        var i = 0;
        while (i < lines.length) {
            final var line = lines[i];

            var hasValueForKey = false;
            final var fields = line.replace("\t", "").trim().split(",");

            for (var ii = 0; ii < fields.length; ++ii) {
                final var keyValuePair = fields[ii].trim().split(":");

                if (keyValuePair.length >= 2) {
                    final var key = keyValuePair[0].trim();
                    // Splitting on ':' cuts values that contain colons, so the remaining parts are
                    // rejoined; for example "t: 12:30" splits into ["t", " 12", "30"] and yields
                    // "12:30".
                    var value = keyValuePair[1];

                    // the value itself may contain ':' characters
                    if (keyValuePair.length > 2) {
                        var part = 2;
                        while (part < keyValuePair.length) {
                            value += ":" + keyValuePair[part];
                            ++part;
                        }
                    }

                    value = value.trim();

                    if (key.equals(filterKey)) {
                        csvValues.add(value.trim());
                        hasValueForKey = true;
                        // Only the first matching field on a line counts; later fields with the
                        // same key are ignored.
                        break;
                    }
                }
            }

            // Adding null for a line without the key keeps result index i aligned with input line
            // i.
            if (!hasValueForKey) {
                csvValues.add(null);
            }

            ++i;
        }

        return csvValues;
    }

    public static String[] findValuesArray(String[] lines, String filterKey) {

        final var values = findValues(lines, filterKey);

        final var array = new String[values.size()];

        var i = 0;
        for (final var s : values) {
            array[i] = s;
            ++i;
        }

        return array;
    }


    public static ArrayList<ObjectProperties> parseRecords(String... rawData) {
        ObjectProperties objectProperties = null;
        final ArrayList<ObjectProperties> mapArray = new ArrayList<>();

        int i = 0;

        while (i < rawData.length) {
            String line = rawData[i];

            line = line.replace("\t", "");
            line = line.trim();

            String[] rawStringArray = line.split(",");

            objectProperties = null;

            for (int j = 0; j < rawStringArray.length; ++j) {
                String col = rawStringArray[j];

                col = col.trim();

                String[] values = col.split(":");

                // Unlike findValues, only exactly two parts are accepted, so a value containing
                // ':' is dropped. A field such as "k:" is also dropped, because split discards
                // trailing empty strings.
                if (values.length == 2) {
                    String normalKey = values[0].trim();
                    String normalValue = values[1].trim();

                    if (objectProperties == null) {
                        objectProperties = new ObjectProperties();
                        mapArray.add(objectProperties);
                    }

                    objectProperties.put(normalKey, (Object) normalValue);
                }

            }

            ++i;
        }

        return mapArray;
    }
}
