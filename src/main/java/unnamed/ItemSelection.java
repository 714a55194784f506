package unnamed;

public class ItemSelection {
}
