/*
 * Builds and posts a single notification, with id 0, that opens IgnoreActivity carrying the
 * package and window to ignore. The NotificationManager, the builder and the ignore Intent are
 * static and reused across calls. The builder, with its icon, title, priority and delete
 * broadcast, is made only once. Each call refreshes the extras, the content intent, the text and
 * the inbox lines, then reposts under the same id so the new notification replaces the earlier
 * one. hideNotification cancels that id.
 */
package io.melmelio.appcontext.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.activities.IgnoreActivity;

public final class NotificationHelper {
	private static NotificationManager notificationManager;
	private static NotificationCompat.Builder builder;
	private static TaskStackBuilder taskStackBuilder;
	private static Intent ignoreIntent;
	private static Notification notification;
	private static final boolean isJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

	/** Shows an ignore request notification. */
	public static void showIgnoreNotification(Context context, String applicationPackageInfo, String window) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (builder == null) {
			if (taskStackBuilder == null) {
				taskStackBuilder = TaskStackBuilder.create(context);
			}
			taskStackBuilder.addParentStack(IgnoreActivity.class);
			Intent notificationDismissedIntent = new Intent("io.melmelio.appcontext.Intent.action.SHOW_NOTIFICATION").putExtra("io.melmelio.appcontext.Intent.extra.SHOW_NOTIFICATION", false);
			// Dismissing the notification broadcasts SHOW_NOTIFICATION with the extra false.
			// FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and updates its
			// extras.
			PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, notificationDismissedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			builder = new NotificationCompat.Builder(context, (byte) 0).setSmallIcon(R.drawable.ic_add_white_48dp)
					.setContentTitle("Click to ignore").setTicker("Open the app you want to ignore, then click this notification.");
			builder.mPriority = isJellyBean ? 2 : 128;
			builder.mNotification.deleteIntent = deletePendingIntent;
		}

		// A fresh stack on each call keeps intents from earlier calls from piling up in it.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(IgnoreActivity.class);
		if (ignoreIntent == null) {
			ignoreIntent = new Intent(context, IgnoreActivity.class);
		}
		// The same Intent object is reused, so these extras overwrite the values from the previous
		// call.
		ignoreIntent.putExtra("io.melmelio.appcontext.Intent.extra.PACKAGE", applicationPackageInfo);
		ignoreIntent.putExtra("io.melmelio.appcontext.Intent.extra.ACTIVITY", window);
		stackBuilder.addNextIntent(ignoreIntent);
		new StringBuilder().append("stackBuilder Intent count: ").append(stackBuilder.mIntents.size());

		PendingIntent pendingIntent;
		if (stackBuilder.mIntents.isEmpty()) {
			throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
		}
		Intent[] intents = stackBuilder.mIntents.toArray(new Intent[stackBuilder.mIntents.size()]);
		// Only the root intent gets NEW_TASK, CLEAR_TASK and TASK_ON_HOME, so opening it starts a
		// new task placed over home. It is copied first, so the stored ignoreIntent is not given
		// these flags.
		intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		// Produces one PendingIntent that starts the whole stack of intents, created from the
		// stack's source Context.
		pendingIntent = TaskStackBuilder.IMPL.getPendingIntent(stackBuilder.mSourceContext, intents);

		builder.mContentIntent = pendingIntent;
		builder.setContentText("App: " + applicationPackageInfo).setStyle(new NotificationCompat.InboxStyle().setBigContentTitle("Click to ignore").setSummaryText("Click to ignore this app").addLine("App: " + applicationPackageInfo).addLine("Window: " + window));

		notification = builder.build();
		// Uses the same id 0 as hideNotification, so a repost replaces the notification already
		// shown.
		notificationManager.notify(0, notification);
	}

	/** Hides the ignore request notification if shown. */
	public static void hideNotification(Context context) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.cancel(0);
		// Cleared so that the next call fetches the manager again from the Context it is given.
		notificationManager = null;
	}
}
