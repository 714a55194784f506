package unnamed;

/** A block the rule parser is inside of: its kind and the line it was opened on. */
public class Frame {

    private final TokenType type;
    private final int line;

    public Frame(TokenType type, int line) {
        this.type = type;
        this.line = line;
    }

    public TokenType getType() {
        return type;
    }

    public int getLine() {
        return line;
    }

    @Override
    public String toString() {
        return type + "@" + line;
    }
}
