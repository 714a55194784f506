package unnamed;

public class StringData {
}
