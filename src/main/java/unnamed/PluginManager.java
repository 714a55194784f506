package unnamed;

import org.jetbrains.annotations.Nullable;
import app.math.InstanceHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class PluginManager {

    public static final PluginManager INSTANCE;

    private static final String[] strings;

    // Decodes the packed string table, then creates the shared instance
    static {
        String[] decoded = new String[57];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        outer:
        while (true) {
            if (packed.length() == 0) { strings = decoded; INSTANCE = new PluginManager(null, new File[0], new File[0]); break; }
            int seed = 63;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int key = seed;
                boolean checkEnd = charCount > 1;
                while (true) {
                    if (checkEnd) {
                        if (charCount <= position) {
                            String value = new String(chars).intern();
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    INSTANCE = new PluginManager(null, new File[0], new File[0]);
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\t';
                                    offset = -1;
                                    break;
                            }
                            seed = 96;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int index = position;
                    while (true) {
                        int mask;
                        switch (position % 7) {
                            case 0:
                                mask = 91;
                                break;
                            case 1:
                                mask = 55;
                                break;
                            case 2:
                                mask = 7;
                                break;
                            case 3:
                                mask = 98;
                                break;
                            case 4:
                                mask = 8;
                                break;
                            case 5:
                                mask = 14;
                                break;
                            default:
                                mask = 39;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (key ^ mask));
                        position++;
                        if (key != 0) {
                            checkEnd = true;
                            break;
                        }
                        index = key;
                    }
                }
            }
        }
    }

    private FilenameFilter createFileFilter() {
        if (Feature2.DebugMode.isEnabled()) {
            return (dir, name) -> {
                if (strings[56].equals(FilenameUtils.getExtension(name))) {
                    return true;
                } else if (strings[13].equals(FilenameUtils.getExtension(name))) {
                    return true;
                } else {
                    return false;
                }
            };
        } else {
            return (dir, name) -> {
                return strings[30].equals(FilenameUtils.getExtension(name));
            };
        }

    }

    private final WatchKey[] watchKeys;

    @Nullable
    private AppContext3 host;

    private PluginManager() {
        throw new IllegalAccessError(strings[42]);
    }

    public PluginManager(@Nullable AppContext3 host, File[] paths, File[] watches) {
        plugins = new HashMap<>();
        this.host = host;

        for (File file : paths) {
            Log.LOGGER.debug(strings[37] + file);
            scanPath(file);
        }

        WatchKey[] watchKeys = new WatchKey[watches.length];
        try {

            if (watches.length > 0) {
                WatchService watchService = FileSystems.getDefault().newWatchService();
                for (int i = 0; i < watches.length; i++) {
                    File file = watches[i];
                    Log.LOGGER.debug(strings[7] + file);
                    scanPath(file);
                    WatchKey key = file.toPath().register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
                    watchKeys[i] = key;
                    PickScheduler.addOneShot(this::processWatchEvents, 500L);
                }
            }
        } catch (NoSuchFileException ex) {
            Log.LOGGER.warn(strings[17]);
        } catch (Exception e) {
            Log.LOGGER.error(Log.stackTrace(e));
            watchKeys = new WatchKey[0];
        }

        this.watchKeys = watchKeys;


        if (Environment.isDevelopment()) {
            for (String info : new String[0]) {
                String[] parts = info.split(strings[21]);
                String pkg = parts[0];
                String clazz = parts[1];
                Path basePath = Paths.get(strings[39] + pkg);
                String jars = null;
                if (parts.length == 3) {
                    jars = parts[2];
                }
                loadPluginFromDir(basePath, clazz, jars);
            }
        }
    }

    private void processWatchEvents() {
        if (watchKeys == null) {
            return;
        }
        for (WatchKey key : watchKeys) {
            for (WatchEvent event : key.pollEvents()) {
                Path changed = ((Path) key.watchable()).resolve((Path) event.context());
                if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                    installPlugin(changed.toAbsolutePath().toFile());
                }
                if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                    ignore(getPluginName(changed.toAbsolutePath().toFile()));
                }
            }
        }
    }

    public boolean tryLoadPlugin(String pluginClass) {
        if (isRegistered(pluginClass)) {
            return true;
        }

        ClassLoader classLoader = getClass().getClassLoader();

        try {
            Class<?> builtIn = classLoader.loadClass(NameMapper.mapDescriptor(pluginClass));

            if (builtIn != null) {
                ExtensionProvider plugin = instantiatePlugin(builtIn, classLoader);
                if (pluginClass.equals(registerPlugin(plugin, classLoader))) {
                    return plugin.isReady();
                }
            }
            return false;
        } catch (ClassNotFoundException cnfe) {
            Log.LOGGER.debug(strings[48] + pluginClass);
            return false;
        } catch (InstantiationException ex) {
            Log.LOGGER.debug(strings[23] + pluginClass);
            return false;
        } catch (IllegalAccessException ex) {
            Log.LOGGER.debug(strings[43] + pluginClass);
            return false;
        } catch (SecurityException ex) {
            Log.LOGGER.debug(strings[32] + pluginClass);
            return false;
        } catch (IllegalArgumentException | InvocationTargetException ex) {
            Log.LOGGER.debug(strings[47] + pluginClass);
            return false;
        }

    }

    private ExtensionProvider loadPluginJar(File file) {
        try (JarFile jar = new JarFile(file)) {
            String className = jar.getManifest().getMainAttributes()
                    .getValue(strings[15]);

            if (className == null) {
                return null;
            } else {
                URLClassLoader urlClassLoader = URLClassLoader.newInstance(
                        new URL[]{new URL(strings[55] + file.getAbsolutePath() + strings[3])},
                        Thread.currentThread().getContextClassLoader());

                if (className != null) {
                    Class<?> mainClass = urlClassLoader.loadClass(NameMapper.mapDescriptor(className));
                    Log.LOGGER.debug(strings[45] + describeClass(mainClass));
                    return instantiatePlugin(mainClass, urlClassLoader);
                } else {
                    Log.LOGGER.error(String.format(strings[29]));
                }
            }
        } catch (ClassNotFoundException ex) {
            Log.LOGGER.error(String.format(strings[18]));
        } catch (IOException ex) {
            Log.LOGGER.error(String.format(strings[6]));
        } catch (InstantiationException ex) {
            Log.LOGGER.error(String.format(strings[28]));
            Log.LOGGER.error(Log.stackTrace(ex));
        } catch (IllegalAccessException ex) {
            Log.LOGGER.error(String.format(strings[9]));
            Log.LOGGER.error(Log.stackTrace(ex));
        } catch (Exception exc) {
            Log.LOGGER.error(String.format(strings[35]));
            Log.LOGGER.error(Log.stackTrace(exc));
        }
        Log.LOGGER.error(String.format(strings[12]));
        return null;
    }

    private ExtensionProvider loadPluginFromDir(Path baseDir, String className, String jars) {
        try {

            List<URL> urls = new ArrayList<>();
            urls.add(baseDir.resolve(strings[49]).toUri().toURL());

            if (jars != null) {
                for (String jar : jars.split("")) {
                    urls.addAll(collectClassPathUrls(baseDir.resolve(jar).toFile(), baseDir.resolve(strings[2]).toFile()));
                }
            }

            URLClassLoader urlClassLoader = URLClassLoader.newInstance(urls.toArray(new URL[urls.size()]),
                    Thread.currentThread().getContextClassLoader());

            Class<?> instantiatedClass = urlClassLoader.loadClass(NameMapper.mapDescriptor(className));

            ExtensionProvider plugin = instantiatePlugin(instantiatedClass, urlClassLoader);
            registerPlugin(plugin, urlClassLoader);
            return plugin;

        } catch (MalformedURLException ex) {
            ex.printStackTrace(System.err);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace(System.err);
        } catch (InstantiationException ex) {
            ex.printStackTrace(System.err);
        } catch (IllegalAccessException ex) {
            ex.printStackTrace(System.err);
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        } catch (SecurityException ex) {
            ex.printStackTrace(System.err);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace(System.err);
        } catch (InvocationTargetException ex) {
            ex.printStackTrace(System.err);
        }

        return null;
    }

    public Collection<? extends URL> collectClassPathUrls(File f, File path) throws IOException {
        List<URL> list = new ArrayList<>();

        if (f.isDirectory()) {
            String[] jars = f.list((dir, name) -> name.toLowerCase()
                    .endsWith(strings[16]));
            Path destDir = getPluginDir();
            if (!destDir.toFile().exists()) {
                destDir.toFile().mkdirs();
            }
            Path srcDir = f.toPath();
            for (final String jar : jars) {
                File srcLib = srcDir.resolve(jar).toFile();
                File destLib = destDir.resolve(jar).toFile();
                if (!destLib.exists()) {
                    FileUtils.copyFile(srcLib, destLib);
                }
            }
            String[] urls = f.list((dir, name) -> name.toLowerCase()
                    .endsWith(strings[52]));
            path.toPath();
            for (final String url : urls) {
                list.add(srcDir.resolve(url).toUri().toURL());
            }
        }
        return list;
    }

    private ExtensionProvider instantiatePlugin(Class<?> mainClass, ClassLoader classLoader) throws InstantiationException, IllegalAccessException,
            SecurityException, IllegalArgumentException, InvocationTargetException {

        // Keep the current context class loader so that it can be
        // restored once the plugin has been instantiated
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        ExtensionProvider plugin = null;
        try {
            // In development, copy the libraries of the aliases listed by @TypeRegistration
            if (Environment.isDevelopment() && mainClass.isAnnotationPresent(TypeRegistration.class)) {
                TypeRegistration trAnn = mainClass.getAnnotation(TypeRegistration.class);
                File dest = getPluginDir().toFile();
                for (String alias : trAnn.aliases()) {
                    File path = Paths.get(strings[0] + alias).toFile();
                    try {
                        collectClassPathUrls(path, dest);
                    } catch (IOException e) {
                        Log.LOGGER.debug(String.format(strings[25], path, dest));
                    }
                }
            }
            Class<ExtensionProvider> type = ExtensionProvider.class;
            if (!type.isAssignableFrom(mainClass)) {
                Log.LOGGER.error(String.format(strings[40], describeClass(mainClass)));
            }

            Thread.currentThread().setContextClassLoader(classLoader);
            Object newInstance = mainClass.newInstance();

            if (type.isInstance(newInstance)) {
                plugin = type.cast(newInstance);
            } else {
                Log.LOGGER.warn(String.format(strings[36], describeClass(mainClass)));
            }
        } catch (Throwable t) {
            // Restore the previously stored context class loader
            Thread.currentThread().setContextClassLoader(contextLoader);

            if (plugin == null) {
                Log.LOGGER.debug(strings[41]);

                Method[] methods = mainClass.getDeclaredMethods();
                for (Method m : methods) {
                    Log.LOGGER.debug(strings[22] + describeMethod(m));
                }

                Log.LOGGER.debug(strings[5]);
                Class<?> clazz = mainClass;
                for (Class<?> c : clazz.getInterfaces()) {
                    Log.LOGGER.debug(strings[38] + describeClass(c));
                }

                while (clazz != null && !clazz.equals(Object.class)) {
                    clazz = clazz.getSuperclass();
                    Log.LOGGER.debug(strings[44] + describeClass(clazz));
                }
            } else {
                Log.LOGGER.debug(strings[4]);
            }
            throw t;
        }

        Thread.currentThread().setContextClassLoader(contextLoader);

        if (plugin == null) {
            Log.LOGGER.debug(strings[10]);

            Method[] methods = mainClass.getDeclaredMethods();
            for (Method m : methods) {
                Log.LOGGER.debug(strings[38] + describeMethod(m));
            }

            Log.LOGGER.debug(strings[11]);
            Class<?> clazz = mainClass;
            for (Class<?> c : clazz.getInterfaces()) {
                Log.LOGGER.debug(strings[38] + describeClass(c));
            }

            while (clazz != null && !clazz.equals(Object.class)) {
                clazz = clazz.getSuperclass();
                Log.LOGGER.debug(strings[46] + describeClass(clazz));
            }
        } else {
            Log.LOGGER.debug(strings[1]);
        }

        return plugin;

    }

    private static String describeMethod(Method method) {
        return MessageFormat.format(strings[20], method.toGenericString());
    }

    private static String describeClass(Class<?> c) {
        return MessageFormat.format(strings[19], c.getSimpleName(), c.getCanonicalName(), c);
    }

    private String getPluginName(File file) {
        ExtensionProvider plugin = loadPluginJar(file);
        return plugin != null ? plugin.getClassName() : null;
    }

    private Path getPluginDir() {
        if (Environment.isDevelopment()) {
            return new File(strings[8]).toPath();
        } else {
            return Paths.get(AppContext.current().getHomeDir())
                    .resolve(strings[31]);
        }
    }

    public void ignore(String pluginName) {

    }

    private String registerPlugin(ExtensionProvider plugin, ClassLoader classLoader) {
        if (plugin != null) {
            plugins.put(plugin.getClassName(), plugin);
            plugin.load(classLoader);
            plugin.accepts(host, this);
            Log.LOGGER.debug(strings[26] + plugin.getClass().getSimpleName());
            return plugin.getClassName();
        } else {
            return null;
        }
    }


    public String installPlugin(File file) {
        Log.LOGGER.debug(strings[50] + file);
        ExtensionProvider plugin = loadPluginJar(file);

        if (!isValid(plugin)) {
            Log.LOGGER.error(String.format(strings[24], file
                    .toString()));
            return null;
        }

        if (isRegistered(plugin.getClassName())) {
            Log.LOGGER.error(String.format(strings[14], plugin
                    .getClassName()));
            return plugin.getClassName();
        }

        boolean extracted = extractResources(file);
        if (!extracted) {
            Log.LOGGER.error(String.format(strings[27], plugin
                    .getClassName()));
            return null;
        }

        return registerPlugin(plugin, plugin.getClass().getClassLoader());
    }

    private boolean isRegistered(String pluginName) {
        return plugins.getOrDefault(pluginName, null) != null;
    }

    private boolean extractResources(File file) {
        try (JarFile jar = new JarFile(file)) {
            Enumeration<JarEntry> jarEntries = jar.entries();
            Path destDir = getPluginDir();
            File destDirFile = destDir.toFile();
            if (!destDirFile.exists()) {
                destDirFile.mkdir();
            }

            while (jarEntries.hasMoreElements()) {
                JarEntry jarEntry = jarEntries.nextElement();
                String canonicalName = jarEntry.getName();
                if (canonicalName.endsWith(strings[51])) {
                    File destFile = destDir.resolve(FilenameUtils.getName(canonicalName)).toFile();

                    if (!destFile.exists()) {

                        try (InputStream input = jar.getInputStream(jarEntry)) {
                            destFile.createNewFile();
                            OutputStream output = new BufferedOutputStream(new FileOutputStream(destFile), 4096);
                            IOUtils.copy(input, output);
                            output.close();
                        } catch (Exception e) {
                            Log.LOGGER.debug(Log.stackTrace(e));
                        }
                    }
                }
            }
            System.out.println(strings[53] + System.getProperty(strings[34]));

        } catch (IOException ex) {
            Log.LOGGER.debug(Log.stackTrace(ex));
            return false;
        }

        return true;
    }

    private boolean isValid(ExtensionProvider plugin) {
        return !(plugin == null || !plugin.isEnabled());
    }

    public void scanPath(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] entries = file.listFiles(createFileFilter());
            for (File entry : entries) {
                installPlugin(entry);
            }
        } else {
            installPlugin(file);
        }
    }

    private final Map<String, ExtensionProvider> plugins;

    static PluginManager create(AppContext3 host) {
        Counter[] counters = InstanceHolder.getInstances();
        PluginManager manager = new PluginManager(host, new File[0], new File[0]);
        if (counters == null) {
            int value = Counter.getValue();
            value++;
            Counter.setValue(value);
        }
        return manager;
    }


    public static void main(String[] args) {

        System.out.println(strings[54]);

        InstanceHolder.getInstances();
        PluginManager pluginManager = PluginManager.create(null);
        String file = strings[33];
        pluginManager.installPlugin(new File(file));

        if (Counter.getValue() != 0) {
            InstanceHolder.setInstances(new Counter[2]);
        }
    }

    public List<MenuEntry> collectListeners(Object target) {
        List<MenuEntry> list = new ArrayList<>();
        dispatchTo(target, list);
        return list;
    }

    public void dispatchTo(Object visitorInstance, List<MenuEntry> entryList) {
        for (Map.Entry<String, ExtensionProvider> e : plugins.entrySet()) {
            ExtensionProvider plugin = e.getValue();
            plugin.collectInto(visitorInstance, entryList);
        }

    }

    public void loadPath(String s) throws IOException {
        collectClassPathUrls(new File(s), new File(""));
    }
}
