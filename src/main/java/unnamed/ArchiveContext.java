package unnamed;

public class ArchiveContext {
}
