package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Where the rule parser stands in a file: the file, the tree of rules read so far with the rule
 * new ones go under, the blocks it is inside of, and the errors it met.
 */
public class ParseState {

    private final File file;
    private final Deque<Frame> frames = new ArrayDeque<>();
    private final List<Exception> errors = new ArrayList<>();
    private RuleNode root = new ConditionRule();
    private RuleNode scope = root;

    public ParseState(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /** Starts again with an empty tree of rules and no blocks or errors. */
    public void reset() {
        // A new root replaces the old one and the scope is pointed at it. If the scope still
        // pointed into the old tree, isFinished could never become true again.
        root = new ConditionRule();
        scope = root;
        frames.clear();
        errors.clear();
    }

    /** The rule new rules go under. */
    public RuleNode getScope() {
        return scope;
    }

    /** Makes the rule the one new rules go under; false for none. */
    public boolean setScope(RuleNode node) {
        if (node == null)
            return false;
        scope = node;
        return true;
    }

    /** The outermost rule, holding all others. */
    public RuleNode getParentScope() {
        return root;
    }

    /** Whether every block opened was closed and the parser is back at the outermost rule. */
    public boolean isFinished() {
        // The scope is compared by identity, so it must be the very root object, not an equal one.
        return frames.isEmpty() && scope == root;
    }

    public Deque<Frame> getFrames() {
        return frames;
    }

    public void addError(Exception e) {
        errors.add(e);
        // The file name is put in front only when a file was given.
        Log.LOGGER.error((file != null ? file + ": " : "") + e.getMessage());
    }

    public boolean hasError() {
        return !errors.isEmpty();
    }

    public Exception getLastError() {
        // Errors are kept in the order they were added. This is null when none was added.
        return errors.isEmpty() ? null : errors.get(errors.size() - 1);
    }

    /** Whether the file was read without errors and with every block closed. */
    public boolean isValid() {
        // Unlike isFinished, this does not require the scope to be back at the root, only that no
        // frame is left open and no error was added.
        return !hasError() && frames.isEmpty();
    }
}
