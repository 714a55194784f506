package unnamed;

import java.util.Objects;

/**
 * The provider a group of content was had from (its id) and the properties it came with; files
 * recorded for the group keep them, so that they can be had again from the same provider.
 */
public class ProviderSettings {

	private final String providerId;
	private final ObjectProperties properties;

	public ProviderSettings(String providerId, ObjectProperties properties) {
		// A null id becomes empty, so getProviderId never returns null; hasProvider tells the two
		// apart.
		this.providerId = Objects.toString(providerId, "");
		// The given properties are kept as they are, so later changes by the caller show here.
		this.properties = properties == null ? new ObjectProperties() : properties;
	}

	public String getProviderId() {
		return providerId;
	}

	/** Whether a provider is named. */
	public boolean hasProvider() {
		return !providerId.isEmpty();
	}

	public ObjectProperties getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		// The id alone when there are no properties, else the id, a space and the serialized
		// properties.
		return providerId + (properties.size() == 0 ? "" : " " + properties.serialize());
	}
}
