package unnamed;

public class LicenceManager {
}
