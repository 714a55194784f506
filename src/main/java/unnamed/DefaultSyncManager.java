package unnamed;

public class DefaultSyncManager {
}
