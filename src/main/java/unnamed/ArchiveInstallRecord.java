package unnamed;

public class ArchiveInstallRecord {
}
