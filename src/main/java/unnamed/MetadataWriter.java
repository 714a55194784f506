package unnamed;

import unnamed.BindingFactory.Property;
import org.jetbrains.annotations.NotNull;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetadataWriter
{
    private MetadataWriter()
    {
    }

    /**
     * Записать строку значений в выходной поток
     *
     * @param writer - поток вывода
     * @param source - источник ключей
     * @param master - источник значений
     * @throws IOException - ошибка записи
     */
    public static void writeMetadata(BufferedWriter writer, Map<Key, String> source, Map<Key, String> master)
            throws IOException
    {
        writer.write(buildMetadataText(source, master));
    }

    /**
     * Сгенерировать текст метаданных
     *
     * @param source - источник ключей
     * @param master - источник значений
     * @return - строка значений
     */
    public static String buildMetadataText(Map<Key, String> source, Map<Key, String> master)
    {
        return joinLines(collectValues(source.keySet(), master));
    }

    /**
     * Получить список значений из источника
     *
     * @param keys   - список заголовков
     * @param source - источник значений
     * @return - список значений
     */
    public static List<String> collectValues(Set<Key> keys, Map<Key, String> source)
    {
        String prefix = CsvTable.getDefaultValue(); List<String> values = new ArrayList<>();
        // без значения по умолчанию первая проверка условия пропускается
        boolean skipCheck = prefix == null;
        for (Iterator<Key> iterator = keys.iterator(); skipCheck || iterator.hasNext(); skipCheck = false)
        {
            String value = source.get(iterator.next());
            values.add(value == null ? "" : value);
        }

        return values;
    }

    /**
     * Собрать текст из строк
     *
     * @param values - список строк
     * @return  собранная строка
     */
    public static String joinLines(Collection<String> values)
    {
        return  String.join(";", values) + "\n";
    }

    /**
     *  Сохранить файл
     *
     * @param folder   -папка
     * @param file     - файл
     * @param state    - имена столбцов
     * @param target - значения
     */
    public static boolean saveFile(Path folder, String file, List<? extends BaseProperty> state, @NotNull EntryListener target)
    {
        return CsvTable.write(folder.resolve(file), state, target);
    }

    /**
     * Удалить из списка значения перечисленных ключей
     *
     * @param source - список значений
     */
    public static void removeIgnoredKeys(Map<Key, String> source)
    {

        source.remove(Action2.PATH_NAME);
        source.remove(Action2.PATH_TYPE);
        source.remove(Action2.PARENT);
        source.remove(Action2.LOCALIZE);
        source.remove(Action2.SHOWNAME);
        source.remove(Action2.FOLLOW_LINK);
        source.remove(Action2.REMOVE);
        source.remove(LevelKeys.LEVEL);
        source.remove(FileKeys.INFILENAME);
        source.remove(Property.LOCKED);

    }
}
