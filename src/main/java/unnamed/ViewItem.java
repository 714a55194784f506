package unnamed;

public class ViewItem {
}
