package unnamed;

/** The kind of a notification entry: a message with an action button, or a progress bar. */
public enum NotificationType {
	MESSAGEWITHACTION,
	PROGRESSBAR
}
