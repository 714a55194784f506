/*
 * Starts the application behind a licence check: main hands a new instance to run, and the
 * overridden hooks here set up arguments, the licence source and the licence handler. build
 * requires at least two arguments, registers a DefaultSyncManager, parses options for the licence
 * file, timeout, name pattern and base path, and creates the licence resource. If no licence file
 * is given, build returns NO_LICENCE, which apply reports in a dialog. Later, proceedWithCheck
 * starts fetching the licence data and runWithSession polls for it. It then sends the text down
 * the Cryptlex or LicenseManager2 path and installs a LicenseHandler on the context.
 */
package unnamed;

import com.license4j.License;
import com.license4j.ValidationStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;

import app.image.AbstractImageSource;
import app.image.AssetStream;
import app.image.ImageResource;

public class LicenseApplication extends AppLauncher {

    private static final int LOAD_TIMEOUT_SECONDS = 25;
    /**
     * Derived from the load timeout: 1000 * 25 = 25000 ms, the limit on how long runWithSession
     * polls licenceClient for data.
     */
    private static final int WAIT_TIMEOUT_MILLIS = 1000*LOAD_TIMEOUT_SECONDS;

    /**
     * Created in resolve and reused by startFromSession to open install records.
     */
    LicenceManager licenceManager;
    /**
     * Assigned only in build when a licence file was parsed, so proceedWithCheck and
     * runWithSession depend on build having found one.
     */
    private AbstractImageSource licenceClient;
    /**
     * Stays null unless a licence option supplies a value, and build uses null to return
     * NO_LICENCE.
     */
    private String licenceFile = null;

    public static void main(String[] args) {

        run(new LicenseApplication(), args);
    }

    @Override
    protected AbstractUi resolve(String[] args)  {

        this.licenceManager = new LicenceManager();
        Log.LOGGER.info(strings[33]);
        return this.licenceManager;
    }

    @Override
    protected void attachTo(AppContext2 context, ProfileStore profileStore) {
    }

    @Override
    protected Operation build(AppContext3 context, String[] args) {

        // Fewer than two arguments shows a dialog and exits with status 1 before any other setup,
        // so a single argument ends the process.
        if (args.length>=2) {
        }else{
            JDialog dialog = new JDialog();
            dialog.setAlwaysOnTop(true);
            JOptionPane.showMessageDialog(dialog, strings[34]);
            System.exit(1);
        }

        // Registered globally so that onShutdown can reach it through Model2.getSyncManager() and
        // stop it.
        DefaultSyncManager mgr = new DefaultSyncManager();
        Model2.setSyncManager(mgr);

        this.parseArguments(args);
        // These three features are disabled whatever the arguments say.
        Feature2.LICENCE_AGREEMENT.setEnabled(false);
        Feature2.ImportAutoload.setEnabled(false);
        Feature2.BrowseFor_MySurveyXMLFile.setEnabled(false);

        if (this.licenceFile!=null) {
            // The same licence path is passed as both the first and third argument of getOrCreate.
            licenceClient = ImageResource.getOrCreate(this.licenceFile, strings[16], this.licenceFile);
        }else{
            return Operation.NO_LICENCE;
        }

        return super.build(context, args);
    }

    @Override
    protected void apply(Operation operation) {
        if (operation == Operation.NO_LICENCE) {
            JDialog dialog = new JDialog();
            dialog.setAlwaysOnTop(true);
            // The dialog is only a notice; super.apply still receives NO_LICENCE afterwards.
            JOptionPane.showMessageDialog(dialog, strings[4]);
        }
        super.apply(operation);
    }

    private License loadLicence(String file, AppContext2 context) {
        // A blank path yields null without creating a manager; otherwise the licence is loaded
        // with the 25-second timeout.
        if (CollectionUtils.isBlank(file)) {
            return null;
        }
        LicenseManager2 mgr = new LicenseManager2(file, Product.MYSURVEYAPPLICATION);
        return mgr.loadLicense(LOAD_TIMEOUT_SECONDS);
    }

    @Override
    protected boolean proceedWithCheck(Map<String, String> licenceConfig) {

        // The entry is written into the map before it is handed to super.proceedWithCheck.
        licenceConfig.put(strings[19], strings[10]);
        // The fetch runs asynchronously, and a failure is replaced by handleError's placeholder
        // asset so the future still completes with a value; runWithSession picks up the result
        // through getData.
        licenceClient.bindTo(ImageResource.createFactory())
        .getFuture()
        .exceptionally(traceResult -> handleError(traceResult));

        Context2.setActive(false);
        return super.proceedWithCheck(licenceConfig);
    }

    private Map<String, String> parseArguments(String[] args) {
        String[] startup = DefaultSyncManager.getStartupArgs();
        Map<String, String> result = new HashMap<>();
        boolean skipProgramArgs = startup!=null;
        // Options that take a value consume the following element by advancing i, so that element
        // is never read as an option itself.
        for (int i = 0; skipProgramArgs || i < args.length; i++) {

            String lastArg = args[i];
            String[] splitValue = args[i].split("");
            String value = null;
            // When the split gives exactly two parts, the first is the option and the second its
            // attached value.
            if (splitValue.length==2) {
                lastArg = splitValue[0];
                value = splitValue[1];
            }
            // Lowercased before comparing with the table entries.
            String option = lastArg.toLowerCase();
            boolean licenceOption = option.equals(strings[3]) || option.equals(strings[21]);
            boolean patternOption = option.equals(strings[1]) || option.equals(strings[18]) || option.equals(strings[27]);
            boolean basePathOption = option.equals(strings[0]);

            // when startup arguments are present, the handlers below chain into the next one
            if (option.equals(strings[8])) {
                // The value is read only if another argument follows; for example, with the option
                // at i=0 and "30" at i=1, i becomes 1 and the timeout is set to 30.
                if (i<args.length-1) {
                    i++;
                    String timeout = args[i];
                    try {
                        LicenceManager.setTimeout(Integer.parseInt(timeout));
                    }catch (NumberFormatException ex){
                        Log.LOGGER.error(strings[32] + timeout + strings[20]);
                        if (startup!=null) {
                            licenceOption = true;
                        }
                    }
                }
            }

            if (licenceOption) {
                // With no attached value, the next argument becomes the value and i moves past it.
                if (splitValue.length==1 && i<args.length-1){
                    i++;
                    value = args[i];
                }
                this.licenceFile = (value.startsWith(""))? value.substring(1, value.lastIndexOf("")) : value;

                if (startup!=null) {
                    patternOption = true;
                }
            }

            // The compiled pattern goes into Node3.namePattern, which startFromSession later
            // stores in the install record's settings.
            if (patternOption && i<args.length-1) {
                i++;
                String pattern = args[i];
                try {
                    Node3.namePattern = Pattern.compile(pattern);
                }catch (NumberFormatException ex){
                    Log.LOGGER.error(strings[22] + pattern + strings[11]);
                    if (startup!=null) {
                        basePathOption = true;
                    }
                }
            }

            if (basePathOption && i<args.length-1) {
                i++;
                String basePath = args[i];
                try {
                    // The path is made absolute before it is stored, so a relative "data" resolves
                    // against the working directory.
                    File file = new File(basePath);
                    System.setProperty(strings[30], file.getAbsolutePath());
                }catch(Exception ex) {
                    Log.LOGGER.error(strings[14] + basePath + strings[25]);
                }
            }

            skipProgramArgs = false;
        }

        return result;
    }

    @Override
    protected void onShutdown() {
        // The sync manager is stopped first; if stop throws, super.onShutdown is skipped and the
        // exception is only printed.
        try {
            Model2.getSyncManager().stop();
            super.onShutdown();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected LicenseHandler createLicence(AppContext2 context) {

        // The boolean result is discarded; the method returns whatever handler the context holds
        // once runWithSession has run.
        runWithSession(null, context);
        return context.getLicenseHandler();
    }

    @Override
    protected boolean isLicenceValid(LicenseHandler lh, InstallRecord iRcd, AppContext2 context) {

        return runWithSession(iRcd, context);
    }

    private boolean runWithSession(InstallRecord installRecord, AppContext2 context) {

        Log.LOGGER.info(strings[5]);
        // With an install record, the session is restored from it and no licence data is read.
        if (installRecord!=null) {
            return this.startFromSession(installRecord, context);
        }

        AssetStream stream = null;

        long start = System.currentTimeMillis();
        try {
            // Polls every 100 ms until data arrives; after 25000 ms it shows a dialog with the
            // formatted wait and reports failure.
            while ((stream == null)) {
                stream = licenceClient.getData();
                Thread.sleep(100);
                if (System.currentTimeMillis()-start>WAIT_TIMEOUT_MILLIS) {
                    JDialog dialog = new JDialog();
                    dialog.setAlwaysOnTop(true);
                    JOptionPane.showMessageDialog(dialog, strings[13] + Log.formatDuration(WAIT_TIMEOUT_MILLIS) + strings[6] + strings[26]);
                    return false;
                }
            }

            // The first line of the stream is dropped by readLicenceFile, and blank content fails
            // the check.
            String data = this.readLicenceFile(stream.getInputStream());
            if (CollectionUtils.isBlank(data)){
                return false;
            }

            // The content itself decides the route: Cryptlex data goes to validateCryptlex,
            // anything else to activateLicence.
            ItemType licenseType = ItemType.fromContent(data);
            if (licenseType == ItemType.CRYPTLEX) {
                Log.LOGGER.info(strings[7]);
                return this.validateCryptlex(data, context);
            } else {
                Log.LOGGER.info(strings[9]);
                return this.activateLicence(data, context);
            }

        }catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see it, then falls through to return
            // false.
            Thread.currentThread().interrupt();
        } catch(Exception|Error e) {
            Log.LOGGER.error(strings[23], e.getMessage());
            handleError(e);
        }
        return false;
    }

    private String readLicenceFile(InputStream inputStream) {

        if (inputStream==null) {
            Log.LOGGER.error(strings[17]);
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        // Lines after the first are joined with no separator, so "header", "AB", "CD" become
        // "ABCD"; with no such lines null is returned.
        List<String> data = reader.lines().skip(1).collect(Collectors.toList());
        if (CollectionUtils.isEmpty((Collection<?>) data)) {
            return null;
        }else{
            IOUtils.closeQuietly(inputStream);
            return String.join("", data);
        }
    }

    private boolean activateLicence(String data, AppContext2 context) {
        LicenseManager2 manager = new LicenseManager2(data, Product.MYSURVEYAPPLICATION);
        License license = manager.loadLicense(LOAD_TIMEOUT_SECONDS);

        if (license==null) {
            Log.LOGGER.info(strings[31]);
            return false;
        }
        // Succeeds only for a valid licence whose activation is either completed or not required.
        if (license.getValidationStatus() != ValidationStatus.LICENSE_VALID){
            return false;
        }
        if (license.isActivationCompleted() || !license.isActivationRequired()) {
            Edition type = LicenseManager2.readLicenseType(license);
            Log.LOGGER.info(strings[15] + type);
            // An UNDEFINED edition becomes SWITCH when the feature value matches the table entry
            // ignoring case, and otherwise stays UNDEFINED.
            if (type==Edition.UNDEFINED) {
                String switchToMode = LicenseManager2.getFeatureValue(license, strings[12]);
                Log.LOGGER.info(strings[29], switchToMode);
                if (switchToMode!=null) {
                    if (switchToMode.equalsIgnoreCase(strings[28])) {
                        type = Edition.SWITCH;
                    }
                }
            }
            // The handler is installed and features are reapplied before returning true, so
            // feature switches reflect the new licence.
            LicenseHandler handler = new LicenseHandler(context, Product.MYSURVEYAPPLICATION, false);
            handler.setLicense(license, type);
            context.setLicenseHandler(handler);
            FeatureSwitches.reapplyFeatures();
            return true;
        }
        return false;
    }

    private boolean validateCryptlex(String cryptLexLicense, AppContext2 context) {


        if (CollectionUtils.isBlank(cryptLexLicense)) {
            return false;
        }
        // The handler is installed and features are reapplied even when activation fails; only the
        // return value reports isActivated.
        LicenseHandler licenceHandler = new LicenseHandler(context, Product.MYSURVEYAPPLICATION, cryptLexLicense);
        context.setLicenseHandler(licenceHandler);
        FeatureSwitches.reapplyFeatures();

        return licenceHandler.isActivated();
    }

    private boolean startFromSession( InstallRecord iRcd, AppContext2 context) {



            // The name pattern parsed from the arguments is saved into the record's settings
            // before the record is opened.
            iRcd.getSettings().put(strings[24], Node3.namePattern, false);


            return licenceManager.open(iRcd);
    }

    /**
     * Logs the failure with its stack trace and returns a placeholder asset, serving both as the
     * future's fallback and as runWithSession's error path.
     */
    public static AssetStream handleError(Throwable e) {
        Log.LOGGER.error(strings[2]);
        Log.LOGGER.error(() -> Log.stackTraceOf(e));
        return ImageResource.placeholder().getAsset();
    }

    /**
     * Filled once by the static initializer; every message, option name and property key in the
     * class is read from it by index.
     */
    private static final String[] strings;

    // decodes the string table: each entry is a length char followed by that many chars,
    // XOR-ed with a per-block seed and a cycle of seven keys
    static
    {
        String[] decoded = new String[35];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char entryLength = '\t';
        int pos = -1;
        int seed = 66;
        boolean lastBlock = false;
        // Gives every slot a non-null value before any decoding takes place.
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + entryLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 22;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 6;
                        break;
                    case 4:
                        key = 45;
                        break;
                    case 5:
                        key = 18;
                        break;
                    default:
                        key = 42;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ key));
                k++;
            } while (k < chars.length);
            // Each decoded entry is interned and stored at the next index, so entries fill the
            // table in the order they appear in the data.
            decoded[count++] = new String(chars).intern();
            if ((pos += entryLength) < dataLength) {
                entryLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // After the first block ends, one second block is processed with its own seed and
            // starting length, and then the loop stops.
            lastBlock = true;
            data = "";
            dataLength = data.length();
            entryLength = '\u001c';
            pos = -1;
            seed = 2;
        }
        strings = decoded;
    }
}
