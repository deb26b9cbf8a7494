package io.melmelio.appcontext.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Triggers a bug report by binding to the legacy bug report service of Google Play services
 * and sending it a transaction.
 */
public class BugReportHelper {

    private static final String tag = "b";

    private BugReportHelper() {
    }

    /**
     * Starts the bug report feature.
     *
     * @param context the context to bind to the service.
     */
    public static void bindBugReportService(final Context context) {
        ServiceConnection connection = new ServiceConnection() {

            @Override
            public final void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                Parcel data = Parcel.obtain();
                try {
                    // Sends transaction code 1 with an empty parcel, no reply parcel and flags 0,
                    // which makes it a synchronous call.
                    service.transact(1, data, null, 0);
                } catch (RemoteException e) {
                    // A failed transaction is ignored.
                }
                data.recycle();
                context.unbindService(this);
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running. The transaction goes out only
        // once onServiceConnected fires.
        context.bindService(createBugReportIntent(), connection, Context.BIND_AUTO_CREATE);
    }

    private static Intent createBugReportIntent() {
        // The explicit component limits resolution to that single Play services class, so the
        // availability check and the binding target the same service.
        Intent bugReportIntent = new Intent("android.intent.action.BUG_REPORT");
        ComponentName gmsBugReportComponent = new ComponentName(
                "com.google.android.gms",
                "com.google.android.gms.feedback.LegacyBugReportService"
        );
        bugReportIntent.setComponent(gmsBugReportComponent);
        return bugReportIntent;
    }

    /**
     * Checks if the bug report service can be resolved.
     *
     * @param context current context
     * @return true if a bug report mechanism is available.
     */
    public static boolean isBugReportServiceAvailable(Context context) {
        Intent gmsIntent = createBugReportIntent();
        List<ResolveInfo> bugReportServices = context.getPackageManager().queryIntentServices(
                gmsIntent, 0);
        // A null or empty result means no matching service is installed.
        return (bugReportServices != null && bugReportServices.size() > 0);
    }
}
