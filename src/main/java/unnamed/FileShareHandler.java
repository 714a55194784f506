package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the sharing of followed files when the folder watcher works in a validation mode:
 * files made here are sent for validation, and validations or refusals are reported back.
 */
public class FileShareHandler {

    @NotNull private final DirectoryWatcher watcher;
    @NotNull private final AppContext context;
    @Nullable private final Environment env;
    @Nullable private final AppContext3 listener;

    public FileShareHandler(@NotNull DirectoryWatcher watcher, @NotNull AppContext context,
            @Nullable Environment env, @Nullable AppContext3 listener) {
        this.watcher = watcher;
        this.context = context;
        this.env = env;
        this.listener = listener;
    }

    /** Whether a validation is asked before a change is taken in. */
    public boolean isValidationMode() {
        ValidationMode policy = watcher.getPolicy();
        // Only these two policies ask for validation.
        return policy == ValidationMode.VALIDATION || policy == ValidationMode.MANDATORYVALIDATION;
    }

    /** Whether the file was made by the user of this session (no other origin recorded). */
    public boolean isLocal(@NotNull FileItem item) {
        String origin = item.getOrigin();
        // An empty or missing origin, or the session user's own name, counts as local.
        return origin == null || origin.isEmpty() || origin.equals(context.getUserName());
    }

    /** Whether a request about the file can be sent now: there is somewhere to send it and the file is known. */
    public boolean canBeSent(@Nullable FileItem item) {
        // The item itself is not checked further; only the listener must exist and be writable.
        return item != null && listener != null && listener.isWritable();
    }

    /** Sends the file for validation; it waits until it is validated or refused. */
    public void askForValidation(@NotNull FileItem item) {
        // The state is set, and the owner marked modified, before the request goes out. It is not
        // undone if nothing is sent.
        item.setPendingState(PendingState.PENDING, true);
        // Left open: the request is completed only by a later validation or refusal.
        send(RequestType.MODIFICATION, item, false);
    }

    /** Refuses the change of the file and reports it. */
    public void refuse(@NotNull FileItem item) {
        item.setPendingState(PendingState.REFUSED, true);
        // The maker of the file finalizes the refusal; for a file from elsewhere the refusal is
        // sent on.
        send(isLocal(item) ? RequestType.FINALIZE_REFUSAL : RequestType.REFUSAL_IS_SENT, item, true);
    }

    /** Takes the change of the file in and reports it. */
    public void validate(@NotNull FileItem item) {
        item.setPendingState(PendingState.VALIDATED, true);
        send(RequestType.FINALIZE_VALIDATION, item, true);
    }

    /** Shares a file for the first time. */
    public void share(@NotNull FileItem item) {
        // In validation mode the creation request stays open and the item waits; otherwise it
        // completes at once.
        send(RequestType.CREATION, item, !isValidationMode());
        if (isValidationMode()) {
            item.setPendingState(PendingState.PENDING, true);
        }
    }

    /** Shares the new state (description, contents) of a file shared before. */
    public void updateShare(@NotNull FileItem item) {
        // Completed at once only when the item waits for nothing. While it waits, the request
        // stays open.
        send(RequestType.MODIFICATION, item, item.getPendingState() == null);
    }

    /** The validation state of the file, seen from here: NONE when it waits for nothing. */
    public ChangeSource getStatus(@NotNull FileItem item) {
        PendingState state = item.getPendingState();
        if (state == null) {
            return ChangeSource.NONE;
        }
        boolean local = isLocal(item);
        switch (state) {
            case PENDING:
                return local ? ChangeSource.OUTPENDING : ChangeSource.INPENDING;
            case REFUSED:
                return local ? ChangeSource.OUTREFUSED : ChangeSource.INREFUSED;
            // Covers VALIDATED and any other state.
            default:
                return local ? ChangeSource.OUTVALIDATED : ChangeSource.INVALIDATED;
        }
    }

    private void send(RequestType type, FileItem item, boolean complete) {
        // Without a listener nothing is sent; the call is only logged.
        if (listener == null) {
            Log.LOGGER.warn("No listener to send " + type + " of " + item.getPath());
            return;
        }
        ReporterFactory reporterFactory = listener.getReporter();
        EntryListener report = reporterFactory.createEntry(type, item);
        reporterFactory.submit(report);
        // The report is submitted and registered against the item before it is completed.
        listener.getTable().register(item, report);
        if (complete) {
            reporterFactory.complete(report);
        }
    }
}
