package unnamed;

/** The comparisons a condition of a rule file can make, with the word or symbol written for each. */
public enum ComparisonOp {
    UNDEFINED(""),
    EQUALS("=="),
    IN("in"),
    CONTAINS("contains"),
    NOT("not");

    private final String symbol;

    ComparisonOp(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    /** The comparison the word (symbol or name, any case) stands for, {@link #UNDEFINED} for any other word. */
    public static ComparisonOp parse(String word) {
        if (word != null)
            for (ComparisonOp op : values())
                if (op != UNDEFINED && (op.symbol.equalsIgnoreCase(word) || op.name().equalsIgnoreCase(word)))
                    return op;
        return UNDEFINED;
    }
}
