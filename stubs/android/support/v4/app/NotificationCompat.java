/** Stand-in for the Android support library's NotificationCompat: hands on to android.app.Notification. */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setVibrate(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        /**
         * Accepts only WearableExtender, while the library's extend takes any
         * NotificationCompat.Extender.
         */
        public Builder extend(WearableExtender extender) {
            builder.extend(extender.extender);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public static class Action {
        final Notification.Action action;

        /**
         * This constructor is package-private and wraps an already built platform action, whereas
         * the library's Action has a public constructor taking icon, title and intent.
         */
        Action(Notification.Action action) {
            this.action = action;
        }

        public static class Builder {
            private final Notification.Action.Builder builder;

            @SuppressWarnings("deprecation")
            public Builder(int icon, CharSequence title, PendingIntent intent) {
                builder = new Notification.Action.Builder(icon, title, intent);
            }

            public Action build() {
                return new Action(builder.build());
            }
        }
    }

    public static class WearableExtender {
        final Notification.WearableExtender extender = new Notification.WearableExtender();

        public WearableExtender addAction(Action action) {
            extender.addAction(action.action);
            return this;
        }
    }
}
