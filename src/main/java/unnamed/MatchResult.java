package unnamed;

public class MatchResult {
}
