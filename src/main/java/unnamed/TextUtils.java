package unnamed;

import annotations.CheckResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

public class TextUtils
{

    public static final String EMPTY = "";

    public static String[] splitOnce(String sourceString, String searchString, boolean keepRemainder)
    {
        String[] splitString = {"", ""};
        if (!CollectionUtils.isEmpty(sourceString))
        {
            splitString[0] = sourceString;

            if (!CollectionUtils.isEmpty(searchString))
            {
                int matchingIndex = sourceString.indexOf(searchString, 0);

                if (matchingIndex != -1)
                {
                    splitString[0] = sourceString.substring(0, matchingIndex);
                    splitString[1] = sourceString.substring(matchingIndex);

                    if (keepRemainder)
                    {
                        if (matchingIndex + searchString.length() < sourceString.length())
                        {
                            splitString[1] = sourceString.substring(matchingIndex + searchString.length());
                        } 
                        else
                        {
                            splitString[1] = "";
                        }
                    }
                }
            }
        }

        return splitString;
    }
    
    public static String[] splitOnceIgnoreCase(String sourceString, String searchString, boolean keepRemainder)
    {
        String[] splitString = {"", ""};
        if (!CollectionUtils.isEmpty(sourceString))
        {
            String lowerCaseSource = sourceString.toLowerCase();
            splitString[0] = sourceString;

            if (!CollectionUtils.isEmpty(searchString))
            {
                int matchingIndex = lowerCaseSource.indexOf(searchString.toLowerCase(), 0);

                if (matchingIndex != -1)
                {
                    splitString[0] = sourceString.substring(0, matchingIndex);
                    splitString[1] = sourceString.substring(matchingIndex);

                    if (keepRemainder)
                    {
                        if (matchingIndex + searchString.length() < sourceString.length())
                        {
                            splitString[1] = sourceString.substring(matchingIndex + searchString.length());
                        } 
                        else
                        {
                            splitString[1] = "";
                        }
                    }
                }
            }
        }

        return splitString;
    }

    public static String normalizeText(String input)
    {
        if (CollectionUtils.isEmpty(input))
        {
            return strings[6];
        }

        input = input.trim();

        if (!input.contains(" "))
        {
            return input;
        }

        if (input.startsWith("") && input.endsWith(""))
        {
            return input;
        }

        if (input.contains(""))
        {
            input = input.replace(strings[0], "").replace("", strings[2]);
        }

        if (!input.startsWith("") || !input.endsWith(""))
        {
            input = "" + input + "";
        }

        return input;
    }

    public static String wrapMarkup(String markup, boolean closeTag)
    {
        String tag = AppContext.prefix;
        StringBuilder builder = new StringBuilder();
        builder.append(strings[10]);
        builder.append(tag + strings[9]);

        if (closeTag)
        {
            builder.append(tag + strings[3]);
        }

        builder.append(markup);

        if (closeTag)
        {
            builder.append(strings[4]);
        }

        builder.append(tag + strings[5]);
        builder.append(tag + strings[1]);

        return builder.toString();
    }

    @CheckResult
    public static String uniqueName(@Nullable String base, Set<String> names)
    {
        String newName = CollectionUtils.isEmpty(base) ? "" : base;

        AtomicInteger number = new AtomicInteger(1);
        String nameWithoutNumber = stripTrailingNumber(newName, number);
        int num = number.get();

        while (true)
        {
            if (!names.contains(newName))
            {
                return newName;
            }

            newName = String.format(strings[7], nameWithoutNumber, num++);
        }
    }

    /**
     * Strips the trailing digits of the string and stores their value in the given number, if any.
     */
    @CheckResult
    @Nullable
    public static String stripTrailingNumber(@NotNull String str, @Nullable AtomicInteger number)
    {
        if (str == null)
        {
            return null;
        }

        // Starting from the end, we move 1 by 1 to the front of the string while the chars are digits
        int i = str.length();

        while (i > 0 && Character.isDigit(str.charAt(i - 1)))
        {
            // Decrement index
            i -= 1;
        }

        String subI = str.substring(i);

        if (i == str.length())
        {
            // No number part
            return str;
        }

        if (number != null)
        {
            number.set(new Integer(subI));
        }

        return str.substring(0, i);
    }

    protected TextUtils()
    {
    }

    public static String stripLeading(String input, char strip)
    {
        return StringUtils.stripStart(input, String.valueOf(strip));
    }

    public static List<String> trimAll(List<String> lines)
    {
        List<String> newLines = new ArrayList<String>(lines.size());

        for (int i = 0; i < lines.size(); ++i)
        {
            newLines.add(lines.get(i).trim());
        }

        return newLines;
    }

    public static String lastSegment(@NotNull String text, @NotNull char key)
    {
        String[] segments = split(text, key);

        if (segments.length == 0)
        {
            return text;
        }

        return segments[segments.length - 1];
    }

    public static String substringBefore(@NotNull String text, @NotNull String key)
    {
        if (text.contains(key))
        {
            text = text.split(key)[0].trim();
        }

        return text;
    }

    public static String[] split(String text, char key)
    {
        return splitWithLimit(text, key, 0);
    }

    public static String[] splitWithLimit(String text, char key, int limit)
    {
        List<String> terms = new ArrayList<String>();
        int begin = 0;

        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == key)
            {
                terms.add(text.substring(begin, i));
                begin = i + 1;

                if (limit > 0 && limit - 1 == terms.size())
                {
                    break;
                }
            }
        }

        terms.add(text.substring(begin));

        int lastIndex = terms.size() - 1;

        if (limit >= 0 && !terms.isEmpty() && terms.get(lastIndex).isEmpty())
        {
            terms.remove(lastIndex);
        }

        return terms.toArray(new String[0]);
    }

    public static String abbreviateMiddle(String str, int maxWidth)
    {
        if (str == null)
        {
            return strings[8];
        }

        final int len = str.length();

        if (maxWidth >= len)
        {
            return str;
        }

        int visual = Math.max(0, maxWidth / 2 - 2);
        return str.substring(0, visual) + strings[11] + str.substring(len - visual, len);
    }

    public static int utf8Length(CharSequence sequence)
    {
        int count = 0;

        for (int i = 0, len = sequence.length(); i < len; i++)
        {
            char ch = sequence.charAt(i);

            if (ch <= 0x7F)
            {
                count++;
            } 
            else if (ch <= 0x7FF)
            {
                count += 2;
            } 
            else if (Character.isHighSurrogate(ch))
            {
                count += 4;
                ++i;
            } 
            else
            {
                count += 3;
            }
        }

        return count;
    }

    public static String indent(int indents)
    {
        return spaces(indents, 2); // 2 spaces per indent
    }

    public static String spaces(int indents, int spacesPerIndent)
    {
        return indents == 0 ? "" : " ".repeat(spacesPerIndent * indents);
    }

    public static String newlineIndent(int indents)
    {
        return indents == 0 ? "" : "\n" + spaces(indents, 2);
    }

    public static boolean writeFile(@NotNull String input, @NotNull File file)
    {
        try (PrintStream stream = new PrintStream(new FileOutputStream(file)))
        {
            stream.print(input);
            return true;
        } 
        catch (FileNotFoundException sqlStream)
        {
            Log.LOGGER.error(Log.describe(sqlStream));
            return false;
        }
    }

    public static void setCache(Counter[] cache)
    {
        TextUtils.cache = cache;
    }

    public static Counter[] getCache()
    {
        return TextUtils.cache;
    }

    private static Counter[] cache;

    // Decodes the string table: two blocks of length-prefixed chunks, each chunk XOR-masked
    static
    {
        String[] values = new String[12];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 4;

        setCache(null);

        java.util.Arrays.fill(values, "");
        if (data.length() > 0)
        while (true)
        {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            do
            {
                int mask;

                switch (index % 7)
                {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 68;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 89;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);

            values[count++] = new String(chars).intern();

            if ((position += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }

            if (key == 17)
            {
                break;
            }

            // Switch to the second block
            data = "";
            dataLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 17;
        }

        strings = values;
    }

    private static final String[] strings;
}
