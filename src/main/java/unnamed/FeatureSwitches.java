package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Features are configured here. They are either activated / deactivated depending on current {@link Edition}.
 */
public class FeatureSwitches {

    /**
     * Message texts, decoded when the class is loaded
     */
    private static final String[] STRINGS = decodeStrings();

    /**
     * If FeatureSwitches is ready
     */
    private static boolean ready = true;
    /**
     * {@link FeatureSwitches#getLabel()}
     */
    private static String label = "";
    /**
     * {@link FeatureSwitches#getMode()}
     */
    static Edition mode = Edition.UNDEFINED;
    /**
     * {@link FeatureSwitches#isDebugMode()}
     */
    private static boolean debugMode = false;
    /**
     * {@link FeatureSwitches#isPlanning()}
     */
    private static boolean planning = false;
    /**
     * {@link FeatureSwitches#isMy4dExtended()}
     */
    private static boolean my4dExtended = false;
    /**
     * {@link FeatureSwitches#isPlatineDetection()}
     */
    private static boolean platineDetection;
    /**
     * {@link FeatureSwitches#isTourEnabled()}
     */
    private static boolean tourEnabled;
    /**
     * {@link FeatureSwitches#isRftag()}
     */
    private static boolean rftag;
    /**
     * First entry of the decoded message texts
     */
    static final String marker = STRINGS[0];
    /**
     * Allow POC features to be enabled
     */
    private static boolean pocEnabled = false;
    /**
     * Backend for config settings
     */
    private ConfigStore settings = new ConfigStore();

    /**
     * Decodes the packed message texts.
     *
     * @return the decoded texts
     */
    private static String[] decodeStrings() {
        String[] strings = new String[4];
        java.util.Arrays.fill(strings, "");
        int count = decodeChunks("", 24, 60, strings, 0);
        decodeChunks("", 20, 57, strings, count);
        return strings;
    }

    /**
     * Decodes the chunks of a packed string. The first chunk has the given length, every further chunk is preceded
     * by a char holding its length.
     *
     * @param packed      the packed string
     * @param firstLength length of the first chunk
     * @param key         key mixed into the character mask
     * @param target      array receiving the decoded texts
     * @param count       next free index in the target
     * @return the next free index after decoding
     */
    private static int decodeChunks(String packed, int firstLength, int key, String[] target, int count) {
        if (packed.isEmpty()) {
            return count;
        }
        int[] mask = {89, 98, 87, 85, 79, 53, 36};
        int length = firstLength;
        int position = 0;
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
            }
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    /**
     * If FeatureSwitches is ready
     *
     * @return {@link FeatureSwitches#ready}
     */
    public static boolean isReady() {
        return ready;
    }

    /**
     * Default constructor
     */
    public FeatureSwitches() {
    }

    /**
     * Gets the label {@link FeatureSwitches#getLabel()}
     *
     * @return the label
     */
    public static String getLabel() {
        return label;
    }

    /**
     * Sets the label {@link FeatureSwitches#setLabel(String)}
     *
     * @param label {@link FeatureSwitches#setLabel(String)}
     */
    public static void setLabel(String label) {
        FeatureSwitches.label = label;
    }

    /**
     * Getter für den Betriebsmodus.
     *
     * @return The current edition
     */
    public static Edition getMode() {
        return mode;
    }

    /**
     * Returns if full debug mode ist enabled {@link FeatureSwitches#isDebugMode()}
     *
     * @return {@link FeatureSwitches#isDebugMode()}
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Sets the debug mode flag, which is enforced on {@link Feature2#DebugMode} by
     * {@link FeatureSwitches#refreshFeatures()}.
     *
     * @param debugMode {@link FeatureSwitches#setDebugMode(boolean)}
     */
    public static void setDebugMode(boolean debugMode) {
        FeatureSwitches.debugMode = debugMode;
    }

    /**
     * Calls {@link Feature2#reset()} on every feature
     */
    public static void reapplyFeatures() {
        int[] guard = ConfigStore.getGuard();
        Feature2[] features = Feature2.values();
        int index = 0;
        // without a guard the bounds are checked before the first element
        boolean checkBounds = guard == null;
        while (true) {
            if (checkBounds) {
                if (index >= features.length) {
                    return;
                }
                checkBounds = false;
                continue;
            }
            features[index].reset();
            index++;
            checkBounds = true;
        }
    }

    /**
     * Returns if planning is enabled {@link FeatureSwitches#isPlanning()}
     *
     * @return {@link FeatureSwitches#isPlanning()}
     */
    public static boolean isPlanning() {
        return planning;
    }

    /**
     * Enables planning {@link FeatureSwitches#setPlanning(boolean)}
     *
     * @param planning {@link FeatureSwitches#setPlanning(boolean)}
     */
    public static void setPlanning(boolean planning) {
        FeatureSwitches.planning = planning;
    }

    /**
     * Returns if My4D extended is enabled {@link FeatureSwitches#isMy4dExtended()}
     *
     * @return {@link FeatureSwitches#isMy4dExtended()}
     */
    public static boolean isMy4dExtended() {
        return my4dExtended;
    }

    /**
     * Enables My4D extended {@link FeatureSwitches#setMy4dExtended(boolean)}
     *
     * @param my4dExtended {@link FeatureSwitches#setMy4dExtended(boolean)}
     */
    public static void setMy4dExtended(boolean my4dExtended) {
        FeatureSwitches.my4dExtended = my4dExtended;
    }

    /**
     * Returns if platine detection is enabled {@link FeatureSwitches#isPlatineDetection()}
     *
     * @return {@link FeatureSwitches#isPlatineDetection()}
     */
    public static boolean isPlatineDetection() {
        return platineDetection;
    }

    /**
     * Sets up the platine detection {@link FeatureSwitches#setPlatineDetection(boolean)}
     *
     * @param platineDetection {@link FeatureSwitches#setPlatineDetection(boolean)}
     */
    public static void setPlatineDetection(boolean platineDetection) {
        FeatureSwitches.platineDetection = platineDetection;
    }

    /**
     * Gets the tourEnabled value {@link FeatureSwitches#isTourEnabled()}
     *
     * @return {@link FeatureSwitches#isTourEnabled()}
     */
    public static boolean isTourEnabled() {
        return FeatureSwitches.tourEnabled;
    }

    /**
     * Sets the value of tourEnabled {@link FeatureSwitches#setTourEnabled(boolean)}
     *
     * @param tourEnabled {@link FeatureSwitches#setTourEnabled(boolean)}
     */
    public static void setTourEnabled(boolean tourEnabled) {
        FeatureSwitches.tourEnabled = tourEnabled;
    }

    /**
     * Returns if tag functionality is enabled {@link FeatureSwitches#isRftag()}
     *
     * @return {@link FeatureSwitches#isRftag()}
     */
    public static boolean isRftag() {
        return rftag;
    }

    /**
     * Enables tag functionality {@link FeatureSwitches#setRftag(boolean)}
     *
     * @param rftag {@link FeatureSwitches#setRftag(boolean)}
     */
    public static void setRftag(boolean rftag) {
        FeatureSwitches.rftag = rftag;
    }

    /**
     * Activates the feature switches that are active for the given mode {@link FeatureSwitches#applyMode(Edition)}
     *
     * @param edition Edition to activate
     */
    @SuppressWarnings("fallthrough")
    public static void applyMode(Edition edition) {
        int[] guard = ConfigStore.getGuard();
        ready = true;
        FeatureSwitches.mode = edition;
        pocEnabled = Feature2.POCFeatures.isDefault();
        Feature2[] features = Feature2.values();
        int index = 0;
        // Deactivate all; without a guard the bounds are checked before the first element
        boolean checkBounds = guard == null;
        while (true) {
            if (checkBounds) {
                if (index >= features.length) {
                    break;
                }
                checkBounds = false;
                continue;
            }
            features[index].setEnabled(false);
            index++;
            checkBounds = true;
        }
        Feature2.Viewport.setEnabled(true);
        Feature2.BrowseFor_MySurveyXMLFile.setEnabled(true);
        // Activate the features depending on the current mode; with a guard each case runs on into the following ones
        switch (mode) {
            case EVAL:
                applyRestrictedFeatures();
                return;
            case DISCOVERPLUS:
                applyEvalFeatures();
                ready = false;
                if (guard == null) {
                    return;
                }
            case STANDARD:
                applyStandardFeatures();
                if (guard == null) {
                    return;
                }
            case EXPERT:
                applyExtendedFeatures();
                if (guard == null) {
                    return;
                }
            case MANAGER:
                applyDemolFeatures();
                if (guard == null) {
                    return;
                }
            case EDFSTANDARD:
                applyManagerFeatures();
                if (guard == null) {
                    return;
                }
            case EDFAVANCEE:
                applyPlanningFeatures();
                if (guard == null) {
                    return;
                }
            case SWITCH:
                applyExpertFeatures();
                if (guard == null) {
                    return;
                }
            case DISTRIB:
                applyEdfFeatures();
                if (guard == null) {
                    return;
                }
            case DAC:
                applyPlatineFeatures();
                if (guard == null) {
                    return;
                }
            case DACVIEWER:
                applyDacViewerFeatures();
                if (guard == null) {
                    return;
                }
            case ADMIN:
                applyProjectFeatures();
                if (guard == null) {
                    return;
                }
                applyRestrictedFeatures();
                return;
            default:
                break;
        }
    }

    /**
     * Activates the base feature switches, used for {@link Edition#DISCOVERPLUS}
     */
    private static void applyEvalFeatures() {
        Feature2.BrowseFor_MySurveyXMLFile.setEnabled(true);
        Feature2.ObjectCreation.setEnabled(true);
        Feature2.GroupOrganization.setEnabled(true);
        Feature2.ReadFromDatabase.setEnabled(true);
        Feature2.EPCMode.setEnabled(true);
        Feature2.VolumeObjectCreation.setEnabled(true);
        Feature2.AnnotationLibrary.setEnabled(true);
        Feature2.TOUCH_SCREEN.setEnabled(true);
        Feature2.PROP_MAN.setEnabled(true);
        Feature2.UHDMode.setEnabled(true);
        Feature2.ImportAutoload.setEnabled(true);
        Feature2.ReadUserFrontend.setEnabled(true);
        Feature2.OCL.setEnabled(true);
        Feature2.DEMOL_VIEW.setEnabled(true);
        Feature2.attribute_rules_assemblies.setEnabled(true);
    }

    /**
     * Activates the base feature switches together with UHD mode, autoload import and touch screen
     */
    private static void applyLiteFeatures() {
        applyEvalFeatures();

        Feature2.UHDMode.setEnabled(true);
        Feature2.ImportAutoload.setEnabled(true);
        Feature2.TOUCH_SCREEN.setEnabled(true);
    }


    /**
     * Activates the feature switches that are active in {@link Edition#STANDARD} mode
     */
    private static void applyStandardFeatures() {
        applyEvalFeatures();

        Feature2.ProtectedProjectReading.setEnabled(true);
        Feature2.SaveInDatabase.setEnabled(true);
        Feature2.view3D.setEnabled(true);
        Feature2.POINT_CLOUD.setEnabled(true);
        Feature2.Export.setEnabled(true);
        Feature2.Import.setEnabled(true);
        Feature2.Sharing.setEnabled(true);
        Feature2.Sharing2All.setEnabled(false);
        Feature2.Subscription.setEnabled(true);
        Feature2.Subscribe2All.setEnabled(false);
        Feature2.VolumeObjectCreation.setEnabled(true);
        Feature2.AnnotationLibrary.setEnabled(true);
        Feature2.SitemapEditing.setEnabled(true);
        Feature2.VIDEORECORDING.setEnabled(true);
        Feature2.ExportFormat_CSV.setEnabled(true);
        Feature2.ENHANCED_SCREENSHOT.setEnabled(true);
    }

    /**
     * Activates the feature switches that are active in {@link Edition#EXPERT} mode
     */
    private static void applyExtendedFeatures() {
        applyStandardFeatures();

        Feature2.Model3DLibrary.setEnabled(true);
        Feature2.AllowModuleIntegration.setEnabled(true);
        Feature2.ImportPanoramicImages.setEnabled(true);
        Feature2.ImportPointList.setEnabled(true);
        Feature2.ImportBoxList.setEnabled(true);
        Feature2.Sharing2All.setEnabled(true);
        Feature2.Subscribe2All.setEnabled(true);
        Feature2.OCL.setEnabled(true);
        Feature2.COLLISION.setEnabled(true);
        Feature2.Piping.setEnabled(true);
        Feature2.AutoDetection.setEnabled(true);
        Feature2.ObjectConstruction.setEnabled(true);
        Feature2.CloudSegmentation.setEnabled(true);
        Feature2.ALL_FORMATS_IO.setEnabled(true);
        Feature2.POCFeatures.setEnabled(pocEnabled);
    }

    /**
     * Activates the feature switches that are active in {@link Edition#MANAGER} mode
     */
    private static void applyDemolFeatures() {
        applyExtendedFeatures();

        Feature2.DEMOL_EDIT.setEnabled(true);
        Feature2.MSCREATOR.setEnabled(true);
        Feature2.MSCREATOR_SCAN.setEnabled(true);
    }

    /**
     * Activates the feature switches that are active in {@link Edition#EDFSTANDARD} mode
     */
    private static void applyManagerFeatures() {
        applyStandardFeatures();

        Feature2.Model3DLibrary.setEnabled(false);
        Feature2.view3D.setEnabled(false);
        Feature2.ObjectConstruction.setEnabled(false);
        Feature2.CloudSegmentation.setEnabled(false);
        Feature2.SitemapEditing.setEnabled(false);
        Feature2.OCL.setEnabled(true);
        Feature2.DEMOL_EDIT.setEnabled(false);
        Feature2.AllowModuleIntegration.setEnabled(false);
        Feature2.EXPORT_EDF_DIPDE.setEnabled(true);
    }

    /**
     * Activates the feature switches that are active in {@link Edition#EDFAVANCEE} mode
     */
    private static void applyPlanningFeatures() {
        applyExtendedFeatures();

        Feature2.PLANNING.setEnabled(true);
        Feature2.MY4D_EXTENDED.setEnabled(true);
        Feature2.VIDEORECORDING.setEnabled(true);
        Feature2.RFTAG.setEnabled(true);
        Feature2.IMPORT_DATAL.setEnabled(false);
        Feature2.EXPORT_EDF_DIPDE.setEnabled(true);
    }

    /**
     * Activates the feature switches that are active in {@link Edition#SWITCH} mode
     */
    private static void applyExpertFeatures() {
        applyManagerFeatures();

        Feature2.Import.setEnabled(true);
        Feature2.Export.setEnabled(true);
        Feature2.SaveInDatabase.setEnabled(false);
        Feature2.ReadFromDatabase.setEnabled(false);
        Feature2.ReadUserFrontend.setEnabled(false);
        Feature2.SafeMode.setEnabled(false);
    }

    /**
     * Activates the feature switches that are active in {@link Edition#DISTRIB} mode
     */
    private static void applyEdfFeatures() {
        applyDemolFeatures();
        applyPlanningFeatures();
        applyProjectFeatures();
        applyPlatineFeatures();

        Feature2.DebugMode.setEnabled(true);
        Feature2.SVGIconDisplay.setEnabled(false);
        Feature2.IMPORT_DATAL.setEnabled(false);
        Feature2.CADDEVIATION.setEnabled(true);
    }

    /**
     * Activates the feature switches that are active in {@link Edition#DAC} mode
     */
    private static void applyPlatineFeatures() {
        applyExtendedFeatures();

        Feature2.PLATINE_DETECTION.setEnabled(true);
    }

    /**
     * Activates the feature switches that are active in {@link Edition#ADMIN} mode
     */
    private static void applyProjectFeatures() {
        applyExtendedFeatures();

        Feature2.ProjectEditing.setEnabled(true);
        Feature2.ProjectCreation.setEnabled(true);
        Feature2.ProjectCrypting.setEnabled(true);
        Feature2.ProjectUnCrypting.setEnabled(true);
        Feature2.ProtectedProjectReading.setEnabled(true);
    }

    /**
     * Activates the feature switches that are active in {@link Edition#EVAL} mode
     */
    private static void applyRestrictedFeatures() {
        applyExtendedFeatures();

        Feature2.Sharing2All.setEnabled(false);
        Feature2.Export.setEnabled(false);
    }

    /**
     * Activates or deactivates the features related to import / export of different file formats by the given flag
     *
     * @param flag if the features should be activated
     */
    static void setImportExportFormats(boolean flag) {
        int[] guard = ConfigStore.getGuard();
        Feature2.ImportFormat_DXF.setEnabled(flag);
        Feature2.ImportFormat_FBX.setEnabled(flag);
        Feature2.ExportFormat_FBX.setEnabled(flag);
        Feature2.ImportFormat_OBJ.setEnabled(flag);
        Feature2.ExportFormat_OBJ.setEnabled(flag);
        Feature2.ImportFormat_RVM.setEnabled(flag);
        Feature2.CUSTOM_RULES.setEnabled(flag);
        Feature2.ExportFormat_RVM.setEnabled(flag);
        Feature2.ExportFormat_PDMS_RF.setEnabled(flag);
        Feature2.ImportFormat_STEP.setEnabled(flag);
        Feature2.ExportFormat_STEP.setEnabled(flag);
        Feature2.ImportFormat_STL.setEnabled(flag);
        Feature2.ExportFormat_STL.setEnabled(flag);
        Feature2.ImportFormat_VRML.setEnabled(flag);
        Feature2.ExportFormat_VRML.setEnabled(flag);
        Feature2.ImportFormat_COLLADA.setEnabled(flag);
        Feature2.ExportFormat_COLLADA.setEnabled(flag);
        Feature2.ImportFormat_PARASOLID.setEnabled(flag);
        Feature2.ExportFormat_PARASOLID.setEnabled(flag);
        Feature2.ImportFormat_SOLIDWORKS.setEnabled(flag);
        Feature2.ImportFormat_E57.setEnabled(flag);
        if (guard != null) {
            int counter = Counter.getCounter();
            counter++;
            Counter.setCounter(counter);
        }
    }

    /**
     * Activates the features that are active in {@link Edition#DACVIEWER} mode
     */
    private static void applyDacViewerFeatures() {
        applyExtendedFeatures();
        Feature2.DAC_VIEWER.setEnabled(true);
    }

    /**
     * Enforces the debug mode, platine detection, planning, My4D extended and tag flags on their features
     */
    public static void refreshFeatures() {
        applyFeature(Feature2.DebugMode, isDebugMode());
        applyFeature(Feature2.PLATINE_DETECTION, isPlatineDetection());
        applyFeature(Feature2.PLANNING, isPlanning());
        applyFeature(Feature2.MY4D_EXTENDED, isMy4dExtended());
        applyFeature(Feature2.RFTAG, isRftag());
    }

    /**
     * Deactivates the given feature when the flag is off. Logs a warning when the feature's state differs from the
     * flag.
     *
     * @param feature Feature to change
     * @param flag    Status the feature should be enforced
     */
    private static void applyFeature(Feature2 feature, boolean flag) {
        int[] guard = ConfigStore.getGuard();
        if (!flag) {
            if (feature.isEnabled())
                Log.LOGGER.warn(STRINGS[3] + feature.getName() + STRINGS[1]);
            feature.setEnabled(false);
            if (guard == null) {
                return;
            }
        }
        if (!feature.isEnabled())
            Log.LOGGER.warn(STRINGS[2] + feature.getName());
    }

    /**
     * Set a value in the config store
     *
     * @param key   the key
     * @param value the value
     */
    public void put(String key, Object value) {
        settings.set(key, value);
    }

    /**
     * Get a string from the config store
     *
     * @param key the key
     * @return the string or null if not found
     */
    public String getString(String key) {
        if (!settings.contains(key))
            return null;
        return settings.get(key).toString();
    }

    /**
     * Get a value from the config store
     *
     * @param key the key
     * @return the value or null if not found
     */
    public Object getValue(String key) {
        if (!settings.contains(key))
            return null;
        return settings.get(key);
    }

    /**
     * Checks if the config store {@link FeatureSwitches#settings} is empty
     *
     * @return is empty
     */
    public boolean isEmpty() {
        if (settings.size() > 0)
            return false;
        return true;
    }

    /**
     * Gets the features that have a certain state
     *
     * @param state state to search for
     * @return Set of features that match
     */
    public static Set<Feature2> featuresInState(boolean state) {
        int[] guard = ConfigStore.getGuard();
        Set<Feature2> features = new HashSet<>();
        Feature2[] values = Feature2.values();
        int index = 0;
        // without a guard the bounds are checked before the first element
        boolean checkBounds = guard == null;
        while (true) {
            if (checkBounds) {
                if (index >= values.length) {
                    return features;
                }
                checkBounds = false;
                continue;
            }
            Feature2 feature = values[index];
            if (feature.isEnabled() == state)
                features.add(feature);
            index++;
            checkBounds = true;
        }
    }
}
