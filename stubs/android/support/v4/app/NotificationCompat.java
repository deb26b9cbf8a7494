// Stand-in for the Android support library's NotificationCompat, under the names the app calls;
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
        public int k;

        /** Holds the delete intent. */
        public Notification M = new Notification();

        /** The content intent. */
        public PendingIntent e;

        /** The byte argument is not used. */
        public Builder(Context context, byte unused) {
            this.context = context;
        }

        /** Sets the small icon. */
        public Builder a(int icon) {
            smallIcon = icon;
            return this;
        }

        /** Sets the content title. */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Sets the content text. */
        public Builder b(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Sets the ticker text. */
        public Builder c(CharSequence ticker) {
            this.ticker = ticker;
            return this;
        }

        public Builder setStyle(InboxStyle style) {
            this.style = style;
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(ticker)
                    .setPriority(k)
                    .setContentIntent(e)
                    .setDeleteIntent(M.deleteIntent);
            if (style != null) {
                builder.setStyle(style.style);
            }
            return builder.build();
        }
    }

    public static class InboxStyle {

        private final Notification.InboxStyle style = new Notification.InboxStyle();

        /** Sets the title shown when expanded. */
        public InboxStyle a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        /** Sets the summary text. */
        public InboxStyle b(CharSequence summary) {
            style.setSummaryText(summary);
            return this;
        }

        /** Adds a line. */
        public InboxStyle c(CharSequence line) {
            style.addLine(line);
            return this;
        }
    }
}
