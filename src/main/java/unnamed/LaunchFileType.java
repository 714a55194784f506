package unnamed;

/** The kinds of file an installation can be started from. */
public enum LaunchFileType {
    /** A plain launch file. */
    LAUNCHFILE("launch"),
    /** A launch file whose content is encrypted. */
    SECUREDLAUNCHFILE("launch.sec");

    private final String name;

    LaunchFileType(String name) {
        // This field hides Enum.name(): getName gives the file name, name() the constant.
        this.name = name;
    }

    /** File name of the launch file. */
    public String getName() {
        return name;
    }
}
