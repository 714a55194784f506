package unnamed;

public class VersionData {
}
