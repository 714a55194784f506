package unnamed;

public class ItemListFrame {
}
