package unnamed;

import app.math.Matrix4;
import app.math.Matrix4Store;

/**
 * A page of a calibration section: the setting item it shows, the section it belongs to, and the
 * annotation that marks it in the views. A page can be copied from another one (a wrapper keeps
 * such a copy of its parent page to restore it later).
 */
public class Page implements Exportable {

	protected Item2 setting;
	protected BaseCalibration section;
	protected Annotation annotation;
	protected Document2 document;

	public Page() {
	}

	/** A copy of the other page. */
	public Page(Page other) {
		copyFrom(other);
	}

	/** Takes the setting, section and annotation of the other page. */
	public void copyFrom(Page other) {
		// The references are taken as they are, so both pages share the same setting, section,
		// annotation and document objects.
		setting = other.setting;
		section = other.section;
		annotation = other.annotation;
		document = other.document;
	}

	/** The document of the page's section, null outside any. */
	public Document2 getDocument() {
		return document;
	}

	/** The item whose values the page sets. */
	public Item2 getTarget() {
		return setting;
	}

	/** The item the page's setting is linked to, which follows its placement; null if none. */
	public Item2 getDelegate() {
		return setting != null ? setting.getLinked() : null;
	}

	/** The context that names the items of the setting's project. */
	public Context2 getParentContext() {
		return Context2.lookup(setting != null ? setting.getProject() : null, true);
	}

	public Object getValue(Key key) {
		return setting != null ? setting.getProperty(key.name()) : null;
	}

	/** Stores a keyed value in the page's setting; tells whether it changed. */
	public boolean applyValue(Key key, Object value, boolean recalc) {
		// The old value is read before the update, so listeners get the value from before the
		// change.
		Object old = getValue(key);
		// No event is fired when there is no setting or the setting reports no change.
		if (setting == null || !setting.updateValue(key, value, recalc))
			return false;
		fireValueChanged(key, old);
		return true;
	}

	/** Tells the document's listeners that a value of the page changed. */
	protected void fireValueChanged(Key key, Object old) {
		if (document != null)
			document.getEvents().fire(ChangeKind.ITEM_MODIFIED, this, true, key);
	}

	/** Sets the level (storey) of the page's setting. */
	protected boolean applyLevel(Object level) {
		return setting != null && setting.updateValue(LevelKeys.LEVEL, level, true);
	}

	public void setValue(String key, Object value, boolean recalc) {
		if (setting != null)
			setting.setValue(key, value, recalc);
	}

	/** Sets or clears a flag of the page's setting. */
	public void setFlag(String key, boolean on) {
		if (setting == null)
			return;
		if (on)
			setting.getProperties().add(key);
		else
			setting.getProperties().remove(key);
	}

	public boolean setNamedFlag(String name, boolean recalc) {
		return setting != null && setting.updateProperty(BindingFactory.Property.NAME, name, recalc);
	}

	/** Replaces the transform of the page's setting. */
	public void rejectStyle(Matrix4 m) {
		if (setting != null)
			setting.setMatrix(new Matrix4Store(m));
	}

	/**
	 * Maps the page's range onto a new one: scales the setting's transform by the new length over the old
	 * one and moves its start to the new minimum. A change under minPerc percent is left out unless global.
	 */
	public boolean rejectTransform(float newMin, float newLength, float minPerc, boolean global) {
		Matrix4Store m = setting != null ? setting.getTransform() : null;
		// A zero or negative new length is refused.
		if (m == null || newLength <= 0)
			return false;
		// The floor of 1e-9 keeps a zero scale from dividing by zero. Old length 10 and new 10.4
		// give 1.04, a 4% change.
		double scale = newLength / Math.max(m.getScale(), 1e-9);
		// The change is left out only when the start also stays within 1e-9 of the new minimum.
		if (!global && Math.abs(scale - 1) * 100 < minPerc && Math.abs(m.m03 - newMin) < 1e-9)
			return false;
		// The new length itself is set; the ratio only serves the threshold test.
		m.setScale(newLength);
		m.m03 = newMin;
		setting.setMatrix(m);
		return true;
	}

	/**
	 * Starts an edit of the page's placement: the setting's transform put after the given one. The store
	 * keeps the edit's switches for the one who ends it.
	 */
	public Matrix4 beginEdit(Matrix4Store base, ConfigStore state, boolean refresh, boolean target, boolean makeTop,
			boolean suspendFrame) {
		Matrix4 m = new Matrix4(base);
		Matrix4Store own = setting != null ? setting.getTransform() : null;
		if (own != null)
			m.mul(new Matrix4(own));
		// The switches are stored only when a store is given.
		if (state != null) {
			state.set("refresh", refresh);
			state.set("target", target);
			state.set("makeTop", makeTop);
			state.set("suspendFrame", suspendFrame);
		}
		return m;
	}

	public boolean isLocked() {
		// Only Boolean.TRUE locks the page; a missing value or any other value leaves it unlocked.
		return Boolean.TRUE.equals(getValue(BindingFactory.Property.LOCKED));
	}

	/** Whether the page may be edited: as its document allows. */
	public AccessMode getEffectiveState() {
		// A page without a document is always enabled.
		return document != null ? document.getEffectiveState() : AccessMode.ENABLED;
	}

	/** Whether the page still shows the same setting and section as the other one. */
	protected boolean checkResolved(Page other) {
		// Compared by identity: equal but distinct settings or sections do not count.
		return other.setting == setting && other.section == section;
	}

	/** Checks the page against its parent; a plain page has none and is resolved. */
	public boolean updateResolved() {
		return true;
	}

	/**
	 * A plain page keeps no resolved state; the argument comes back as given.
	 */
	public boolean setResolved(boolean resolved) {
		return resolved;
	}

	/** Whether the page's setting has no changes waiting. */
	public boolean isSatisfied() {
		// A page without a setting counts as satisfied.
		return setting == null || setting.isSettled();
	}

	/** Puts the page into effect; true when it has a setting to show. */
	public boolean activate() {
		return setting != null;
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
		// With a setting present, a null name throws NullPointerException.
		if (setting == null || name.equals(getCurrentName()))
			return false;
		setting.setName(name);
		return true;
	}

	public boolean hasSetting(String key) {
		return setting != null && setting.getProperty(key) != null;
	}
}
