package nl.welmemex.tcommtelematics.installer.lib;

import android.support.design.widget.Snackbar;
import android.view.View;

import java.util.ArrayDeque;

import timber.log.Timber;

/**
 * Show snackbar messages via queue because multiple snackbars will get lost
 * if there is not enough time between them
 */
public class SnackBarQueue {

    /**
     * Created eagerly and shared by every caller; ArrayDeque has no locking, so add and run from
     * one thread.
     */
    private static SnackBarQueue instance = new SnackBarQueue();

    public static class SnackBarQueHolder {
        public String message;
        /**
         * Used when no duration is given.
         */
        public int duration = Snackbar.LENGTH_SHORT;

        public SnackBarQueHolder(String message) {
            this.message = message;
        }
        public SnackBarQueHolder(String message, int duration) {
            this.message = message;
            this.duration = duration;
        }
    }

    private ArrayDeque<SnackBarQueHolder> snackBars;

    private SnackBarQueue() {
        snackBars = new ArrayDeque<>();
    }

    public static SnackBarQueue getInstance() {
        return instance;
    }

    /**
     * Add message to queue
     * @param message
     */
    public void addToQueue(String message) {
        snackBars.addLast(new SnackBarQueHolder(message));
    }

    /**
     * Add message to queue
     * @param message
     * @param duration
     */
    public void addToQueue(String message, int duration) {
        snackBars.addLast(new SnackBarQueHolder(message, duration));
    }

    /**
     * Empties the queue and shows the messages one by one
     */
    public void runQueue(View parentLayout) {
        Timber.e("Running queue with messages %d", snackBars.size());
        // Takes this run's messages in insertion order and shows each once the one before it is
        // gone; afterwards the queue is empty, so a second run shows nothing until new messages
        // are added.
        ArrayDeque<SnackBarQueHolder> messages = snackBars;
        snackBars = new ArrayDeque<>();
        new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                SnackBarQueHolder holder = messages.pollFirst();
                if (holder != null) {
                    Snackbar.make(parentLayout, holder.message, holder.duration).addCallback(this).show();
                }
            }
        }.onDismissed(null, Snackbar.Callback.DISMISS_EVENT_MANUAL); // the first message

    }

}
