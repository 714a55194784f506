/*
 * Builds the editor items for a calibration's image and altitude settings. createItems adds
 * altitude fields, an image group and a coordinates group according to what the calibration
 * supports, then appends the superclass's items; the private helpers build the groups. The two
 * group flags are static AtomicBooleans shared by every instance. The title, edit and limited
 * variants only pass fixed access modes to the inherited builders.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;

public class ImageAltitudeProvider
		extends ItemProviderBase {
	@Override
	public List<ComponentSource> createItems(BindingFactory factory) {
		int debugLevel = LayoutSpec.getDebugLevel();
		// The factory must be a BaseCalibration; any other factory makes this cast throw
		// ClassCastException.
		BaseCalibration calibration = (BaseCalibration) factory;
		MigLayoutProvider lb = UiStyles.createDefaultSpec();
		List<ComponentSource> l = new ArrayList<>();
		if (calibration.supportsAltitude()) {
			l.add(new LabelledWidget(new LocalizedText(strings[0]),
					CalibrationKey.DEFAULT_ALTITUDE, factory, lb));
			// The property must hold a non-null Boolean, otherwise the cast or unboxing throws.
			// When it is true, a common-system altitude field follows the default one.
			if (((Boolean) factory
					.getProperty(CalibrationKey.IS_ALTITUDE_COMPLIANT_WITH_COMMON_SYSTEM)).booleanValue()) {
				l.add(new LabelledWidget(new LocalizedText(strings[7]),
						CalibrationKey.DEFAULT_ALTITUDE_COMMON, factory, lb));
			}
			l.add(new LabelledWidget(new LocalizedText(strings[16]),
					CalibrationKey.CURRENT_ALTITUDE, factory, lb));
			l.add(createImageItems(calibration));
			// With a nonzero debug level the coordinates group is left out, and only the
			// superclass items follow.
			if (debugLevel != 0) {
				l.addAll(super.createItems(factory));
				return l;
			}
		}
		if (calibration.supportsCoordinates()) {
			l.add(createCoordinatesItem(calibration));
		}
		// Superclass items always come last in the returned list.
		l.addAll(super.createItems(factory));
		return l;
	}
	
	private GroupItem2 createImageItems(BaseCalibration calibration) {
		ValueFormatter formatter = new ValueFormatter(this, "", calibration);
		MigLayoutProvider lb = UiStyles.createDefaultSpec();
		List<ComponentSource> l = new ArrayList<>();
		l.add(Model.createItem(new LocalizedText(strings[13]), CalibrationKey.IMAGE_PATH,
				Action2.FOLLOW_LINK, calibration, formatter));
		l.add(createMotorCoordItem(1, CalibrationKey.MOTOR_COORD_ONE, CalibrationKey.PIXEL_COORD_ONE,
				calibration));
		l.add(createMotorCoordItem(2, CalibrationKey.MOTOR_COORD_TWO, CalibrationKey.PIXEL_COORD_TWO,
				calibration));
		// The apply and restore buttons appear only when the application context reports images as
		// enabled. If resolve gives no answer it falls back to false, so the buttons stay hidden.
		if (AppContext3.resolve(context -> context.isImageEnabled(), Boolean.valueOf(false))
				.booleanValue()) {
			ButtonFactory buttonDescriptor = new ButtonFactory(
					new LocalizedText(strings[2]), new LocalizedText(strings[15]),
					null, 16, AccessMode.ENABLED, null,
					JButton.class);
			l.add(new ButtonWidget(LocalizedText.EMPTY, CalibrationKey.APPLY, calibration,
					buttonDescriptor, lb));
			ButtonFactory restoreDescriptor = new ButtonFactory(
					new LocalizedText(strings[14]), new LocalizedText(strings[3]),
					null, 16, AccessMode.ENABLED, null,
					JButton.class);
			l.add(new ButtonWidget(LocalizedText.EMPTY, CalibrationKey.RESTORE, calibration,
					restoreDescriptor, lb));
		}
		// applyDone is static, so every image group built here shares one flag.
		return new GroupItem2(new LocalizedText(strings[12]), l).setFlag(applyDone);
	}
	
	private GroupItem2 createCoordinatesItem(BaseCalibration calibration) {
		Settings survey = calibration.getContext();
		List<ComponentSource> l = new SurveyPropertyProvider().buildProperties(survey);
		// restoreDone is likewise static and shared by every coordinates group.
		return new GroupItem2(new LocalizedText(strings[11]), l).setFlag(
				restoreDone);
	}
	
	public static void logError(BaseCalibration calibration, Boolean imageAltitudeTypeApplied,
			Boolean imageMotorTypeApplied, Boolean imageMotorCoordApplied,
			Boolean imagePixelCoordApplied, Boolean altitudeApplied) {
		// None of the arguments are used; the same fixed message is logged whatever their values.
		Log.LOGGER.error(strings[9]);
	}
	
	private ComponentSource createMotorCoordItem(
			int num, CalibrationKey mcKey, CalibrationKey pcKey, BindingFactory factory) {
		// Each motor/pixel pair gets its own two-column layout. num (1 or 2 from createImageItems)
		// is passed as the format argument of the group label and of both field labels.
		MigLayoutProvider gridBag = new MigLayoutProvider(strings[4], strings[1],
				strings[8]);
		gridBag.setPrefix("");
		return new GroupItem2(new LocalizedText(strings[6], Integer.valueOf(num)),
				2, gridBag,
				new LabelledWidget(new LocalizedText(strings[5], Integer.valueOf(num)), mcKey,
						factory),
				new LabelledWidget(new LocalizedText(strings[10], Integer.valueOf(num)),
						pcKey, factory));
	}
	
	@Override
	public ComponentSource createTitleItem(BindingFactory factory) {
		// Passes three fixed access modes, with only the second HIDDEN.
		return titleItemFor(factory, AccessMode.READ_ONLY,
				AccessMode.HIDDEN, AccessMode.READ_ONLY);
	}
	
	@Override
	public List<ComponentSource> createEditItems(BindingFactory factory) {
		// Eight access modes are passed, all HIDDEN except the last, which is ENABLED.
		return itemsFor(factory, AccessMode.HIDDEN,
				AccessMode.HIDDEN, AccessMode.HIDDEN, AccessMode.HIDDEN,
				AccessMode.HIDDEN, AccessMode.HIDDEN,
				AccessMode.HIDDEN, AccessMode.ENABLED);
	}
	
	@Override
	public List<ComponentSource> createLimitedItems(BindingFactory factory) {
		return itemsFor(factory, AccessMode.HIDDEN,
				AccessMode.HIDDEN, AccessMode.HIDDEN, AccessMode.HIDDEN);
	}
	
	static ResourceLoader registry = new ResourceLoader();
	/**
	 * Static, so the flag is shared across all instances for the life of the class.
	 */
	private static AtomicBoolean applyDone = new AtomicBoolean(false);
	private static AtomicBoolean restoreDone = new AtomicBoolean(false);
	
	private static final String[] strings;
	
	static {
		// Fills the lookup table used by the labels and the log message once, when the class
		// loads. Arrays.fill makes every slot a non-null string before any entry is set.
		String[] decoded = new String[17];
		int[] mix = { 98, 52, 81, 52, 94, 126, 51 };
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '%';
		int pos = -1;
		int key = 54;
		boolean secondPart = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mix[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '6';
			pos = -1;
			key = 78;
			secondPart = true;
		}
		strings = decoded;
	}
}
