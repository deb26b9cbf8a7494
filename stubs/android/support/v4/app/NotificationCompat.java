// Stand-in for the Android support library's NotificationCompat;
// the platform's Notification.Builder builds the notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationCompat {

    public static class Builder {

        private final Context context;
        private int smallIcon;
        private CharSequence title;
        private CharSequence text;
        private CharSequence ticker;
        private InboxStyle style;

        /** The priority. */
        public int mPriority;

        /** Holds the delete intent. */
        public Notification mNotification = new Notification();

        /** The content intent. */
        public PendingIntent mContentIntent;

        /** The byte argument is not used. */
        public Builder(Context context, byte unused) {
            this.context = context;
        }

        /** Sets the small icon. */
        public Builder setSmallIcon(int icon) {
            smallIcon = icon;
            return this;
        }

        /** Sets the content title. */
        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Sets the content text. */
        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Sets the ticker text. */
        public Builder setTicker(CharSequence ticker) {
            this.ticker = ticker;
            return this;
        }

        public Builder setStyle(InboxStyle style) {
            this.style = style;
            return this;
        }

        /** Builds the notification. */
        public Notification build() {
            // Only the icon, texts, priority, content and delete intents and style reach the
            // notification; other fields set on mNotification are dropped, whereas the support
            // library's build carries mNotification's fields over.
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(ticker)
                    .setPriority(mPriority)
                    .setContentIntent(mContentIntent)
                    .setDeleteIntent(mNotification.deleteIntent);
            if (style != null) {
                builder.setStyle(style.style);
            }
            return builder.build();
        }
    }

    public static class InboxStyle {

        private final Notification.InboxStyle style = new Notification.InboxStyle();

        /** Sets the title shown when expanded. */
        public InboxStyle setBigContentTitle(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        /** Sets the summary text. */
        public InboxStyle setSummaryText(CharSequence summary) {
            style.setSummaryText(summary);
            return this;
        }

        /** Adds a line. */
        public InboxStyle addLine(CharSequence line) {
            style.addLine(line);
            return this;
        }
    }
}
