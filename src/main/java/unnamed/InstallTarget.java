package unnamed;

public class InstallTarget {
}
