package unnamed;

/**
 * A page of a calibration section: the setting item it shows, the section it belongs to, and the
 * annotation that marks it in the views. A page can be copied from another one (a wrapper keeps
 * such a copy of its parent page to restore it later).
 */
public class Page implements Exportable {

	protected Item2 setting;
	protected BaseCalibration section;
	protected Annotation annotation;

	public Page() {
	}

	/** A copy of the other page. */
	public Page(Page other) {
		copyFrom(other);
	}

	/** Takes the setting, section and annotation of the other page. */
	public void copyFrom(Page other) {
		setting = other.setting;
		section = other.section;
		annotation = other.annotation;
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	/** The calibration section the page belongs to. */
	public BaseCalibration getCalibration() {
		return section;
	}

	public String getTitle() {
		return setting != null ? setting.getTitle() : "";
	}

	public String getCurrentName() {
		return setting != null ? setting.getName() : "";
	}

	/** Renames the page's setting; false if the name is already the current one or there is no setting. */
	public boolean trySetName(String name, boolean preset) {
		if (setting == null || name.equals(getCurrentName()))
			return false;
		setting.setName(name);
		return true;
	}

	public boolean hasSetting(String key) {
		return setting != null && setting.getProperty(key) != null;
	}
}
