package unnamed;

public class MatchScore {
}
