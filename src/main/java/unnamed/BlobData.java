package unnamed;

public class BlobData {
}
