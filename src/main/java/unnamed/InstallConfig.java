package unnamed;

public class InstallConfig {
}
