package unnamed;

/** Kinds of the messages a context sends to its listeners (see {@link AppContext3#send(MsgType, ConfigStore)}). */
public enum MsgType {
	/** A group was exported to a file to be shared; the message holds the group and the file. */
	GROUP_SHARED
}
