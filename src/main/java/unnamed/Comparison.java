package unnamed;

/** A comparison of two values in a condition of a rule file, possibly negated. */
public class Comparison {

    public Filter left, right;
    public ComparisonOp operator;
    private final boolean negated;

    public Comparison(ComparisonOp operator, boolean negated) {
        this.operator = operator;
        this.negated = negated;
    }

    /**
     * The comparison with both values worked out for the object the rules are applied to, null if
     * the comparison lacks a value.
     */
    public static Comparison resolve(Comparison comparison, BindingFactory context) {
        // Null for a missing comparison or one lacking a side or the operator, so callers never
        // evaluate a half-built comparison.
        if (comparison == null || !comparison.isComplete())
            return null;
        // A new comparison is built rather than filling in the parsed one, so the same parsed rule
        // can be resolved again for another object.
        Comparison c = new Comparison(comparison.operator, comparison.negated);
        c.left = RuleParser.evaluateValue(comparison.left, context);
        c.right = RuleParser.evaluateValue(comparison.right, context);
        return c;
    }

    public boolean isComplete() {
        return left != null && right != null && operator != null;
    }

    /** Puts the right value on the left and the left one on the right. */
    public void swap() {
        Filter f = left;
        left = right;
        right = f;
    }

    public String getLeftText() {
        // String.valueOf gives "null" for a missing side, so logging an incomplete comparison
        // never throws.
        return String.valueOf(left);
    }

    public String getRightText() {
        return String.valueOf(right);
    }

    /** Logs what the comparison gave, for the rule at the line. */
    public void logResult(boolean result, int line) {
        Log.LOGGER.debug(line + ": " + this + " -> " + result);
    }

    @Override
    public String toString() {
        return (negated ? "not " : "") + getLeftText() + " " + (operator == null ? "?" : operator.getSymbol()) + " "
                + getRightText();
    }
}
