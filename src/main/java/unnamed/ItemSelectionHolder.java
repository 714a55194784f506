package unnamed;

public class ItemSelectionHolder {
}
