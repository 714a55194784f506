package unnamed;

public class AudioDevice {
    private String name = "";
    private StatusPanel statusPanel;

    /** The status line of the view. */
    public StatusPanel getStatusPanel() {
        if (statusPanel == null)
            statusPanel = new StatusPanel();
        return statusPanel;
    }

    /** The name the view is shown under. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The local area mode stored under the given name. */
    public static LocalAreaMode parse(String name) {
        return LocalAreaMode.parse(name);
    }
}
