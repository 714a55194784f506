package unnamed;

import java.io.StreamTokenizer;
import java.util.List;

/**
 * The kinds of block a rule file can open, with the keyword or character that opens each one, the one that
 * closes it and the words that may continue it (a continuation followed by the block's own keyword, such as
 * {@code end if}, also closes it).
 */
public enum TokenType {
    UNDEFINED("", ""),
    CONDITION("if", "endif", "else", "end"),
    LOOP("for", "endfor", "end"),
    INSTANTIATE("new", ""),
    PARENTHESIS("(", ")"),
    ARRAY("[", "]");

    /** Stands for "no character": a tokenizer never reports it once it has read something. */
    private static final int NO_TOKEN = -4; // StreamTokenizer.TT_NOTHING, which is private

    private final String keyword;
    private final String endKeyword;
    private final List<String> continuations;

    TokenType(String keyword, String endKeyword, String... continuations) {
        this.keyword = keyword;
        this.endKeyword = endKeyword;
        // List.of rejects null words and gives a list that cannot be changed.
        this.continuations = List.of(continuations);
    }

    public String getKeyword() {
        return keyword;
    }

    public String getEndKeyword() {
        return endKeyword;
    }

    /** The character that opens the block, for one-character keywords; the word token otherwise. */
    public int getToken() {
        // UNDEFINED's empty keyword gives NO_TOKEN; multi-character words like "if" give TT_WORD.
        return keyword.length() == 1 ? keyword.charAt(0) : keyword.isEmpty() ? NO_TOKEN : StreamTokenizer.TT_WORD;
    }

    /** The character that closes the block, for one-character end keywords. */
    public int getEndToken() {
        // Word end keywords like "endif" and the empty one give NO_TOKEN, so they must be matched
        // as words.
        return endKeyword.length() == 1 ? endKeyword.charAt(0) : NO_TOKEN;
    }

    public List<String> getContinuations() {
        return continuations;
    }

    /** Whether opening and closing the block goes unlogged: the brackets, which come in great numbers. */
    public boolean isQuiet() {
        return this == PARENTHESIS || this == ARRAY;
    }
}
