package unnamed;

/** The kind of data an image channel holds. */
public enum ChannelType {
    COLOR,
    GRAY,
    DEPTH
}
