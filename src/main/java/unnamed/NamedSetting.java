package unnamed;

import unnamed.BindingFactory.Property;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.math.Matrix4;
import app.math.Matrix4Store;

/**
 * Page that wraps a plan item and tracks whether it is resolved against
 * its parent page.
 */
public class NamedSetting extends Page {
	
	/**
	 * Resolution state of the setting configuration.
	 * @see #updateResolved()
	 */
	protected boolean resolved=false;
	@Nullable
	protected Page parent;
	
	/**
	 * @param cm Containing section
	 * @param setting Actual setting, must be a plan item
	 * @see #NamedSetting(Page)
	 */
	public NamedSetting( @Nullable BaseCalibration cm, @NotNull Item2 setting ) {
		super();
		if(!(setting instanceof PlanItem)) {
			throw new IllegalArgumentException(strings[3]);
		}
		this.setting = setting;
		this.setting.setWrapper(this);	// point to this wrapper
		parent = null;
		section = cm;
		if(section!=null)
		document=section.getDocument();
		annotation= new Annotation(AppContext.current(),document,setting);
	}
	/**
	 * @param co Parent page, copied into this one
	 * @see #NamedSetting(BaseCalibration, Item2)
	 */
	public NamedSetting( @NotNull Page co ) {
		super();
		copyFrom(co);
        if( !(setting instanceof PlanItem) ) {
            throw new IllegalArgumentException(strings[0]);
        }
		setting.setWrapper(this);	// point to this wrapper
		parent = co;
	}
	
	/**
	 * Renames this setting through its parent context.
	 * @param n Replacement name
	 * @param preset Passed on to the context
	 * @return True if renamed successfully.
	 */
	@Override
	public boolean trySetName(String n, boolean preset) {
		String on = getCurrentName();	// store
		if(n.equals(on)) {
			return false;
		}
		Context2 re = getParentContext();
		if(!re.rename(this,n,preset)) {
			Log.LOGGER.error(strings[1]+n);
		} else {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean setNamedFlag(String name, boolean s) {
		return setting.updateProperty(Property.NAME,name,s);
	}
		
	/**
	 * Applies a keyed value to the wrapped item, or to this page for level keys.
	 * @param key Affected key
	 * @param obj New value
	 * @param recalc Passed on to the receiver
	 * @return True if anything changed.
	 */
	@Override
	public boolean applyValue(@NotNull Key key, Object obj, boolean recalc) {
		boolean changed = false;
		StringType types = key.find(StringType.class);
		AxisKey nmk = key.find(AxisKey.class);
		LevelKeys k = key.find(LevelKeys.class);
		if(types!=null) {
			return setting.updateValue(key,obj,recalc);
		} else if(nmk!=null) {
			changed |= setting.updateValue(nmk,obj,recalc);
			if(getDelegate()!=null) {
				changed |= getDelegate().updateValue(key,obj,recalc);
			}
			return changed;
		} else if(k==null) {
			return super.applyValue(key, obj, recalc);
		}
		
		Object vp = getValue( key );
		switch(k) {
		case LEVEL:
			changed = applyLevel(obj);
			break;
		default:
			Log.LOGGER.error(strings[5]+getClass().getSimpleName()+strings[4]+key);
		}
		if(changed) {
			fireValueChanged( key,vp );
			return true;
		}
		return false;
	}
	
	@Override
	public boolean hasSetting(String key) {
		return setting.containsSetting(key);
	}
	
	@Override
	public void setValue(String key, Object obj, boolean recalc) {
		getTarget().setValue(key,obj,recalc);
	}
	
	@Override
	public void setFlag(String key, boolean b) {
		if(b)
			getTarget().getProperties().add(key);
		else
			getTarget().getProperties().remove(key);
	}
	
	@Override
	public void rejectStyle(Matrix4 mg) {
		throw new UnsupportedFeatureException();
	}
	
	@Override
	public boolean rejectTransform(float newMin, float newLength, float minPerc, boolean global) {
		throw new UnsupportedFeatureException();
	}
	@Override
	public Matrix4 beginEdit(Matrix4Store mp, ConfigStore ua, boolean refresh,
			boolean target, boolean makeTop, boolean suspendFrame) {
		throw new UnsupportedFeatureException();
	}
	
	@Override
	public boolean isLocked() {
		throw new UnsupportedFeatureException();
	}
	
	@Override
	public AccessMode getEffectiveState() {
		return CollectionUtils.merge(getDocument().getEffectiveState(),AccessMode.ENABLED);
	}

	/**
	 * Check our parent node for resolution.
	 * @return True if resolved.
	 */
	@Override
	public boolean updateResolved() {
		resolved = parent==null?true:checkResolved(parent);
		return resolved;
	}
	
	/**
	 * Change the "resolved" state of this Page's configuration.
	 * @see #updateResolved()
	 * @param resolved New resolved state
	 */
	@Override
	public boolean setResolved(boolean resolved) {
		this.resolved = resolved;
		return this.resolved;
	}
	
	/**
	 * @return True if resolved or the wrapped item is settled.
	 */
	@Override
	public boolean isSatisfied() {
		return resolved? true : setting.isSettled();
	}
	
	/**
	 * Activate the plan of this Page, creating the parent page if needed.
	 * @return Always true.
	 */
	@Override
	public boolean activate() {
		if(parent==null) {
			parent = new Page(this);
		} else {
			parent.copyFrom(this);
		}
		((PlanItem)setting).activatePlan();
		setResolved( false );
		return true;
	}
	
	/**
	 * Deactivate the plan of this Page, restoring it from the parent page.
	 * @return Always true.
	 */
	public boolean deactivate() {
		if(parent==null) {
			Log.LOGGER.error(strings[2]+getTitle());
		} else {
			copyFrom(parent);
			setResolved( false );
		}
		((PlanItem)setting).deactivatePlan();
		return true;
	}
	
	private static final String[] strings;
	// Decodes the string table.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 47;
		int position = -1;
		int key = 58;
		boolean lastBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 20;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 101;
					break;
				case 3:
					mask = 125;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 93;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 10;
			position = -1;
			key = 74;
			lastBlock = true;
		}
		strings = decoded;
	}
	
}
