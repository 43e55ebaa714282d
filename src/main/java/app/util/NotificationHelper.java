/*
 * Builds notifications and registers the channels they post to. createNotificationChannels
 * registers five priority channels, a background channel and a quiet-time channel on API 26 and
 * later. The two builders then refer to those channels by the same string ids.
 * buildServiceNotification always uses the background channel. buildAlarmNotification maps a
 * priority of 1 to 5 to a color, a small icon and a channel, and switches to the quiet-time
 * channel when TaskManagerUtilities.isQuietTime reports that the current minute falls in the quiet
 * window. The ids are repeated literals, so renaming one means changing both the builder and the
 * channel setup.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.prefs.AppPreferences;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ResourceIdGroupC;
import app.res.StringResIds;
import app.res.ViewResIds;

public abstract class NotificationHelper
{
    /**
     * Set to true only by createNotificationChannels, after all seven channels are registered on
     * API 26 or later; on older devices it stays false.
     */
    public static boolean channelsCreated = false;

    /**
     * Returns an unposted builder on the background channel for the caller to post. The content
     * also serves as the expanded BigTextStyle text, so long messages are not cut to one line.
     */
    public static NotificationCompat.Builder buildServiceNotification(Context context, String title, String content)
    {
        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, "bk_chn_id");
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setStyle(
            new NotificationCompat.BigTextStyle().
                bigText(content));
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);
        // Setup the icon and colors:
        builder.setSmallIcon(DrawableResIds.serviceNotificationIcon);
        builder.setColor(context.getResources().getColor(StringResIds.serviceNotificationColor));
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
            ResourceIdGroupC.largeIconId));
        return builder;
    }

    // Build a customized alarm notification.
    public static NotificationCompat.Builder buildAlarmNotification(Context context, int priority,
        String title, String text)
    {
        // Check quiet time preferences:
        boolean quietTime = TaskManagerUtilities.isQuietTime(AppPreferences.getPreferences(context));

        // Each case assigns all three values, which keeps them definitely assigned for the code
        // below; a new priority case must set all three.
        int colorValue;
        int iconId;
        String chId;
        switch (priority)
        {
            case 1:
                colorValue = StringResIds.priority1Color;
                iconId = DrawableResIds.priority1Icon;
                chId = "pry_1_chn_id";
                break;

            case 2:
                colorValue = StringResIds.priority2Color;
                iconId = DrawableResIds.priority2Icon;
                chId = "pry_2_chn_id";
                break;

            case 3:
                colorValue = StringResIds.priority3Color;
                iconId = DrawableResIds.priority3Icon;
                chId = "pry_3_chn_id";
                break;

            case 4:
                colorValue = StringResIds.priority4Color;
                iconId = DrawableResIds.priority4Icon;
                chId = "pry_4_chn_id";
                break;

            // Any priority other than 1 to 4, such as 0 or 9, gets the priority 5 color, icon and
            // channel.
            case 5:
            default:
                colorValue = StringResIds.priority5Color;
                iconId = DrawableResIds.priority5Icon;
                chId = "pry_5_chn_id";
                break;

        }

        // Quiet time swaps only the channel and keeps the priority color and icon; the quiet
        // channel is created with low importance and no sound.
        if (quietTime)
            chId = "quiet_time_chn_id";

        // Build notification:
        NotificationCompat.Builder alarmBuilderV26 =
            new NotificationCompat.Builder(context, chId);

        // The ticker is the resource prefix followed directly by the title; no separator is added
        // here.
        alarmBuilderV26.setTicker(context.getString(PrimaryResourceIds.alarmTitlePrefix) + title);
        alarmBuilderV26.setCategory(NotificationCompat.CATEGORY_ALARM);
        alarmBuilderV26.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        alarmBuilderV26.setColor(context.getResources().getColor(colorValue));
        alarmBuilderV26.setSmallIcon(iconId);
        alarmBuilderV26.setAutoCancel(true);

        // The collapsed custom view shows only the title, while the expanded view below shows both
        // the title and the text.
        RemoteViews notificationView = new RemoteViews(context.getPackageName(),
            LayoutIds.alarmNotificationLayout);
        notificationView.setTextViewText(ViewResIds.notificationTitleView, title);
        RemoteViews bigView = new RemoteViews(context.getPackageName(),
            LayoutIds.alarmNotificationBigLayout);
        bigView.setTextViewText(ViewResIds.notificationTitleView, title);
        bigView.setTextViewText(ViewResIds.notificationTextView, text);

        alarmBuilderV26.setContentTitle(title);
        // DecoratedCustomViewStyle wraps both custom views in the system's standard notification
        // header and actions.
        alarmBuilderV26.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        alarmBuilderV26.setCustomContentView(notificationView);
        alarmBuilderV26.setCustomBigContentView(bigView);
        return alarmBuilderV26;
    }

    /**
     * Registers the seven channel ids that the builders use. When a channel with a given id
     * already exists, the platform does not change its lights, vibration or importance, so the
     * settings below take effect only when a channel is first created.
     */
    public static void createNotificationChannels(Context context)
    {
        NotificationManager manager;
        NotificationChannel channel;
        String id;
        String description;
        // A vibration pattern in milliseconds: a 100 ms delay, then alternating 400 ms on and 700
        // ms off. The priority and quiet-time channels all share it.
        long[] volume = {100, 400, 700, 400, 700, 400};

        // NotificationChannel exists only from API 26. Below that nothing is registered, and the
        // platform ignores the channel ids that are passed to NotificationCompat.Builder.
        if (Build.VERSION.SDK_INT >= 26)
        {
            Log.d("NotificationHelper", "initChannels:");

            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            // Priority 1:
            id = "pry_1_chn_id";
            description = context.getString(PrimaryResourceIds.priority1ChannelName);
            // The five priority channels are set up the same way at default importance; only the
            // id, the name and the light color differ.
            channel = new NotificationChannel(id, description, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(0xffCC0000);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            channel.setVibrationPattern(volume);
            // Vibration is turned off after the pattern is stored, so these channels do not
            // vibrate.
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);

            // Priority 2:
            id = "pry_2_chn_id";
            description = context.getString(PrimaryResourceIds.priority2ChannelName);
            channel = new NotificationChannel(id, description, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(0xffFF9900);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            channel.setVibrationPattern(volume);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);

            // Priority 3:
            id = "pry_3_chn_id";
            description = context.getString(PrimaryResourceIds.priority3ChannelName);
            channel = new NotificationChannel(id, description, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(0xffFFFF00);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            channel.setVibrationPattern(volume);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);

            // Priority 4:
            id = "pry_4_chn_id";
            description = context.getString(PrimaryResourceIds.priority4ChannelName);
            channel = new NotificationChannel(id, description, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(0xff00CC00);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            channel.setVibrationPattern(volume);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);

            // Priority 5:
            id = "pry_5_chn_id";
            description = context.getString(PrimaryResourceIds.priority5ChannelName);
            channel = new NotificationChannel(id, description, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(0xff0000CC);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            channel.setVibrationPattern(volume);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);

            // Background tasks:
            id = "bk_chn_id";
            description = context.getString(PrimaryResourceIds.backgroundChannelName);
            // The background channel used by buildServiceNotification sets no lights or vibration
            // and hides the launcher badge.
            channel = new NotificationChannel(id, description, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);

            // Quiet time:
            id = "quiet_time_chn_id";
            description = context.getString(PrimaryResourceIds.quietTimeChannelName);
            // Low importance plus a null sound makes quiet-time alarms silent, while lights and
            // the badge stay on.
            channel = new NotificationChannel(id, description, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);

            channel.setVibrationPattern(volume);
            channel.enableVibration(false);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);

            // Reached only after every createNotificationChannel call above has returned without
            // throwing.
            channelsCreated = true;

        }

    }
}
