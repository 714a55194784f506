package unnamed;

/** An error in a rule file, with the line it was found on. */
public class ErrorCodeException extends Exception {

    private final int line;

    public ErrorCodeException(String message, int line) {
        super(message);
        this.line = line;
    }

    public int getLine() {
        return line;
    }

    @Override
    public String getMessage() {
        // A negative line means none is known, and the message then gets no "line: " prefix.
        return line >= 0 ? line + ": " + super.getMessage() : super.getMessage();
    }
}
