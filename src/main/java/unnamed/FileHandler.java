package unnamed;

public class FileHandler {
}
