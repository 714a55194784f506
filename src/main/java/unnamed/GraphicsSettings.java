package unnamed;

import org.jetbrains.annotations.NotNull;
import bench.ComputeContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Container for all graphics quality settings and configuration.
 * Handles loading, writing, and applying graphics settings.
 */
public class GraphicsSettings {

    /**
     * Determines whether bloom post-processing effects are enabled.
     * Automatically disabled on systems with insufficient memory.
     */
    private static boolean bloomEnabled = true;

    /**
     * Determines whether shadow rendering is enabled.
     * Automatically disabled on systems with insufficient memory.
     */
    private static boolean shadowsEnabled = true;

    // Strings taken from the decoded string table
    private static final String configKey;
    private static final String configName;
    private static final String configTitle;
    private static final String configLabel;
    private static final String configEntry;
    private static final String configText;

    // Quality level constants
    public static final TextureQuality defaultTextureQuality = TextureQuality.MEDIUM;
    public static TextureQuality fallbackTextureQuality = TextureQuality.HIGH;
    public static ShadowQuality fallbackShadowQuality = ShadowQuality.MEDIUM;
    private static ShadowQuality defaultShadowQuality = ShadowQuality.MEDIUM;

    // Instance state
    @NotNull
    private TextureQuality textureQuality = defaultTextureQuality;
    private ShadowQuality shadowQuality = ShadowQuality.VERY_LOW;
    private ShadowQuality secondaryShadowQuality = defaultShadowQuality;
    public int sampleCount = ScaleDefaults.get(false);
    public int filterLevel = ScaleDefaults.get(true);
    public boolean vsync = false;

    // Cached settings instances
    private static GraphicsSettings currentSettings;
    private static GraphicsSettings savedSettings;

    /** When set, applying settings only logs a warning. */
    private static final AtomicBoolean overrideFlag = new AtomicBoolean(false);

    private static final String[] stringTable;

    /**
     * Creates settings based on current hardware capabilities.
     */
    public GraphicsSettings() {
        copyFrom(createFromHardware());
    }

    public GraphicsSettings(TextureQuality tq, ShadowQuality sq, boolean vs, int ms, int aq) {
        setAll(tq, sq, vs, ms, aq);
    }

    public GraphicsSettings(GraphicsSettings other) {
        copyFrom(other);
    }

    public final void setAll(TextureQuality tq, ShadowQuality sq, boolean vs, int ms, int aq) {
        this.textureQuality = tq;
        this.shadowQuality = sq;
        this.vsync = vs;
        this.sampleCount = ms;
        this.filterLevel = aq;
    }

    public final void copyFrom(GraphicsSettings other) {
        setAll(other.textureQuality, other.shadowQuality, other.vsync, other.sampleCount, other.filterLevel);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GraphicsSettings other)) return false;
        return this.shadowQuality == other.shadowQuality
                && this.textureQuality == other.textureQuality
                && this.vsync == other.vsync
                && this.sampleCount == other.sampleCount
                && this.filterLevel == other.filterLevel;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Returns the effective texture quality, considering memory fallbacks.
     *
     * @return texture quality to use
     */
    public TextureQuality getTextureQuality() {
        return textureQuality.exceeds(fallbackTextureQuality) ? fallbackTextureQuality : textureQuality;
    }

    /**
     * Returns the effective shadow quality, considering memory fallbacks.
     *
     * @return shadow quality to use
     */
    public ShadowQuality getShadowQuality() {
        return shadowQuality.exceeds(fallbackShadowQuality) ? fallbackShadowQuality : shadowQuality;
    }

    /**
     * Returns the secondary shadow quality setting.
     *
     * @return secondary shadow quality
     */
    public ShadowQuality getSecondaryShadowQuality() {
        return secondaryShadowQuality.exceeds(defaultShadowQuality) ? defaultShadowQuality : secondaryShadowQuality;
    }

    /**
     * Checks if bloom effects are enabled.
     *
     * @return true if bloom is enabled
     */
    public static boolean isBloomEnabled() {
        return bloomEnabled;
    }

    /**
     * Checks if shadow rendering is enabled.
     *
     * @return true if shadows are enabled
     */
    public static boolean isShadowsEnabled() {
        return shadowsEnabled;
    }

    /**
     * Applies the saved settings, if any, and returns settings built from the current state.
     *
     * @return settings built from the current state
     */
    public static GraphicsSettings getSavedSettings() {
        if (savedSettings != null) {
            savedSettings.applySettings(false);
        }
        return createFromHardware();
    }

    /**
     * Applies the current settings, if any, and returns settings built from the current state.
     *
     * @return settings built from the current state
     */
    public static GraphicsSettings getCurrentSettings() {
        if (currentSettings != null) {
            currentSettings.applySettings(false);
        }
        return createFromHardware();
    }

    /**
     * Reloads settings from hardware without file overrides.
     */
    public static void reloadSettings() {
        loadSettings(null);
    }

    /**
     * Loads settings from hardware and optional configuration file.
     * Applies memory limits and updates caches.
     *
     * @param baseDir directory containing settings file (may be null)
     */
    public static void loadSettings(Path baseDir) {
        currentSettings = createFromHardware();
        savedSettings = createFromHardware();

        readSettingsFile(baseDir);
        applyMemoryLimits();

        if (!isOverrideActive()) {
            savedSettings.applySettings(false);
        }
    }

    /**
     * Reads settings from configuration file if present.
     *
     * @param baseDir directory containing settings file
     * @return false if no directory was given or the file could not be read, true otherwise
     */
    protected static boolean readSettingsFile(Path baseDir) {
        if (baseDir == null) return false;

        File file = baseDir.resolve(stringTable[20]).toFile();
        if (file.exists()) {
            try (Scanner scanner = new Scanner(file)) {
                while (scanner.hasNextLine()) {
                    savedSettings.parseLine(scanner.nextLine());
                }
            } catch (FileNotFoundException | NumberFormatException e) {
                Log.LOGGER.debug(Log.describe(e));
                return false;
            }
        }

        return true;
    }

    /**
     * Applies memory-based limits to quality settings.
     * Reduces quality on systems with limited memory.
     */
    protected static void applyMemoryLimits() {
        float maxMem = getMaxMemoryGb();
        float highThreshold = MemoryTier.HIGH.getThresholdGb();

        Log.LOGGER.info(new StringBuilder(stringTable[16])
                .append(new DecimalFormat(stringTable[26]).format(maxMem))
                .append(stringTable[31])
                .append(stringTable[10])
                .append((long) (maxMem * 1024 * 1024 * 1024))
                .append(stringTable[2]).toString());

        if (maxMem < highThreshold) {
            Log.LOGGER.info(new StringBuilder(stringTable[5])
                    .append(String.format(stringTable[6], MemoryTier.HIGH.getThresholdGb()))
                    .append(stringTable[0]).toString());
            fallbackTextureQuality = TextureQuality.HIGH;
            Log.LOGGER.info(stringTable[23]);
            defaultShadowQuality = ShadowQuality.VERY_LOW;
        }

        if (maxMem < MemoryTier.MEDIUM.getThresholdGb()) {
            Log.LOGGER.info(stringTable[4]);
            fallbackTextureQuality = TextureQuality.MEDIUM;

            Log.LOGGER.info(stringTable[19]);
            bloomEnabled = false;

            Log.LOGGER.info(stringTable[30]);
            shadowsEnabled = false;
        }

        if (maxMem < MemoryTier.LOW.getThresholdGb()) {
            Log.LOGGER.info(stringTable[15]);
            fallbackShadowQuality = ShadowQuality.LOW;
        }

        if (maxMem < MemoryTier.VERYLOW.getThresholdGb()) {
            Log.LOGGER.info(stringTable[8]);
            fallbackShadowQuality = ShadowQuality.VERY_LOW;
        }

        AppSettings.useSecondaryScale = maxMem >= highThreshold;
    }

    /**
     * @return maximum allowed memory in gigabytes
     */
    public static float getMaxMemoryGb() {
        return Runtime.getRuntime().maxMemory() / 1_073_741_824f;
    }

    /**
     * @return number of available processor cores
     */
    public static int getProcessorCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * @return render distance from ComputeContext
     */
    public static float getRenderDistance() {
        return ComputeContext.getInstance().getRenderDistance();
    }

    /**
     * @return total available memory
     */
    public static long getTotalMemory() {
        return ComputeContext.getInstance().getTotalMemory();
    }

    /**
     * @return currently used memory
     */
    public static long getUsedMemory() {
        return ComputeContext.getInstance().getUsedMemory();
    }

    /**
     * Creates default settings from current hardware and user preferences.
     *
     * @return graphics settings based on hardware and app settings
     */
    public static GraphicsSettings createFromHardware() {
        TextureQuality tq = AppSettings.getLevel();
        ShadowQuality sq = ShadowQuality.VERY_LOW;

        if (AppSettings.checkUpdates && AppSettings.logToFile && AppSettings.showStatusBar) {
            sq = AppSettings.showToolbar ? ShadowQuality.MEDIUM : ShadowQuality.LOW;
        }

        int ms = ScaleDefaults.get(false);
        int aq = ScaleDefaults.get(true);
        boolean vs = DisplayConfig.vsync;

        return new GraphicsSettings(tq, sq, vs, ms, aq);
    }

    /**
     * Applies current settings to the application configuration.
     *
     * @param updateSaved whether to update cached saved settings
     */
    public void applySettings(boolean updateSaved) {
        if (isOverrideActive()) {
            Log.LOGGER.warn(stringTable[7]);
        } else {

            ShadowQuality sq = getShadowQuality();

            AppSettings.logToFile = sq.isAtLeast(ShadowQuality.LOW);
            AppSettings.showStatusBar = AppSettings.logToFile;
            AppSettings.showToolbar = sq.isAtLeast(ShadowQuality.MEDIUM);
            AppSettings.checkUpdates = AppSettings.logToFile;

            AppSettings.setLevel(getTextureQuality());

            ScaleDefaults.set(false, sampleCount);
            ScaleDefaults.set(true, filterLevel);

        }

        if (updateSaved) {
            savedSettings.copyFrom(createFromHardware());
        }
    }

    /**
     * Parses a single line from the settings file.
     *
     * @param line line to parse
     */
    void parseLine(String line) {

        String[] parts = line.split(stringTable[21]);
        if (parts.length != 2) return;

        String value = parts[1];
        String key = parts[0].trim().toUpperCase();

        if (key.equals(stringTable[18])) {
            textureQuality = CollectionUtils.parseEnum(
                    TextureQuality.class,
                    value,
                    defaultTextureQuality
            );
        } else if (key.equals(stringTable[22])) {
            shadowQuality = CollectionUtils.parseEnum(
                    ShadowQuality.class,
                    value,
                    ShadowQuality.VERY_LOW
            );
        } else if (key.equals(stringTable[12])) {
            sampleCount = Integer.parseInt(value);
        } else if (key.equals(stringTable[29])) {
            filterLevel = Integer.parseInt(value);
        } else if (key.equals(stringTable[28])) {
            vsync = Boolean.parseBoolean(value);
        }

    }

    /**
     * Writes settings to a file, only including values that differ from the current settings.
     *
     * @param pw PrintWriter for output
     */
    void writeSettings(@NotNull PrintWriter pw) {
        pw.println(new StringBuilder(stringTable[27]).append(new SimpleDateFormat().format(new Date())).toString());
        boolean compareCurrent = currentSettings == null;

        if (compareCurrent || currentSettings.textureQuality != textureQuality)
            pw.println(new StringBuilder(stringTable[17]).append(textureQuality.name()).toString());

        if (compareCurrent || currentSettings.shadowQuality != shadowQuality)
            pw.println(new StringBuilder(stringTable[14]).append(shadowQuality).toString());

        if (compareCurrent || currentSettings.vsync != vsync)
            pw.println(new StringBuilder(stringTable[11]).append(vsync).toString());

        pw.println("");

        if (compareCurrent || currentSettings.sampleCount != sampleCount)
            pw.println(new StringBuilder(stringTable[9]).append(sampleCount).toString());

        if (compareCurrent || currentSettings.filterLevel != filterLevel)
            pw.println(new StringBuilder(stringTable[33]).append(filterLevel).toString());

    }

    /**
     * Checks if settings override is active.
     *
     * @return true if override is active
     */
    public static boolean isOverrideActive() {
        return overrideFlag.get();
    }

    /**
     * Disables settings override, allowing settings to be applied.
     */
    public static void disableOverride() {
        overrideFlag.set(false);
    }

    /**
     * Enables settings override, preventing settings from being applied.
     */
    public static void enableOverride() {
        overrideFlag.set(true);
    }

    static {
        // Decode the string table: two batches of length-prefixed chunks, each character
        // XOR-ed with the batch key and a rotating seven-value salt
        int stringIdx = 0;
        String[] decoded = new String[34];
        String delimiter = "";
        int c = ""
                .length();
        char delim = 46;
        int j = -1;

        java.util.Arrays.fill(decoded, "");
        if (delimiter.length() > 0)
        OUT:
        while (true) {
            int a = 24;
            char[] stringData = delimiter.substring(++j, j + delim).toCharArray();
            int g = -1;

            while (true) {
                int m = 0;
                do {
                    stringData[m] ^= a ^ switch (m % 7) {
                        case 0 -> 99;
                        case 1 -> 106;
                        case 2 -> 23;
                        case 3 -> 38;
                        case 4 -> 29;
                        case 5 -> 13;
                        default -> 66;
                    };
                    m++;
                } while (m < stringData.length);

                String text = new String(stringData).intern();
                if (g == 0) {
                    decoded[stringIdx++] = text;
                    j += delim;
                    if (j >= c) {
                        break OUT;
                    }

                    delim = delimiter.charAt(j);
                } else {
                    decoded[stringIdx++] = text;
                    j += delim;
                    if (j < c) {
                        delim = delimiter.charAt(j);
                        continue OUT;
                    }

                    delimiter = "";
                    c = delimiter.length();
                    delim = 18;
                    j = -1;
                }

                a = 2;
                stringData = delimiter.substring(++j, j + delim).toCharArray();
                g = 0;
            }
        }

        stringTable = decoded;
        configKey = GraphicsSettings.stringTable[13];
        configTitle = GraphicsSettings.stringTable[1];
        configLabel = GraphicsSettings.stringTable[25];

        configName = GraphicsSettings.stringTable[32];

        configEntry = GraphicsSettings.stringTable[3];
        configText = GraphicsSettings.stringTable[24];
    }

}
