package unnamed;

public class DataSource {
}
