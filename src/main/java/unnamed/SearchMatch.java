package unnamed;

public class SearchMatch {
}
