// Stand-in for the Android design library's SnackbarManager.
package android.support.design.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SnackbarManager {

    private static SnackbarManager instance;

    /** The lock. */
    public final Object mLock = new Object();
    /** Posts the timeouts, with the record as the message object. */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            handleTimeout((SnackbarRecord) message.obj);
            return true;
        }
    });
    /** The snackbar shown now. */
    public SnackbarRecord mCurrentSnackbar;
    /** The snackbar shown next. */
    public SnackbarRecord mNextSnackbar;

    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    /** Whether the callback is the current one. */
    public boolean isCurrentSnackbarLocked(Callback callback) {
        return mCurrentSnackbar != null && mCurrentSnackbar.callback == callback;
    }

    /** Whether the callback is the next one. */
    public boolean isNextSnackbarLocked(Callback callback) {
        return mNextSnackbar != null && mNextSnackbar.callback == callback;
    }

    /** Schedules the record's timeout after its duration. */
    public void scheduleTimeoutLocked(SnackbarRecord record) {
        if (record.duration == Snackbar.LENGTH_INDEFINITE) {
            return;
        }
        final int timeout = record.duration > 0 ? record.duration
                : record.duration == Snackbar.LENGTH_SHORT ? 1500 : 2750;
        mHandler.removeCallbacksAndMessages(record);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 0, record), timeout);
    }

    /** Dismisses the record's snackbar for the event. */
    public boolean cancelSnackbarLocked(SnackbarRecord record, int event) {
        mHandler.removeCallbacksAndMessages(record);
        record.callback.dismiss(event);
        return true;
    }

    /** Shows the next snackbar. */
    public void showNextSnackbarLocked() {
        if (mNextSnackbar != null) {
            mCurrentSnackbar = mNextSnackbar;
            mNextSnackbar = null;
            mCurrentSnackbar.callback.show();
        }
    }

    void dismiss(Callback callback, int event) {
        synchronized (mLock) {
            if (isCurrentSnackbarLocked(callback)) {
                cancelSnackbarLocked(mCurrentSnackbar, event);
            } else if (isNextSnackbarLocked(callback)) {
                cancelSnackbarLocked(mNextSnackbar, event);
            }
        }
    }

    void onShown(Callback callback) {
        synchronized (mLock) {
            if (isCurrentSnackbarLocked(callback)) {
                scheduleTimeoutLocked(mCurrentSnackbar);
            }
        }
    }

    void onDismissed(Callback callback) {
        synchronized (mLock) {
            if (isCurrentSnackbarLocked(callback)) {
                mCurrentSnackbar = null;
                showNextSnackbarLocked();
            } else if (isNextSnackbarLocked(callback)) {
                mNextSnackbar = null;
            }
        }
    }

    private void handleTimeout(SnackbarRecord record) {
        synchronized (mLock) {
            if (mCurrentSnackbar == record || mNextSnackbar == record) {
                cancelSnackbarLocked(record, Snackbar.DISMISS_EVENT_TIMEOUT);
            }
        }
    }

    public interface Callback {
        void show();

        void dismiss(int event);
    }

    /** A snackbar's record: its callback and its duration. */
    public static class SnackbarRecord {
        /**
         * Held as a plain reference, so a record keeps its callback reachable; the support library
         * holds it through a WeakReference and treats a cleared one as gone.
         */
        final Callback callback;
        /** The duration. */
        public int duration;

        public SnackbarRecord(int duration, Callback callback) {
            this.duration = duration;
            this.callback = callback;
        }
    }
}
