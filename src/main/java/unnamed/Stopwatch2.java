package unnamed;

import org.jetbrains.annotations.Nullable;

/**
 * A parser context that times the work: it keeps the current text and progress, writes the
 * texts to the log when verbose, and logs the time taken when the work finishes. Nobody
 * cancels the work through it.
 */
public class Stopwatch2 extends Stopwatch implements EntryListener {

  private final boolean verbose;
  private final String prefix;
  private String text = "";
  private float progress;

  public Stopwatch2() {
    this(false);
  }

  public Stopwatch2(boolean verbose) {
    this(verbose, null, null);
  }

  /** A context for the work with the given title, about the given subject (both may be null). */
  public Stopwatch2(boolean verbose, @Nullable String title, @Nullable String subject) {
    this.verbose = verbose;
    String head = (title == null ? "" : title) + (subject == null ? "" : " " + subject);
    // The prefix is "title subject: ", or empty when both are blank; title "Load" and subject null
    // give "Load: ".
    this.prefix = head.trim().isEmpty() ? "" : head.trim() + ": ";
  }

  @Override
  public void setText(String text) {
    // Null is kept as "", so getText never returns null.
    this.text = text == null ? "" : text;
    if (verbose) {
      Log.LOGGER.info(prefix + this.text);
    }
  }

  public String getText() {
    return text;
  }

  @Override
  public boolean setProgress(Float progress) {
    // A null progress keeps the previous value; true is always returned, so the work never stops
    // here.
    if (progress != null) {
      this.progress = progress;
    }
    return true;
  }

  public float getProgress() {
    return progress;
  }

  @Override
  public void finish() {
    // Progress reads 100 once the work is finished.
    setProgress(100f);
    if (verbose) {
      // The elapsed time is logged with the last text, only when verbose.
      checkpoint(prefix + text);
    }
  }
}
