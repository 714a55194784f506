package unnamed;

public class LinkView {
}
