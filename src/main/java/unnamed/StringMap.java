package unnamed;

public class StringMap {
}
