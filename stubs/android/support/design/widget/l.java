// Stand-in for the Android design library's SnackbarManager, under the obfuscated names the app calls.
package android.support.design.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class l {

    private static l instance;

    /** The lock. */
    public final Object a = new Object();
    /** Posts the timeouts, with the record as the message object. */
    public final Handler b = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            timeout((l.b) message.obj);
            return true;
        }
    });
    /** The snackbar shown now. */
    public l.b c;
    /** The snackbar shown next. */
    public l.b d;

    public static l a() {
        if (instance == null) {
            instance = new l();
        }
        return instance;
    }

    /** Whether the callback is the current one. */
    public boolean d(Callback callback) {
        return c != null && c.callback == callback;
    }

    /** Whether the callback is the next one. */
    public boolean e(Callback callback) {
        return d != null && d.callback == callback;
    }

    /** Schedules the record's timeout after its duration. */
    public void a(l.b record) {
        if (record.b == Snackbar.LENGTH_INDEFINITE) {
            return;
        }
        final int timeout = record.b > 0 ? record.b
                : record.b == Snackbar.LENGTH_SHORT ? 1500 : 2750;
        b.removeCallbacksAndMessages(record);
        b.sendMessageDelayed(Message.obtain(b, 0, record), timeout);
    }

    /** Dismisses the record's snackbar for the event. */
    public boolean a(l.b record, int event) {
        b.removeCallbacksAndMessages(record);
        record.callback.dismiss(event);
        return true;
    }

    /** Shows the next snackbar. */
    public void b() {
        if (d != null) {
            c = d;
            d = null;
            c.callback.show();
        }
    }

    void dismiss(Callback callback, int event) {
        synchronized (a) {
            if (d(callback)) {
                a(c, event);
            } else if (e(callback)) {
                a(d, event);
            }
        }
    }

    void shown(Callback callback) {
        synchronized (a) {
            if (d(callback)) {
                a(c);
            }
        }
    }

    void dismissed(Callback callback) {
        synchronized (a) {
            if (d(callback)) {
                c = null;
                b();
            } else if (e(callback)) {
                d = null;
            }
        }
    }

    private void timeout(l.b record) {
        synchronized (a) {
            if (c == record || d == record) {
                a(record, Snackbar.DISMISS_EVENT_TIMEOUT);
            }
        }
    }

    public interface Callback {
        void show();

        void dismiss(int event);
    }

    /** A snackbar's record: its callback and its duration. */
    public static class b {
        final Callback callback;
        /** The duration. */
        public int b;

        public b(int duration, Callback callback) {
            this.b = duration;
            this.callback = callback;
        }
    }
}
