package app.fisheye;

import java.util.Set;

/** The result of a consensus over matches: the ids of the matches that agree and how far they deviate. */
public class MatchScore {
  /** How far the agreeing matches deviate from each other. */
  public final double deviation;
  /** The ids of the agreeing matches. */
  public final Set<Integer> members;

  public MatchScore(double deviation, Set<Integer> members) {
    // When no consensus was found the deviation is infinite and the set empty.
    this.deviation = deviation;
    this.members = members;
  }
}
