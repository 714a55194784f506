package unnamed;

import app.math.Matrix4Store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryRunner

{
    private int matchCount = 0;
    private int skipCount = 0;

    private AppContext3 settings;

    public int getMatchCount() { return matchCount; }
    public int getSkipCount()  { return skipCount; }

    public QueryRunner(AppContext3 settings) { this.settings = settings; }

    private static final String errorPrefix;
    static {
        // Расшифровка строки
        String key = "";
        char[] arr = key.toCharArray();

        int k1 = 0;
        if (arr.length > 0)
        do
        {
            arr[k1] = (char)
                    (arr[k1] ^ (55 ^ (k1 % 7 == 0 ? 64 : k1 % 7 == 1 ? 61 : k1 % 7 == 2 ? 16 : k1 % 7 == 3 ? 82 : k1 % 7 == 4 ? 72 : k1 % 7 == 5 ? 98 : 87)));
            ++k1;
        } while (k1 < arr.length);

        errorPrefix = new String(arr).intern();
    }
    
    public List<SearchMatch> search(String query, Settings renderer)
    {
        SearchLoader loader = new SearchLoader(settings, renderer, false, true, true, new Stopwatch2()); 
        Matrix4Store transforms = (renderer.copyState(true));
        loader.setTransforms(new Matrix4Store(transforms));

        try { loader.load(query); }
        catch (Exception e) {
            Log.LOGGER.error(errorPrefix + query);
            Log.LOGGER.error(e.getMessage());
            return null;
        }

        List<SearchMatch> result = new ArrayList<>();
        loader.getRoot().forEachNode(node -> {
            Counter[] counters = SettingsRegistry.getCounters(); List<Node4> feedback = node.getItems();
            if (feedback == null) return;

            boolean skipCheck = counters == null;
            for(Iterator<Node4> iterator = feedback.iterator(); skipCheck || iterator.hasNext(); skipCheck = false)
            {
                Node4 item = (Node4) iterator.next();
                item.prepareEntry();
                SearchMatch match = new SearchMatch(null, item);
                match.setMatchText(item.getText());
                result.add(match);
            }
        });

        return result;
    }
}
