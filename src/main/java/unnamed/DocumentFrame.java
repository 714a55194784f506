package unnamed;

public class DocumentFrame {
}
