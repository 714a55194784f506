package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PropertyEntry implements Element3 {

	public static final String TYPE_KEY;
	public static final String VALUE_KEY;

	protected final String key;
	protected Model valueType = Model.STRING;
	private ContextKey primaryDescriptor;
	private ContextKey secondaryDescriptor;

	protected Visibility visibility = Visibility.HIDE;
	protected Visibility editVisibility = Visibility.HIDE;
	
	protected AccessMode access = AccessMode.READ_ONLY;

	private static final String[] messages;

	static {
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0004';
		int position = -1;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		outer:
		while (true) {
			int key = 69;
			String segment = data.substring(++position, position + segmentLength);
			int stage = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				int index = 0;
				// every character is XORed with the key and a rotating seven-value table
				do {
					int salt;
					switch (index % 7) {
						case 0:
							salt = 98;
							break;
						case 1:
							salt = 97;
							break;
						case 2:
							salt = 24;
							break;
						case 3:
							salt = 109;
							break;
						case 4:
							salt = 124;
							break;
						case 5:
							salt = 42;
							break;
						default:
							salt = 8;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ salt));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				position += segmentLength;
				if (stage == 0) {
					if (position >= dataLength) {
						break outer;
					}
					segmentLength = data.charAt(position);
				} else {
					if (position < dataLength) {
						segmentLength = data.charAt(position);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					segmentLength = '\t';
					position = -1;
				}
				key = 26;
				segment = data.substring(++position, position + segmentLength);
				stage = 0;
			}
		}
		messages = decoded;
		TYPE_KEY = messages[1];
		VALUE_KEY = messages[14];
		registry = null;
	}

	public String getKey() {
		return key;
	}

	/** Whether this entry stands under that key. */
	public boolean hasName(String p_key) {
		return key.equals(p_key);
	}

	@Override
	public String name() {
		return key;
	}

	@Override
	public Model getValueType() {
		return valueType;
	}

	public ContextKey getPrimaryDescriptor() {
		return primaryDescriptor;
	}

	@Override
	public LocalizedText getDescriptor() {
		return getPrimaryDescriptor();
	}

	public ContextKey getSecondaryDescriptor() {
		return secondaryDescriptor;
	}

	public Visibility getVisibility() {
		return visibility;
	}

	public Visibility getEditVisibility() {
		return editVisibility;
	}

	@Override
	public AccessMode getAccess(Context3 p_ctx) {
		if (p_ctx instanceof BaseProperty) {
			if (((BaseProperty) p_ctx).isReadOnly()) {
				return AccessMode.READ_ONLY;
			}
		}
		return access;
	}

	
	/// Global Registry
	
	
	protected static List<PropertyEntry> registry;

	public static @NotNull List<PropertyEntry> getRegistry() {
		return hasRegistry() ? registry : new ArrayList<>(0);
	}

	public static void setRegistry(List<PropertyEntry> registry) {
		PropertyEntry.registry = registry;
	}

	public static boolean hasRegistry() {
		return registry != null;
	}

	public static @Nullable PropertyEntry find(String p_key) {
		 if(!hasRegistry()) return null;
		 for(PropertyEntry iProp : getRegistry()) {
			 if(iProp.hasName(p_key)) {
				 return iProp;
			 }
		 }
		return null; 
	}

	public PropertyEntry(@NotNull String p_key) {
		key = Objects.requireNonNull(p_key);
	}

	public Object readValue(Context3 p_ctx) {
		if (p_ctx instanceof BaseProperty) {
			BaseProperty ctx = (BaseProperty) p_ctx;
			Object value = ctx.getProperty(getKey());
			return (value instanceof String) ? (String) value : "";
		}
		Log.LOGGER.warn(messages[16], p_ctx.getClass().getSimpleName(), getKey());
		return null;
	}

	@Override
	public boolean writeValue(Context3 p_ctx, Object p_value, boolean p_rebuild) {
		if (p_ctx instanceof BaseProperty) {
			BaseProperty ctx = (BaseProperty) p_ctx;
			if (p_value instanceof String) {
				ctx.setProperty(getKey(), p_value, p_rebuild);
			}
			return true;
		}
		Log.LOGGER.error((messages[10] + getKey() + messages[6] + p_ctx.getClass().getSimpleName()));
		return false;
	}

	@Override
	public AccessMode getAccessMode(Context3 p_ctx) {
		return getAccess(p_ctx);
	}
	
	@Override
	public Object getValue(Context3 p_ctx) {
		return readValue(p_ctx);
	}
	
	
	public void setSecondaryDescriptor(String p_text) {
		this.secondaryDescriptor = new ContextKey(p_text);
	}

	public void setPrimaryDescriptor(String p_text) {
		this.primaryDescriptor = new ContextKey(p_text);
	}

	protected boolean applyAccess(String p_text) {
		try {
			access = AccessMode.valueOf(p_text);
			return true;
		} catch (IllegalArgumentException e) {
			Log.LOGGER.error(p_text + messages[11]);
		}
		return false;
	}

	protected boolean applyValueType(String p_text) {
		Model newValue = CollectionUtils.valueOfEnum(Model.class, p_text);
		if(newValue == null) {
			Log.LOGGER.error(p_text + messages[12]);
			return false;
		}
		valueType = newValue;
		return true;
	}
	
	protected boolean applyVisibility(String p_text) {
		try {
			visibility = Visibility.valueOf(p_text);
			return true;
		} catch (IllegalArgumentException e) {
			Log.LOGGER.error(p_text + messages[9]);
		}
		return false;
	}

	protected boolean applyEditVisibility(String p_text) {
		try {
			editVisibility = Visibility.valueOf(p_text);
			return true;
		} catch (IllegalArgumentException e) {
			Log.LOGGER.error(p_text + messages[4]);
		}
		return false;
	}

	public static String readName(BaseProperty p_model) {
		return readString(p_model, messages[0]);
	}

	public static String readString(BaseProperty p_model, String p_key) {
		Object result = p_model.getProperty(p_key);
		return (result instanceof String) ? (String) result : null;
	}

	@Override
	public String toString() {
		StringBuilder summary = new StringBuilder();
		summary.append(messages[3] + getKey());
		summary.append(messages[7] + getValueType());
		summary.append(messages[13] + getPrimaryDescriptor());
		summary.append(messages[15] + getSecondaryDescriptor());
		summary.append(messages[5] + getVisibility().name());
		summary.append(messages[8] + getEditVisibility().name());
		summary.append(messages[2] + getAccess(null).name());
		return summary.toString();
	}

	public static boolean matches(PropertyNode p_model, ComponentType p_type) {
		return p_type.accepts(readName(p_model));
	}
	
	public static boolean matchesAny(PropertyNode p_model, List<ComponentType> p_types) {
		 if(CollectionUtils.isEmpty(p_types)) return true;
		for(ComponentType iType : p_types) {
			if(iType.accepts(readName(p_model))) {
				return true;
			}
		}
		return false;
	}
}
