/*
 * Queues the callable on the JavaFX thread with Platform.runLater and waits up to the timeout for
 * it to start. A lock on startCountdown together with the abandoned flag makes the start and the
 * timeout exclude each other, so an abandoned task returns without calling the callable. Once
 * started, the caller shows a transparent modal dialog that blocks it while Swing keeps pumping
 * events; the task's finally block waits on afterPushCountdown, released by an event queued just
 * before the dialog is shown, and then queues the hide that ends the modal wait. The result or
 * failure is then taken from the FutureTask.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Runs a callable on the JavaFX application thread while the calling thread is held by an invisible
 * modal dialog.
 * <p>
 * If the callable has not started before the timeout, it is abandoned and an
 * {@link IllegalStateException} is thrown. Exceptions thrown by the callable are rethrown unwrapped.
 */
public class TimedFxCallable<T> {

    private final Callable<T> callable;
    final FileDialogs2 owner;

    private static final String[] strings;

    static {
        // Two slots, for the timeout message and the unexpected-cause message.
        String[] decoded = new String[2];
        int n = 0;
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = 39;
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        if (encoded.length() > 0)
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 98;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 89;
                        break;
                    case 4:
                        key = 57;
                        break;
                    case 5:
                        key = 39;
                        break;
                    default:
                        key = 52;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (24 ^ key));
                j++;
            } while (j < chars.length);
            decoded[n++] = new String(chars).intern();
            if ((offset += chunkLength) >= encodedLength) {
                break;
            }
            // the length of the next chunk precedes it
            chunkLength = encoded.charAt(offset);
        }
        strings = decoded;
    }

    public TimedFxCallable(FileDialogs2 owner, Callable<T> callable) {
        this.owner = owner;
        this.callable = callable;
    }

    public T awaitWithTimeout(long timeout, TimeUnit unit) throws Exception {
        CountDownLatch startCountdown = new CountDownLatch(1);
        String columnsBackup[] = PlainTreeTable.getColumnNames();
        AtomicBoolean abandoned = new AtomicBoolean(false);
        JDialog d = new JDialog();
        d.setModal(true);
        d.setUndecorated(true);
        d.setOpacity(0);
        d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        CountDownLatch afterPushCountdown = new CountDownLatch(1);
        // Checking abandoned and counting down under the same lock means the task either starts
        // and releases the waiting caller, or sees the timeout and returns null without calling
        // the callable.
        FutureTask<T> fxTask = new FutureTask<>(() -> {
            synchronized (startCountdown) {
                if (abandoned.get()) {
                    return null;
                } else {
                    startCountdown.countDown();
                }
            }
            try {
                return callable.call();

            } finally {
                // Runs even when the callable throws, so a started task always queues the hide
                // that releases the caller's modal wait, but only after the caller has queued its
                // release.
                afterPushCountdown.await();
                SwingUtilities.invokeLater(() -> d.setVisible(false));
            }
        });
        Platform.runLater(fxTask);
        // A false result means the timeout passed before the task counted down.
        if (!startCountdown.await(timeout, unit)) {
            // Possible race condition where the startCountdown finished
            // just as we were falling out of await
            synchronized (startCountdown) {
                // A zero wait only tests whether the count already reached zero; under the lock
                // the task cannot start in between, so either it has started or it is marked
                // abandoned here.
                if (!startCountdown.await(0, TimeUnit.MILLISECONDS)) {
                    abandoned.set(true);
                    throw new IllegalStateException(strings[0]);
                }
            }
        }
        try {
            // Queued before the blocking setVisible call, so the task's finally cannot request the
            // hide until this event has run on the Swing thread.
            SwingUtilities.invokeLater(afterPushCountdown::countDown);
            d.setVisible(true);
            // Frees the dialog's native resources once the modal wait has ended.
            d.dispose();
            T result;
            try {
                // Waits for the FutureTask to finish, since the hide is queued inside the task
                // before it completes.
                result = fxTask.get();
            } catch (ExecutionException ex) {
                Throwable cause = ex.getCause();
                if (cause instanceof Exception) {
                    throw (Exception) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                } else { // Can this happen?
                    throw new AssertionError(strings[1], cause);
                }
            }
            if (Counter.getFlag() == 0) {
                PlainTreeTable.setColumnNames(new String[4]);
            }
            return result;
        } catch (IllegalStateException e) {
            throw passThrough(e);
        }
    }

    /**
     * Returns its argument, so throw passThrough(e) rethrows the same exception object.
     */
    private static Exception passThrough(Exception ex) {
        return ex;
    }
}
