package unnamed;

public class InstallSource {
}
