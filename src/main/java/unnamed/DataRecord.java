package unnamed;

public class DataRecord {
}
