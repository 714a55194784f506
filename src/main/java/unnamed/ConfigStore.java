package unnamed;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Deprecated
public class ConfigStore<K, V> {
    protected LinkedHashMap<Object,Object> values = new LinkedHashMap<>();
    protected LinkedHashMap<Object,Object> extras = new LinkedHashMap<>();
    private static final String[] STRINGS;
    /** Guard of the flow checks; null in normal runs, which makes the checks take their plain path. */
    private static int[] guard;

    public static int[] getGuard() {
        return guard;
    }

    // string table, decoded once when the class loads
    static {
        String[] table = new String[31];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = '\u0004';
        int pos = -1;
        int xor = 32;
        boolean lastPart = false;
        java.util.Arrays.fill(table, "");
        if (encoded.length() > 0)
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: mask = 44; break;
                    case 1: mask = 14; break;
                    case 2: mask = 68; break;
                    case 3: mask = 36; break;
                    case 4: mask = 115; break;
                    case 5: mask = 81; break;
                    default: mask = 4; break;
                }
                chars[j] = (char) (chars[j] ^ (xor ^ mask));
                j++;
            } while (j < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\'';
            pos = -1;
            xor = 105;
            lastPart = true;
        }
        STRINGS = table;
    }

    public Collection<Object> values(){
        return values.values();
    }
    public int size(){
        return values.size();
    }
    public Object keyAt(int i){
        if(size()>1000)Log.warn(STRINGS[27]+size()+STRINGS[22]);
        int j=0;for(Map.Entry<Object,Object> entry : values.entrySet()){
            if(j==i){
                return entry.getKey();
            }j++;
        }return null;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Set<Map.Entry<K,V>> entries(){
        return (Set) values.entrySet();
    }
    public Set<Map.Entry<Object,Object>> extraEntries(){
        return extras.entrySet();
    }
    public Object[] keys(){
        Set s = values.keySet();
        Object[] a = new Object[s.size()];
        int i=0; for(Object o:s){
            a[i++]=o;
        }return a;
    }
    public ConfigStore() {
    }
    public ConfigStore(String text) {
        this(text, null);
    }
    public ConfigStore(String text,String suffix) {
        parseWithSuffix(text,suffix);
    }
    public ConfigStore(ConfigStore srcStore){
        putAll(srcStore);
    }
    public void set(Object key, Object value) {
        try{
            if(key == null){
                if(Log.LOGGER!=null) {
                    Log.LOGGER.error(STRINGS[6]);
                    StackTraceElement[] stack = new Throwable().getStackTrace();
                    Log.LOGGER.error(STRINGS[11] + stack[1].toString());
                } else System.out.println(STRINGS[9]);
            }
            values.put(key, value);
        }catch (Exception ex){
            Log.LOGGER.error(STRINGS[30]+key.toString());
        }
    }
    public void setWithExtra(Object key, Object value, Object extraInfo) {
        try{
            set(key,value);
            extras.put(key, extraInfo);
        }catch (Exception ex){
            Log.LOGGER.error(STRINGS[17]+key.toString());
        }
    }
    public void setExtra(Object key, Object extraInfo) {
        try{
            extras.put(key, extraInfo);
        }catch (Exception ex){
            Log.LOGGER.error(STRINGS[2]+key.toString());
        }
    }
    public void remove(Object key) {
        values.remove(key);
    }
    public void clear(){
        values.clear();
        extras.clear();
    }
    public void putAll(ConfigStore<?, ?> srcStore) {
        if(srcStore == null) return;
        for (Map.Entry<Object, Object> entry : srcStore.values.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Object, Object> entry : srcStore.extras.entrySet()) {
            Object key = entry.getKey();
            Object data = entry.getValue();
            extras.put(key,data);
        }
    }
    public void put(Object key, Object value) {
        values.put(key, value);
    }
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        return (V) values.get(key);
    }
    public boolean containsValue(Object value) {
        return values.containsValue(value);
    }
    public Object getOrWarn(Object key, Object defVal, boolean showErr){
        Object v = values.get(key);
        if(v == null && showErr) {
            Log.LOGGER.error(STRINGS[3] + key + "");
            return defVal;
        }return v;
    }
    /** The value under that key; a missing key is logged and gives null. */
    public Object lookup(Object key) {
        return getOrWarn(key, null, true);
    }
    public Object getExtra(Object key) {
        return extras.get(key);
    }
    public boolean contains(Object key) {
        return values.containsKey(key);
    }
    public void nullifyValues() {
        for(Map.Entry<Object,Object> ent : values.entrySet()){
            Object key = ent.getKey();
            values.put(key,null);
        }for(Map.Entry<Object,Object> ent : extras.entrySet()){
            Object key = ent.getKey();
            extras.put(key,null);
        }
    }
    public void loadXml(URL resource){
        Document doc = null;
        try{
            File xmlFile = Paths.get(resource.toURI()).toFile();
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(xmlFile);
        }catch (Exception ex) {
            Log.LOGGER.debug(Log.describe(ex));
        }
        if (doc == null) return;
        doc.getDocumentElement().normalize();
        Element root = doc.getDocumentElement();
        try {
            NodeList configList = root.getElementsByTagName(STRINGS[7]);
            if (configList != null && configList.getLength() > 0) {
                for (int i = 0; i < configList.getLength(); i++) {
                    String nameStr, typStr, valStr;
                    Element field = (Element) configList.item(i);
                    nameStr = "";
                    typStr = "";
                    valStr = "";
                    if (field.hasAttribute(STRINGS[18]) && field.hasAttribute(STRINGS[13]) && field.hasAttribute(STRINGS[19])) {
                        nameStr = XmlUtil.getAttributeValue(field, STRINGS[5]);
                        typStr = XmlUtil.getAttributeValue(field, STRINGS[28]);
                        valStr = XmlUtil.getAttributeValue(field, STRINGS[8]);
                    }else{
                        nameStr = XmlUtil.getTagText(field, STRINGS[5]).trim();
                        typStr = XmlUtil.getTagText(field, STRINGS[28]).trim();
                        valStr = XmlUtil.getTagText(field, STRINGS[8]).trim();
                    }
                    int len = 0;
                    List<String> valStrArray = new ArrayList<>();
                    if (valStr.contains(" ") && !typStr.equals(STRINGS[16])) {
                        valStr = valStr.replace("\t", " ").trim();
                        String[] valueArr = valStr.split(" ");
                        for (int k = 0; k < valueArr.length; k++) {
                            if (valueArr[k].equals("")) {
                                continue;
                            }
                            valStrArray.add(valueArr[k].trim());
                        }
                        len = valStrArray.size();
                    } else {
                        valStrArray.add(valStr);
                        len = 1;
                    }
                    if (typStr.equals(STRINGS[21])) {
                        if (len == 1) {
                            boolean b = false;
                            if (!valStr.equals("") && !valStr.equalsIgnoreCase(STRINGS[25]))
                            {
                                b = true;
                            }setWithExtra(nameStr, b, typStr);
                        } else {
                            boolean[] array = new boolean[len];
                            int c = 0;
                            for (String s : valStrArray) {
                                if(s.equals(""))
                                {
                                    array[c] = false;
                                }
                                else{
                                    array[c] = true;
                                }
                                c++;
                            }setWithExtra(nameStr, array, typStr);
                        }
                    } else if (typStr.equals(STRINGS[24])) {
                        if (len == 1) {
                            setWithExtra(nameStr, Integer.parseInt(valStr), typStr);
                        } else {
                            int[] array = new int[len];
                            int c = 0;
                            for (String s : valStrArray) {
                                array[c] = Integer.parseInt(s);
                                c++;
                            }setWithExtra(nameStr, array, typStr);
                        }
                    } else if (typStr.equals(STRINGS[14])) {
                        if (len == 1) {
                            setWithExtra(nameStr, Double.parseDouble(valStr), typStr);
                        } else {
                            double[] array = new double[len];
                            int c = 0;
                            for (String s : valStrArray) {
                                array[c] = Double.parseDouble(s);
                                c++;
                            }setWithExtra(nameStr, array, typStr);
                        }
                    } else if (typStr.equals(STRINGS[20])) {
                        if (len == 1) {
                            double v1 = Double.parseDouble(valStr)/255.0;
                            setWithExtra(nameStr, new app.math.Color3f2((float)v1, (float)v1, (float)v1), typStr);
                        } else {
                            double[] array = new double[len];
                            int c = 0;
                            for (String s : valStrArray) {
                                array[c] = Double.parseDouble(s);
                                c++;
                            }
                            double r1 = array[0] / 255.0;
                            double g1 = array[1] / 255.0;
                            double b1 = array[2] / 255.0;
                            setWithExtra(nameStr, new app.math.Color3f2((float)r1, (float)g1, (float)b1), typStr);
                        }
                    } else if (typStr.equals(STRINGS[26])) {
                        if (len == 1) {
                            int i1 = Integer.parseInt(valStr);
                            setWithExtra(nameStr, new Color(i1,i1,i1), typStr);
                        } else {
                            int[] array = new int[len];
                            int c = 0;
                            for (String s : valStrArray) {
                                array[c] = Integer.parseInt(s);
                                c++;
                            }
                            int r1 = array[0];
                            int g1 = array[1];
                            int b1 = array[2];
                            setWithExtra(nameStr, new Color(r1, g1, b1), typStr);
                        }
                    } else {
                        setWithExtra(nameStr, valStr, typStr);
                    }
                }
            }
        }catch(Exception ex0){
            Log.LOGGER.error(STRINGS[23]+ex0.getMessage());
        }
    }
    public void parse2(String s) {
        parseWithSuffix(s, null);
    }
    public void parseWithSuffix(String s, String pid_tag) {
        if (s == null) {
            return;
        }
        String[] lines = s.replace("\n", " ").replace("\t", "").replace("\n", " ").replace("\t", "").split("");
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split("");
            set(parts[0].trim() + (pid_tag != null ? pid_tag : ""), parts[1].trim());
        }
    }

    public boolean getBoolean(Object key, boolean defaultVal) {
        boolean value = defaultVal;
        if (contains(key)) {
            Object strValue = get(key);
            if (strValue instanceof String) {
                value = Boolean.parseBoolean((String) strValue);
            }
            if (strValue instanceof Boolean) {
                value = (Boolean) strValue;
            }
        }
        return value;
    }
    public int getInt(Object key, int defaultVal) {
        int value = defaultVal;
        if (contains(key)) {
            Object strValue = get(key);
            if (strValue instanceof String) {
                Number v = Defaults.parseNumber((String) strValue, Double.NaN);
                if (v.intValue()  ==
                        v.doubleValue()){
                    value = v.intValue();
                }
                else{
                    Log.LOGGER.warn(CollectionUtils.format(STRINGS[1],new Object[]{key, strValue}));
                }
            }
            if (strValue instanceof Number) {
                value = ((Number) strValue).intValue();
            }
        }
        return value;
    }
    public float getFloat(Object key, float defaultVal) {
        float value = defaultVal;
        if (contains(key)) {
            Object strValue = get(key);
            if (strValue instanceof String) {
                Number v = Defaults.parseNumber((String) strValue, Double.NaN);
                if (!Double.isNaN(v.doubleValue())) {
                    value = v.floatValue();
                }
                else{
                    Log.LOGGER.warn(CollectionUtils.format(STRINGS[29],new Object[]{key, strValue}));
                }
            }
            if (strValue instanceof Number) {
                value = ((Number) strValue).floatValue();
            }
        }
        return value;
    }
    public long getLong(Object key, long defaultVal) {
        long value = defaultVal;
        if (contains(key)) {
            Object strValue = get(key);
            if (strValue instanceof String) {
                Number v = Defaults.parseNumber((String) strValue, Double.NaN);
                if (v.longValue()  ==
                        v.doubleValue()) {
                    value = v.longValue();
                }
                else{
                    Log.LOGGER.warn(CollectionUtils.format(STRINGS[12],new Object[]{key, strValue}));
                }
            }
            if (strValue instanceof Number) {
                value = ((Number) strValue).longValue();
            }
        }
        return value;
    }
    public double getDouble(Object key, double defaultVal) {
        double value = defaultVal;
        if (contains(key)) {
            Object strValue = get(key);
            if (strValue instanceof String) {
                Number v = Defaults.parseNumber((String) strValue, Double.NaN);
                if (!Double.isNaN(v.doubleValue())) {
                    value = v.doubleValue();
                }
                else{
                    Log.LOGGER.warn(CollectionUtils.format(STRINGS[10],new Object[]{key, strValue}));
                }
            }
            if (strValue instanceof Number) {
                value = ((Number) strValue).doubleValue();
            }
        }
        return value;
    }
    public String getString(Object key, String defaultVal) {
        String value = defaultVal;
        if (contains(key)) {
            Object strValue = get(key);
            if (strValue instanceof String) {
                value = (String) strValue;
            }
        }
        return value;
    }
    public <T> List<T> getListOfType(Object key, T sample) {
        return getList(key, (Class<T>)sample.getClass());
    }
    public <T> List<T> getList(Object key, Class<T> class1) {
        Object obj = getOrWarn(key, null, false);
        if (obj instanceof List) {
            List lst = (List)obj;
            if (!lst.isEmpty()) {
                if (class1.isInstance(lst.get(0))) return lst;
            }else return lst;
        }return null;
    }
    public <T> T getValue(Object key, Class<T> class1){
        return getObjectOrDefault(key, class1, null);
    }
    public <T> T getObjectOrDefault(Object key, Class<T> class1, T defaultVal){
        Object obj = getOrWarn(key, null, false);
        if(class1.isInstance(obj)) return class1.cast(obj);
        else return defaultVal;
    }
    public List<String> sortedKeys() {
        List<Object> keys = new ArrayList<>(values.keySet());
        List<String> stringKeys = CollectionUtils.castList(keys,String.class);
        if(stringKeys==null){
            stringKeys = new ArrayList<>(keys.size());
            for(Object k : keys){
                stringKeys.add(String.valueOf(k));
            }
        }
        Collections.sort(stringKeys);
        return stringKeys;
    }
    public Map<String,String> toStringMap(){
        Map<String,String> map = new HashMap<>();
        for(Map.Entry<K,V> entry : entries()){
            if((entry.getKey() instanceof String)&&(entry.getValue() instanceof String))
                map.put((String) entry.getKey(), (String) entry.getValue());
        }
        return map;
    }
    public ObjectProperties toTree(){
        ObjectProperties t = new ObjectProperties();
        for(Map.Entry<Object,Object> entry : values.entrySet()){
            Object key = entry.getKey();
            Object val = entry.getValue();
            if(key instanceof String){
                t.put((String)key, val);
            }
        }
        return t;
    }
    public void copyFrom(ConfigStore<?, ?> src) {
        values.putAll(src.values);
    }
}
