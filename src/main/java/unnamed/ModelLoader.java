package unnamed;

import java.util.function.BiFunction;

import org.apache.logging.log4j.Logger;

/**
 * Creates an {@link Element2} from an {@link ImportSpec} with its factory,
 * logging and returning {@code null} on failure.
 */
class ModelLoader 
{
    private final int order;
    final String name;
    private final BiFunction<ImportSpec, Detail, Element2> factory;
    

    private static final String[] messages;


    // decodes the string table
    static {
        String[] strings = new String[3];
        int index = 0;
        String s1 = "";
        int n = s1.length();
        char c = 34;
        int i = -1;
        java.util.Arrays.fill(strings, "");
        if (s1.length() > 0)
        while (true) {
            i = i + 1;
            char[] ca = s1.substring(i, i + c).toCharArray();
            int i1 = 0;
            do {
                int key;
                switch (i1 % 7) {
                    case 0: key = 24; break;
                    case 1: key = 10; break;
                    case 2: key = 101; break;
                    case 3: key = 81; break;
                    case 4: key = 2; break;
                    case 5: key = 105; break;
                    default: key = 15; break;
                }
                ca[i1] = (char) (ca[i1] ^ (16 ^ key));
                i1++;
            } while (i1 < ca.length);
            strings[index++] =
             new String(ca).intern();
            if ((i = i + c) >= n) {
                break;
            }
            c = s1.charAt(i);
        }
        messages = strings;
    }    
    /**
     * Creates a new {@link ModelLoader}.
     * 
     * @param order_ 
     * @param fileName the name of this loader
     * @param factory_ creates the element
     */
    ModelLoader (int order_, String fileName,
            BiFunction<ImportSpec, Detail, Element2> factory_) {
        super();

        this.order = order_;
        this.name = fileName; 
        this.factory = factory_;
    }


    public Element2 load (ImportSpec spec, Detail details) {
        try {
            return this.factory.apply (spec, details);
        } catch (Exception exception) {
            // log
            Logger logger = Log.LOGGER;
            logger.warn (ModelLoader.messages[0] + this.order +
                ModelLoader.messages[2] + this.name + ModelLoader.messages[1]);

            Log.LOGGER.error (Log.describe (exception));
        }
        // if an exception has been catched return 'null'
        return null;
    }
}
