// Stands in for ShortcutBadger's BadgeIntentService (me.leolin.shortcutbadger; it ships with the library's sample,
// not with the served library): shows the "badgeCount" extra as a notification carrying the count, the way
// Xiaomi's launcher reads badges (ShortcutBadger.applyNotification).
package me.leolin.shortcutbadger

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build

class BadgeIntentService : IntentService("BadgeIntentService") {
    private var notificationId = 0

    override fun onHandleIntent(intent: Intent?) {
        val badgeCount = intent?.getIntExtra("badgeCount", 0) ?: return
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(notificationId++)
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(applicationContext, CHANNEL)
        } else {
            Notification.Builder(applicationContext)
        }
        val icon = if (applicationInfo.icon != 0) applicationInfo.icon else android.R.drawable.stat_notify_chat
        val notification = builder.setContentTitle("").setContentText("").setSmallIcon(icon).build()
        ShortcutBadger.applyNotification(applicationContext, notification, badgeCount)
        manager.notify(notificationId, notification)
    }

    companion object {
        private const val CHANNEL = "badge"
    }
}
