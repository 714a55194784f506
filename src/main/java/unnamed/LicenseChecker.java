/*
 * Validates a license file from an application's install directory when a LicenseChecker is
 * constructed, and records the outcome in licenseValid. The static loadLicense reads the file,
 * loads it through LicenseManager2, rejects any activation status other than completed or not
 * required, and copies feature values into a LicenseManager. The constructor then runs its checks
 * in a fixed order: product name, expiry-date presence, validation status, days to expiry, volume
 * serial, current user and an optional name prompt. Each failure shows a dialog and returns early,
 * leaving licenseValid false. The static initializer builds the message table and file filter that
 * every method reads.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.ValidationStatus;

import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class LicenseChecker {
	/**
	 * Fixed at 10 by both constructors; an expiry this many days away or nearer triggers the
	 * warning branch.
	 */
	private final long expiryWarningDays;
	private static final Product product;
	public static final boolean debugMode = false;
	private boolean licenseValid;
	private LicenseManager licenseInfo;
	public static final FileExtension fileFilter;
	private static final String[] strings;

	public boolean isLicenseValid() {
		return licenseValid;
	}

	private void setLicenseValid(boolean b) {
		licenseValid = b;
	}

	public LicenseManager getLicenseInfo() {
		return licenseInfo;
	}

	public void setLicenseInfo(LicenseManager licensingCode) {
		licenseInfo = licensingCode;
	}

	/**
	 * With no local copy in installRecord, every check is skipped and the license is marked valid.
	 */
	public LicenseChecker(Window frame, AppContext appContext, InstallRecord installRecord) {
		boolean prod = LicenseHandler.isProduction();
		this.expiryWarningDays = 10L;
		this.licenseValid = false;
		// A null owner is replaced by a new frame so that every dialog below has a parent.
		if (frame == null)
			frame = new JFrame();
		setLicenseValid(false);
		if (installRecord.hasLocalCopy()) {
			Path licenseDir = installRecord.getInstallPath();
			File licenseFile = findLicenseFile(licenseDir.toFile());

			if (licenseFile == null) {
				JOptionPane.showMessageDialog(frame,
						new StringBuilder(new StringBuilder(
								new StringBuilder(String.valueOf(strings[35])).append(strings[19]).toString())
										.append(licenseDir).append(strings[9]).toString())
												.append(strings[42]).toString(),
						strings[26], 0, ResourceLoader.getBannerIcon());
				return;
			}
			this.licenseInfo = loadLicense(frame, licenseFile);
			if (this.licenseInfo == null)
				return;
			// A null product name is always rejected; the dialog branch for it returns early only
			// in production mode, and otherwise falls through to the general mismatch message.
			if ((licenseInfo.getProductName() == null)
					|| (!(licenseInfo.getProductName().equals(installRecord.getExpectedProductName())))) {
				String message = strings[16] + strings[39];
				if (licenseInfo.getProductName() == null) {
					message += strings[14];
					if (prod) {
						JOptionPane.showMessageDialog(frame, message, strings[37],
								JOptionPane.ERROR_MESSAGE, ResourceLoader.getBannerIcon());
						return;
					}
				}
				message += licenseInfo.getProductName();
				message += strings[20];
				JOptionPane.showMessageDialog(frame, message, strings[37], JOptionPane.ERROR_MESSAGE,
						ResourceLoader.getBannerIcon());
				return;
			}
			License lic = licenseInfo.getLicense();
			if ((lic.getLicenseText() == null) || (lic.getLicenseText().getLicenseExpireDate() == null)) {
				String message = strings[21];
				JOptionPane.showMessageDialog(frame, message + strings[44], strings[46],
						JOptionPane.ERROR_MESSAGE, ResourceLoader.getBannerIcon());
				return;
			}
			long numberID = lic.getLicenseText().getLicenseID();
			// Any status other than LICENSE_VALID is rejected, and the dialog includes the license
			// ID.
			if (!(lic.getValidationStatus().equals(ValidationStatus.LICENSE_VALID))) {
				String message = strings[1] + numberID + strings[17] + strings[20] + strings[20];
				JOptionPane.showMessageDialog(frame,
						message + strings[3],
						strings[34], JOptionPane.ERROR_MESSAGE, ResourceLoader.getBannerIcon());
				return;
			}
			Date expiryDate = lic.getLicenseText().getLicenseExpireDate();
			// Rounded up, so the value is 0 on the expiry day and for up to a day afterwards,
			// which still counts as a warning rather than an error.
			int daysToExpiry = daysBetween(new Date(), expiryDate);
			if (daysToExpiry <= this.expiryWarningDays) {
				if (daysToExpiry >= 0) {
					String message = strings[30] + numberID + strings[0] + strings[20] + strings[20];
					if (daysToExpiry == 1)
						message = message + strings[40];
					// In production, the day count is left out when exactly one day remains.
					if (daysToExpiry != 1 || !(prod)) {
						message = message
								+ strings[31]
								+ daysToExpiry
								+ strings[36]
								+ strings[20];
					}
					JOptionPane.showMessageDialog(frame, message, strings[2], JOptionPane.WARNING_MESSAGE,
							ResourceLoader.getBannerIcon());
				}
				// Without the production flag, the warning is followed by the expiry error
				if (daysToExpiry < 0 || !(prod)) {
					String message = strings[23] + numberID + strings[13] + strings[20] + strings[20];
					JOptionPane.showMessageDialog(frame, message + strings[45],
							strings[38], 0, ResourceLoader.getBannerIcon());
					return;
				}
			}
			// The organization field, filled from the LICHWID feature, binds the license to the
			// volume serial of the drive holding the machine-id path, unless it is empty or equals
			// strings[12].
			if (licenseInfo.getOrganization() != null
					&& !licenseInfo.getOrganization().equals("")
					&& (!(licenseInfo.getOrganization().equals(strings[12])))) {
				String country = installRecord.getRegion().substring(0, 2);
				String machineID = getVolumeSerial(Path.of(installRecord.getMachineId()));
				if ((machineID == null) || (!(licenseInfo.getOrganization().equals(machineID)))) {
					String message = strings[33];
					JOptionPane.showMessageDialog(frame,
							new StringBuilder(String.valueOf(message)).append(strings[8]).toString(),
							strings[27], JOptionPane.ERROR_MESSAGE, ResourceLoader.getBannerIcon());
					return;
				}
			}
			// The activation key, filled from the LICDNS feature, must match the current user
			// ignoring case; a null user is compared as an empty string.
			if (licenseInfo.getActivationKey() != null
					&& !licenseInfo.getActivationKey().equals("")
					&& !licenseInfo.getActivationKey().equals(strings[5])) {
				String authenticatedUser = appContext.getCurrentUser();
				if (authenticatedUser == null)
					authenticatedUser = "";
				if (!licenseInfo.getActivationKey().equalsIgnoreCase(authenticatedUser)) {
					String message = strings[29];
					JOptionPane.showMessageDialog(frame,
							new StringBuilder(String.valueOf(message)).append(strings[24]).toString(),
							strings[41], JOptionPane.ERROR_MESSAGE, ResourceLoader.getBannerIcon());
					return;
				}
			}
			// Verified licenses, marked when LICCODE matches one of two table entries, also need a
			// non-empty name from the password dialog; cancelling leaves the license invalid.
			if (licenseInfo.isVerified()) {
				String message = "";
				PasswordDialog pd = new PasswordDialog(frame);
				String name = pd.showDialog();
				if ((name == null) || (name.equals("")))
					return;
				this.licenseInfo.setUserName(name);
			}
		}
		setLicenseValid(true);
	}

	/**
	 * Only loads the license, with dialogs parented to null; no checks run, so licenseValid stays
	 * false.
	 */
	public LicenseChecker(File licenseFile) {
		this.expiryWarningDays = 10L;
		this.licenseValid = false;
		this.licenseInfo = loadLicense(null, licenseFile);
	}

	/**
	 * Example: 36 hours apart gives 1.5 days, rounded up to 2; an expiry 12 hours ago gives -0.5,
	 * which rounds to 0.
	 */
	public int daysBetween(Date d1, Date d2) {
		return (int) Math.ceil((d2.getTime() - d1.getTime()) / 86400000.0D);
	}

	private static File findLicenseFile(File dir) {
		List foundFiles = FileUtil.listFiles(dir, fileFilter, false);

		// Returns null when no file matches fileFilter, otherwise the first entry in the listing.
		return (foundFiles.isEmpty() ? null : (File) foundFiles.get(0));
	}

	public static LicenseManager loadLicense(Component owner, File licenseFile) {
		LicenseManager licMgr = null;
		License license = null;
		if (licenseFile != null) {
			try {
				// Kept as the status text when no license loads, so it is the value tested against
				// the two accepted statuses.
				String licenseLine = strings[43];

				String line = FileUtils.readFileToString(licenseFile);

				LicenseManager2 licManager2 = new LicenseManager2(line, product);

				license = licManager2.loadLicense();
				if (license != null) {
					licenseLine = license.getActivationStatus().toString();
				}
				if (!licenseLine.equals(ActivationStatus.ACTIVATION_COMPLETED.toString())
						&& !licenseLine.equals(ActivationStatus.ACTIVATION_NOT_REQUIRED.toString())) {
					JOptionPane.showMessageDialog(owner, strings[15] + licenseLine + strings[4], strings[32],
							JOptionPane.ERROR_MESSAGE);
					return null;
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(owner, strings[25], strings[10], JOptionPane.ERROR_MESSAGE);
				return null;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(owner, strings[28] + Log.describe(e), strings[22],
						JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		String pName = LicenseManager2.getFeatureValue(license, LicenseField.PROJECTID.name());

		String licCode = LicenseManager2.getFeatureValue(license, LicenseField.LICCODE.name());

		String licDNS = LicenseManager2.getFeatureValue(license, LicenseField.LICDNS.name());
		String licHWID = LicenseManager2.getFeatureValue(license, LicenseField.LICHWID.name());
		String supportEmail = LicenseManager2.getFeatureValue(license,
				LicenseField.KEYSTRING.name());
		String licString = license.getValidationStatus().toString();
		// A LicenseManager is only built when the license has license text; otherwise null is
		// returned after the features are applied.
		if (license.getLicenseText() != null) {
			licMgr = new LicenseManager(Product.MYSURVEYPROJECT, license, licenseFile);
			licMgr.setProductName(pName);
			licMgr.setVerified(
					(licCode.equalsIgnoreCase(strings[18])) || (licCode.equalsIgnoreCase(strings[6])));

			if (licHWID != null)
				licMgr.setOrganization(licHWID);
			if (licDNS != null)
				licMgr.setActivationKey(licDNS);
			licMgr.setSupportEmail(padKey(supportEmail));
		}
		LicenseManager2.applyAllFeatures(license, false);
		return licMgr;
	}

	public static String padKey(String key) {
		// Null passes through unchanged, and a key of 44 or more characters is returned as is.
		if (key == null) {
			return null;
		}
		while (key.length() < 44) {
			key = new StringBuilder().append(key).append("").toString();
		}
		return key;
	}

	@Nullable
	public static String getVolumeSerial(Path filePath) {
		boolean debugMode = LicenseHandler.isDebugMode();
		if (PathUtils.isEmpty(filePath))
			return null;
		try {
			// Reads the serial from the file store of the path's root, not from the file itself.
			FileStore store = Files.getFileStore(filePath.getRoot());
			if (store == null) {
				return null;
			}
			String volumeSerial = store.getAttribute(strings[11]).toString();
			if (volumeSerial == null) {
				return null;
			}
			// The attribute is parsed as a decimal int and turned into uppercase hex, so 305419896
			// becomes 12345678. A value that is not a number throws NumberFormatException, which
			// is not caught here.
			String serial = Integer.toHexString(Integer.parseInt(volumeSerial.trim())).toUpperCase();
			// In debug mode one padding step is applied before the length check
			if (debugMode) {
				serial = new StringBuilder().append("").append(serial).toString();
			}
			while (serial.length() < 8) {
				serial = new StringBuilder().append("").append(serial).toString();
			}
			return serial;
		} catch (IOException e) {
			// I/O failures are logged and give null, which the constructor treats as a serial
			// mismatch.
			Log.LOGGER.error(e);
		}
		return null;
	}

	// Decodes the string table from two encoded blocks
	static {
		// Every slot starts as an empty string, so entries that are never decoded are still
		// non-null.
		String[] decoded = new String[47];
		int count = 0;
		String data = "";
		int l = ""
				.length();
		char chunkLength = '!';
		int index = -1;
		int key = 24;
		boolean secondBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			index++;
			// Each chunk's length is the character just before it; the first chunk's length is the
			// starting value of chunkLength.
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 23;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 106;
				}
				// Each character is XORed with the block key combined with one of seven masks,
				// chosen by its position in the chunk modulo 7.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			// Decoded chunks fill the table in order across both blocks, so an index in strings is
			// the chunk's overall position.
			decoded[count++] = new String(chars).intern();
			if ((index = index + chunkLength) < l) {
				chunkLength = data.charAt(index);
				continue;
			}
			if (secondBlock)
				break;
			// After the first block, the loop restarts on the second block with its own starting
			// length and key, and it stops once that block is done.
			secondBlock = true;
			data = "";
			l = ""
					.length();
			chunkLength = 'N';
			index = -1;
			key = 105;
		}

		strings = decoded;

		product = Product.MYSURVEYPROJECT;

		// Built after strings is assigned, because its pattern comes from the table.
		fileFilter = new AppResources(strings[7]);
	}
}
