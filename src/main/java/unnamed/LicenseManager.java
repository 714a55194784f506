/*
 * Decides which edition license governs a run and applies it. prepareLicenseFiles fixes the
 * license directory and the main and backup file names. loadLicense then picks a source (a cached
 * license, the backup file or the main file), parses it through LicenseManager2 and sets the
 * edition. validateLicense combines both steps with the license's validation status to decide
 * whether the activation prompt is shown. The edition fields currentState, fileState and
 * activeState are shared across these steps, so prepareLicenseFiles must run before loadLicense,
 * which reads the file fields it assigns; setState forwards each edition to FeatureSwitches.
 */
package unnamed;

import com.license4j.License;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class LicenseManager {
	/**
	 * These public constants and the private statics below are assigned only from the string table
	 * in the static block, so each value depends on the index it is read from.
	 */
	public static final String licenseSuffix;
	public static final String dateFormatPattern;
	public static final String licenseFileExtension;
	public static final String defaultDate;
	private static String licenseSuffix2;
	private static String buildDateText;
	/**
	 * Loaded at size 24 and shown on the warning and information dialogs in loadLicense.
	 */
	private static Icon dialogIcon;
	private Component parentComponent = null;
	/**
	 * Passed to LicenseManager2.applyAllFeatures in loadLicense and autoActivateLicense.
	 */
	public boolean validateOnly = true;
	private License license;
	private File licenseFile = null;
	/**
	 * Chooses the branch in prepareLicenseFiles and is handed to LicenseManager2 when a license is
	 * parsed; a null value makes that switch throw NullPointerException.
	 */
	private Product edition;
	/**
	 * setState keeps FeatureSwitches in step with this field; assigning it directly skips that.
	 */
	Edition state = Edition.UNDEFINED;
	/** Have edition directories been created? */
	private boolean directoriesReady = false;
	/** Main edition license file */
	private File mainLicenseFile = null;
	/** Backup edition license file */
	private File backupLicenseFile = null;
	/** Path for external authoritative license */
	private String licensePath = null;
	/**
	 * Set in loadLicense from the third and fourth space-separated tokens of the license text;
	 * otherwise it stays empty.
	 */
	private String registeredName = "";
	/**
	 * Reset to empty at each loadLicense call, then set to the file chosen as the source.
	 */
	private String sourcePath = "";
	/** Edition read from a license file */
	private Edition fileState = null;
	/** Edition requested for this run */
	private Edition currentState = null;
	/** Active edition, which may differ from currentState */
	private Edition activeState = null;
	/** Has the license generation date been checked? */
	private boolean dateChecked = false;
	/**
	 * Becomes true only when, outside debug mode, the license generation date is later than the
	 * build date; if no date is found it keeps its earlier value.
	 */
	private boolean generationTooNew = false;
	/** Content of license file */
	private String licenseContent;
	/** Has license been verified? */
	private boolean verified = false;
	private String userName = null;
	private String productName = null;
	private String organization = null;
	private String activationKey = null;
	private String supportEmail = null;
	/**
	 * Set by setLicense(License, Edition); once it is true, writeLicenseFile reports success
	 * without writing.
	 */
	private boolean applied;
	/**
	 * Holds 64 entries, read by fixed index throughout the class.
	 */
	private static final String[] strings;

	static {
		// Decode the string table
		String[] decoded = new String[64];
		// Next free slot; segments fill slots in the order they are read, across both passes.
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first segment has a fixed length; each later length is the character just after the
		// previous segment.
		char segmentLength = 23;
		int index = -1;
		int key = 93;
		boolean secondPass = false;
		// Each character is XORed with key ^ mask[pos % 7], so the mask repeats every seven
		// characters while the key changes per pass.
		int[] mask = { 96, 109, 71, 121, 27, 123, 41 };
		// Slots that no segment reaches hold empty text rather than null.
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while (true) {
			index++;
			// index starts at -1 and is incremented first, so with length 23 the first segment
			// covers 0 to 22, the length character sits at 23 and the next segment begins at 24.
			char[] chars = packed.substring(index, index + segmentLength).toCharArray();
			int pos = 0;
			do {
				chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			index += segmentLength;
			if (index < packedLength) {
				segmentLength = packed.charAt(index);
				continue;
			}
			if (secondPass) {
				break;
			}
			// The second pass reads another packed text with its own first length and key; count
			// is not reset, so its entries follow those of the first pass.
			packed = "";
			packedLength = packed.length();
			segmentLength = 11;
			index = -1;
			key = 79;
			secondPass = true;
		}
		strings = decoded;
		defaultDate = strings[48];
		dateFormatPattern = strings[25];
		licenseFileExtension = strings[41];
		licenseSuffix = strings[1];
		licenseSuffix2 = strings[4];
		buildDateText = strings[36];
		// The directory and file name both come from the table.
		dialogIcon = IconLoader.loadIconFromDir(strings[39], strings[32], 24);
	}

	public void setLicense(License license) {
		this.license = license;
	}

	public License getLicense() {
		return license;
	}

	public void setLicenseFile(File licenseFile) {
		this.licenseFile = licenseFile;
	}

	public File getLicenseFile() {
		return licenseFile;
	}

	public Product getEdition() {
		return edition;
	}

	public Edition getState() {
		return state;
	}

	/**
	 * Each call, even with an unchanged value, applies the mode again through FeatureSwitches.
	 */
	public void setState(Edition state) {
		this.state = state;
		FeatureSwitches.applyMode(this.state);
	}

	public boolean isDirectoriesReady() {
		return directoriesReady;
	}

	public File getMainLicenseFile() {
		return mainLicenseFile;
	}

	public File getBackupLicenseFile() {
		return backupLicenseFile;
	}

	public String getRegisteredName() {
		return registeredName;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public Edition getCurrentState() {
		return currentState;
	}

	public Edition getActiveState() {
		return activeState;
	}

	/**
	 * Does not call setState, so the new edition takes effect only at the next setState.
	 */
	public void setActiveState(Edition activeState) {
		this.activeState = activeState;
	}

	public boolean isDateChecked() {
		return dateChecked;
	}

	public String getLicenseContent() {
		return licenseContent;
	}

	/**
	 * Takes the license and file as given; getInstallDir falls back to this file's folder.
	 */
	public LicenseManager(Product edition, License license, File licenseFile) {
		this.edition = edition;
		this.license = license;
		this.licenseFile = licenseFile;
	}

	/**
	 * Initializes license handling for specified edition
	 * @param edition Product for license
	 */
	public LicenseManager(Product edition) {
		this.edition = edition;
	}

	/**
	 * Validates requested edition and, if necessary, initiates activation
	 * @param settings Application settings
	 * @param emergent Is activation definitely required?
	 * @return Is a defined edition set and ready?
	 */
	public boolean validateLicense(AppContext2 settings, boolean emergent) {
		boolean inProduction = LicenseHandler.isProduction();
		// A frame that is never shown serves as the dialog parent and is kept in parentComponent
		// for writeLicenseFile's error dialog.
		JFrame parent = new JFrame();
		parentComponent = parent;
		// Locate directories where files associated with this edition will be kept;
		// create them if they don't exist
		prepareLicenseFiles(parent, settings);
		boolean result = true;
		license = loadLicense(parent);
		// Starts from emergent; later branches can only raise it.
		boolean activate = emergent;

		// Breaking out of this block also skips the forced-activation check at its end.
		checkLicense: {
			if (license != null) {
				String li = license.getLicenseString();

				if (li == null) {
					li = strings[56];
					if (!inProduction && li.indexOf("") > -1) {
						li = li.substring(0, li.indexOf("") + 1);
					}
				} else {
					if (li.indexOf("") > -1) {
						li = li.substring(0, li.indexOf("") + 1);
					}
				}
				Log.LOGGER.info(strings[22] + li);
				// Verify that the host is allowed
				if (!LicenseHandler.isDomainAllowed(settings.getHostName())) {
					return false;
				}
				if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
					// A valid license passes with no prompt only when activation is not required
					// and the remaining-days count is nonzero.
					if (!license.isActivationRequired() && (license.getLicenseActivationDaysRemaining(null) != 0)) {
						break checkLicense;
					}
					activate = true;
					Log.LOGGER.info(strings[49]);
					JOptionPane.showMessageDialog(parent,
							BundleMessages.lookup(strings[13]),
							BundleMessages.lookup(strings[11]),
							JOptionPane.WARNING_MESSAGE);
					// Outside production the code falls through, so a valid license needing
					// activation also reaches the generic status warning below and shows a second
					// dialog.
					if (inProduction) break checkLicense;
				}
				if (license.getValidationStatus() == null) {
					Log.LOGGER.info(strings[14]);
					JOptionPane.showMessageDialog(parent,
							BundleMessages.lookup(strings[26]),
							BundleMessages.lookup(strings[53]),
							JOptionPane.ERROR_MESSAGE);
					activate = true;
					if (inProduction) break checkLicense;
				}
				ValidationStatus validationStatus = license.getValidationStatus();
				// Both expiry kinds are handled alike.
				boolean expired = (validationStatus == ValidationStatus.LICENSE_EXPIRED)
						|| (validationStatus == ValidationStatus.LICENSE_MAINTENANCE_EXPIRED);
				String message = "";
				String title = "";
				if (expired) {
					SimpleDateFormat sdf = new SimpleDateFormat(strings[43]);
					String ex = sdf.format(license.getLicenseText().getLicenseExpireDate());
					message = BundleMessages.lookup(strings[47]) + " " + ex + strings[35];
					title = BundleMessages.lookup(strings[61]);
					Log.LOGGER.info(strings[7] + ex);
				}
				// Outside production the generic status text replaces the expiry text even for an
				// expired license; in production an expired license keeps the expiry text.
				if (!expired || !inProduction) {
					message = BundleMessages.lookup(strings[57]) + license.getValidationStatus() + "";
					title = BundleMessages.lookup(strings[58]);
					Log.LOGGER.info(message);
				}

				Log.LOGGER.info(strings[8]);
				JOptionPane.showMessageDialog(parent,
						message + BundleMessages.lookup(strings[17]),
						title,
						JOptionPane.WARNING_MESSAGE);
				activate = true;
				if (inProduction) break checkLicense;
			}
			// Reached only when no break was taken: with no license, or on a non-production path
			// that fell through.
			if (settings.isActivationForced()) {
				activate = true;
			}
		}
		if (activate) {
			ActivationPrompt.show(parent, settings);
		}
		// Read after the prompt, so an activation completed inside it counts.
		boolean ready = settings.getActivationStatus().isReady();
		if ((getState() == null) || (getState() == Edition.UNDEFINED) || (!ready)) {
			result = false;
			Log.LOGGER.info(strings[16]);
		}
		return result;
	}

	/**
	 * Create directories for edition files if necessary; specify file names
	 * @param parentComponent Parent component for dialog boxes
	 * @param settings Application settings
	 */
	public boolean prepareLicenseFiles(Component parentComponent, AppContext2 settings) {
		this.parentComponent = parentComponent;
		// Only hasCachedLicense raises this from UNDEFINED here, and loadLicense's cached branch
		// depends on that.
		currentState = Edition.UNDEFINED;
		boolean debugging = LicenseHandler.isDebugMode();
		Path path = FileUtil.appPath;
		String licenseBase = "";
		String extra = "";
		// For the one named product, the product's own base name is used outside debug mode; in
		// debug mode it falls through, so the settings' base name and the cache check apply
		// instead.
		switch (getEdition()) {
		case MYSURVEYADMIN:
			licenseBase = Product.MYSURVEYADMIN.getBaseName();
			path = settings.getLicenseDirectory();
			if (!debugging) break;
			// fall through
		default:
			licenseBase = settings.getLicenseBaseName();
			path = settings.getLicenseDirectory();
			// With a cached license present, both file names gain an extra part between base and
			// suffix, so cached runs use separate main and backup files.
			if (hasCachedLicense(settings)) extra = strings[6];
		}
		File directory = path.toFile();
		// An existing directory counts as ready without further checks.
		directoriesReady = true;
		if (!directory.exists()) {
			boolean made = directory.mkdirs(); // Create
			// On failure an error is shown, but the file names are still assigned below.
			if (!made) {
				JOptionPane.showMessageDialog(parentComponent,
						BundleMessages.lookup(strings[45]) + path,
						BundleMessages.lookup(strings[63]),
						JOptionPane.ERROR_MESSAGE);
				directoriesReady = false;
			}
		}
		mainLicenseFile = path.resolve(licenseBase + extra + strings[50]).toFile();
		backupLicenseFile = path.resolve(licenseBase + extra + strings[19]).toFile();
		// validateLicense ignores this return value.
		return isDirectoriesReady();
	}

	/**
	 * Check for an authoritative license in the license cache
	 * @param settings Application settings
	 * @return Is there an authoritative license in the cache?
	 */
	public boolean hasCachedLicense(AppContext2 settings) {
		// The suffix is appended directly, with no separator added; loadLicense reads licensePath
		// later.
		licensePath = settings.getLicenseCachePath() + licenseSuffix2;
		File captiveLicenseFile = new File(licensePath);
		if (captiveLicenseFile.exists()) {
			// Side effect: this marks the cached-license edition, which selects the cached branch
			// in loadLicense.
			currentState = Edition.EDFSTANDARD;
			return true;
		}
		return false;
	}

	/**
	 * Initializes license
	 * @param context GUI component to be used as parent for popups
	 * @return The license that's been found
	 */
	public License loadLicense(Component context) {
		boolean debugging = LicenseHandler.isDebugMode();
		try {
			boolean useNewLicense = false;
			String contents = "";
			sourcePath = "";
			// When true, the edition comparison and the generation-date check below are skipped.
			boolean captive = false;
			// Is the backup license file to be read as the license source?
			boolean readBackup = true;
			// If there's an external authoritative license, use it
			if (Edition.isValid(currentState)) {
				captive = true;
				useNewLicense = true;
				sourcePath = licensePath;
				contents = FileUtils.readFileToString(new File(licensePath));
				activeState = currentState;
				readBackup = false;
				// If the backup has a header with a valid edition, the cached text is kept and
				// that edition becomes active. An invalid header edition uses the backup text only
				// in debug mode. No header means the backup text replaces the cached text.
				if (backupLicenseFile.exists()) {
					String backup = FileUtils.readFileToString(backupLicenseFile);
					fileState = Edition.EDFSTANDARD;
					boolean useBackup = true;
					if (backup.startsWith(strings[28])) {
						fileState = Edition.parse(backup);
						useBackup = false;
						if (!Edition.isValid(fileState)) {
							fileState = Edition.EDFSTANDARD;
							useBackup = debugging;
						}
					}
					if (useBackup) {
						contents = backup;
					}
					activeState = fileState;
					Log.LOGGER.info(strings[33] + activeState.getKey() + strings[31] + sourcePath);
					// In debug mode the backup branch below also runs, overwriting contents,
					// sourcePath and fileState.
					readBackup = debugging;
				}
			}
			// Otherwise, if there's a backup license file, use it
			if (readBackup) {
				// Stays UNDEFINED unless a header is parsed; a missing backup leaves useNewLicense
				// false, so the main-file fallback at the end runs.
				fileState = Edition.UNDEFINED;
				sourcePath = backupLicenseFile.getAbsolutePath();
				if (backupLicenseFile.exists()) {
					useNewLicense = true;
					String backup = FileUtils.readFileToString(backupLicenseFile);
					if (backup.startsWith(strings[40])) {
						fileState = Edition.parse(backup);
						int nlp = backup.lastIndexOf(strings[40]);
						// The text starts four characters after the last header marker. If the
						// last marker is at 10 in a 30-character file, contents is characters 14
						// to 29; with nothing after it, contents is the whole file in debug mode
						// and empty otherwise.
						if ((backup.length() > nlp + 4) && !debugging) {
							contents = backup.substring(nlp + 4);
						} else {
							contents = debugging ? backup : "";
						}
					} else {
						contents = backup;
					}
					activeState = fileState;
					Log.LOGGER.info(strings[5] + activeState.getKey() + strings[30] + sourcePath);
				}
			}
			if (useNewLicense) {
				if (contents.startsWith("")) {
					// Needs more than four space-separated tokens; when the second token matches
					// the table entry, the third and fourth become the registered name.
					String[] cookies = contents.split(" ");
					if (cookies.length > 4) {
						if (cookies[1].equals(strings[27])) {
							registeredName = cookies[2] + " " + cookies[3];
						}
					}
				}
				boolean parse = true;
				// Empty text gives no license, and it is parsed only in debug mode.
				if (contents.equals("")) {
					license = null;
					parse = debugging;
				}
				if (parse) {
					verify: {
						license = new LicenseManager2(contents, edition).loadLicense(false);
						if (captive) break verify;
						Edition fileActiveState = LicenseManager2.readLicenseType(license);
						// A license whose own edition matches the file header needs no further
						// checks or dialogs.
						if (fileActiveState == activeState) break verify;
						if (fileActiveState != null) {
							Log.LOGGER.error(strings[29] + activeState.getKey() + strings[42] + fileActiveState.getKey() + "");
						}
						if ((fileActiveState == null) || debugging) {
							Log.LOGGER.error(strings[21]);
						}
						if ((license == null) || (license.getLicenseText() == null)) {
							Log.LOGGER.error(strings[51] + contents);
							// In debug mode the checks go on even without a license text.
							if (!debugging) break verify;
						}
						Long licenseDateVal = license.getLicenseText().getLicenseGenerationDateTime();
						if (licenseDateVal != null) {
							Date licenseDate = new Date(licenseDateVal.longValue());
							Log.LOGGER.error(strings[10] + licenseDate);
							Date buildDate = new Date();
							try {
								// If the build date text fails to parse, the build date stays at
								// the current time.
								buildDate = DateUtils.createLongFormatter().parse(buildDateText);
							} catch (ParseException x) {
								Log.LOGGER.error(strings[44] + buildDateText);
							}
							dateChecked = true;
							if ((licenseDate.compareTo(buildDate) > 0) && !debugging) {
								generationTooNew = true;
							} else {
								generationTooNew = false;
							}
						}
						// The license's own edition replaces the active one, and the backup is
						// rewritten under that key (skipped once applied is set).
						if (generationTooNew) {
							String title = BundleMessages.lookup(strings[54]);
							String message = MessageFormat.format(BundleMessages.lookup(strings[60]), activeState, fileActiveState);
							JOptionPane.showMessageDialog(context,
									message,
									title,
									JOptionPane.WARNING_MESSAGE,
									dialogIcon);
							Log.LOGGER.error(MessageFormat.format(strings[12], activeState, fileActiveState));
							activeState = fileActiveState;
							writeLicenseFile(backupLicenseFile, activeState.getKey(), license.getLicenseString());
							if (debugging) {
								title = BundleMessages.lookup(strings[34]);
								JOptionPane.showMessageDialog(context,
										BundleMessages.lookup(strings[2]),
										title,
										JOptionPane.INFORMATION_MESSAGE,
										dialogIcon);
							}
						} else {
							String title = BundleMessages.lookup(strings[34]);
							JOptionPane.showMessageDialog(context,
									BundleMessages.lookup(strings[2]),
									title,
									JOptionPane.INFORMATION_MESSAGE,
									dialogIcon);
						}
					}
					// Runs whenever parsing ran, whatever the verify block decided.
					if (mainLicenseFile.exists()) {
						licenseContent = stripLicenseHeader(FileUtils.readFileToString(mainLicenseFile));
					}
				}
				// Without a license the editions are reset only if currentState was set; otherwise
				// activeState keeps the header edition, and setState applies it.
				if (license == null) {
					setLicense(null);
					if (currentState != Edition.UNDEFINED) {
						currentState = Edition.UNDEFINED;
						activeState = Edition.UNDEFINED;
					}
					setState(activeState);
				}
				// In debug mode features are applied even with no license.
				if ((license != null) || debugging) {
					setState(activeState);
					LicenseManager2.applyAllFeatures(license, validateOnly);
					setLicense(license);
				}
				// Returns here whenever a source was found; the main-file path below is used only
				// when none was found or reading failed.
				return license;
			}
		} catch (IOException x) {
			Log.LOGGER.warn(x);
		}
		try {
			// If the main file is missing, the license already held in the field is returned
			// unchanged.
			if (mainLicenseFile.exists()) {
				String content = FileUtils.readFileToString(mainLicenseFile);
				fileState = Edition.parse(content);
				activeState = fileState;
				licenseContent = stripLicenseHeader(content);
				Log.LOGGER.info(strings[55] + activeState.getKey() + strings[30]
						+ mainLicenseFile);
				license = new LicenseManager2(licenseContent, 
						3, LicenseManager2.sharedCounter, getEdition()).loadLicense(); 
				setState(activeState);
			}
			return license;
		} catch (IOException x) {
			Log.LOGGER.error(x);
			// State changed before the failure stays as it was.
			return null;
		}
	}

	/** Whether applying the licence's features also switches off the features it doesn't name. */
	boolean strict;

	/** The key of the licence, or an empty text when there is none. */
	public String getLicenseKeyText() {
		if (license == null || license.getLicenseKey() == null) return "";
		String key = license.getLicenseKey().getTheKey();
		return key == null ? "" : key;
	}

	/** Same as {@link #setLicense(License, Edition)}. */
	public void applyLicense(License license, Edition state) {
		setLicense(license, state);
	}

	/**
	 * Sets the license and its edition
	 * @param license License that's been obtained
	 * @param state Type of edition requested
	 */
	public void setLicense(License license, Edition state) {
		// All three edition fields take the same value, and applied blocks later writes by
		// writeLicenseFile.
		this.license = license;
		this.currentState = this.activeState = state;
		this.fileState = state;
		setState(state);
		applied = true;
	}

	/**
	 * Writes installed license to a file
	 * @param licenseFile File to be written to
	 * @param versionKey Key of the edition
	 * @param licenseData License data to be written
	 * @return Was the file written successfully?
	 */
	public boolean writeLicenseFile(File licenseFile, String versionKey, String licenseData) {
		boolean debugging = LicenseHandler.isDebugMode();
		if (applied) return true;
		// Overwrites the file with a header line followed by the data, with no trailing newline.
		try (FileWriter fw = new FileWriter(licenseFile, false)) {
			PrintWriter pw = new PrintWriter(fw);
			pw.println(wrapLicenseContent(versionKey));
			pw.print(licenseData);
			pw.close();
			Log.LOGGER.info(strings[15] + versionKey + strings[24] + licenseFile.getAbsolutePath());
			return true;
		} catch (IOException x) {
			// On failure the error is logged and shown on parentComponent, which is null until
			// validateLicense or prepareLicenseFiles sets it.
			Log.LOGGER.error(strings[9] + versionKey + strings[18] + licenseFile.getAbsolutePath());
			Log.LOGGER.error(x);
			String message = BundleMessages.lookup(strings[3]) + "\n" + licenseFile.getAbsolutePath();
			JOptionPane.showMessageDialog(parentComponent, message, BundleMessages.lookup(strings[38]), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Wraps a key for the license file header
	 * @param key The key to be wrapped
	 * @return Wrapped key
	 */
	public static String wrapLicenseContent(String key) {
		// Places the key between two table entries.
		return strings[62] + key + strings[20];
	}

	/**
	 * Extract license text from a wrapped license description
	 * @param licenseData The data from which the text is to be extracted
	 * @return Unwrapped license description
	 */
	public static String extractLicenseContent(String licenseData) {
		// The text runs from the end of the prefix to the first end marker after it; if the marker
		// is missing, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		licenseData = licenseData.substring(strings[52].length(), 
				licenseData.indexOf(strings[46], strings[52].length()));
		return licenseData;
	}

	public String stripLicenseHeader(String original) {
		// Gives empty text for null input or for a header with nothing after its last marker.
		// Outside debug mode, text from four characters past the last marker is returned; in debug
		// mode, or when there is no header, the whole input is returned.
		boolean debugging = LicenseHandler.isDebugMode();
		String stripped = "";
		if (original == null) return stripped;
		if (original.startsWith(strings[40])) {
			int nlp = original.lastIndexOf(strings[40]);
			if (original.length() <= nlp + 4) {
				return stripped;
			}
			stripped = original.substring(nlp + 4);
			if (!debugging) {
				return stripped;
			}
		}
		stripped = original;
		return stripped;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	public String getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserInfo(PropertyKey propKey) {
		// Gives empty text when there is no license, no text, a null field or any other key.
		if (license == null) return "";
		LicenseText licenseText = license.getLicenseText();
		if (licenseText == null) return "";
		switch (propKey) {
		case USER_NAME:
			return licenseText.getUserFullName() != null ? licenseText.getUserFullName() : "";
		case USER_MAIL:
			return licenseText.getUserEMail() != null ? licenseText.getUserEMail() : "";
		case USER_COMPANY:
			return licenseText.getUserCompany() != null ? licenseText.getUserCompany() : "";
		default:
			break;
		}
		return "";
	}

	/** A value the licence carries for the installation (a custom feature of its text); null when it has none. */
	private String installValue(String name) {
		// Reads a custom feature through LicenseManager2; null when no license is held.
		return license != null ? LicenseManager2.getFeatureValue(license, name) : null;
	}

	/** The installation folder the licence names; else the folder of the licence file, if known. */
	public File getInstallDir() {
		// A named folder wins; otherwise the parent of the license file's absolute path, or null
		// when neither is known.
		String dir = installValue("InstallDir");
		if (dir != null)
			return new File(dir);
		return licenseFile != null ? licenseFile.getAbsoluteFile().getParentFile() : null;
	}

	/** Whether the licence allows reading the installation only. */
	public boolean isReadOnly() {
		// An absent value gives false; only "true", in any case, gives true.
		return Boolean.parseBoolean(installValue("ReadOnly"));
	}

	/**
	 * These getters give null when there is no license or the feature is absent.
	 */
	public String getProfileName() {
		return installValue("Profile");
	}

	public String getChannel() {
		return installValue("Channel");
	}

	public String getBranch() {
		return installValue("Branch");
	}

	public String getRegion() {
		return installValue("Region");
	}

	public License loadLicenseFromString(String captiveLicense) {
		// Resets the date flag and active edition but does not store the parsed license; a null
		// argument throws at trim.
		dateChecked = false;
		activeState = Edition.UNDEFINED;
		License clicense = null;
		captiveLicense = captiveLicense.trim();
		clicense = new LicenseManager2(captiveLicense, 3, 
				LicenseManager2.sharedCounter, getEdition()).loadLicense();
		return clicense;
	}

	public void autoActivateLicense() {
		License clicense = getLicense();
		if (clicense != null) {
			// The autoActivate result replaces the local reference and is stored only if
			// activation completed or is not required.
			clicense = LicenseValidator.autoActivate(clicense);
			if (clicense.isActivationCompleted() || (!clicense.isActivationRequired())) {
				setLicense(clicense);
				Edition fileActiveState = LicenseManager2.readLicenseType(clicense);
				// The license's own edition replaces the active one when they differ.
				if (fileActiveState != getActiveState()) {
					Log.LOGGER.error(strings[59] + getActiveState().getKey() 
							+ strings[23] + fileActiveState.getKey() + "");
					Log.LOGGER.error(strings[37] + fileActiveState.getKey());
					setActiveState(fileActiveState);
				}
				setState(getActiveState());
				// A table entry is written unless activation completed, in which case the license
				// string is written.
				String clicenseStr = strings[0];
				if (clicense.isActivationCompleted()) {
					clicenseStr = license.getLicenseString();
				}
				writeLicenseFile(getBackupLicenseFile(), getActiveState().getKey(), 
						clicenseStr);
				LicenseManager2.applyAllFeatures(license, validateOnly);
			}
		}
	}
}
