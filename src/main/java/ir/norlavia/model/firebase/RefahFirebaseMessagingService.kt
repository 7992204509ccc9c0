/*
 * Turns each incoming FCM message into a system notification, and new registration tokens are only
 * logged. The title and body come from the message's notification part, and the data pairs become
 * extras on an intent for SplashActivity. That intent is wrapped in a back-stack-aware
 * PendingIntent and attached as the tap action. The channel is created before notify, because on
 * API 26+ a notification needs an existing channel.
 */
package ir.norlavia.model.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import ir.norlavia.R
import ir.norlavia.modules.splash.SplashActivity

class RefahFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Every data key/value pair is copied as a string extra, so the splash screen reads the
        // message fields by their FCM keys.
        val intent = Intent(this@RefahFirebaseMessagingService, SplashActivity::class.java)
        message.data.forEach { (key, value) ->
            intent.putExtra(key, value)
        }

        // Tapping the notification opens the splash screen with the message data as extras
        val stackBuilder = TaskStackBuilder.create(this@RefahFirebaseMessagingService)
        // Adds the manifest-declared parent activities of SplashActivity beneath it, so Back from
        // the opened screen follows that hierarchy.
        stackBuilder.addNextIntentWithParentStack(intent)
        // Request code 0 is fixed, so FLAG_UPDATE_CURRENT swaps the extras of the one existing
        // PendingIntent for those of the newest message.
        val pendingIntent =
            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        // "channel_id" must match the channel created below. A data-only message leaves the title
        // and text null.
        val builder = NotificationCompat.Builder(
            this@RefahFirebaseMessagingService,
            "channel_id"
        )
            .setContentTitle(message.notification?.title)
            .setContentText(message.notification?.body)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setStyle(NotificationCompat.BigTextStyle())
            .setSound(
                RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION
                )
            )
            .setSmallIcon(R.drawable.ic_jalnonex_logo_72)
            .setAutoCancel(true)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. On older versions the importance comes from the
        // builder's priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(NotificationChannel("channel_id", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        // The notification id is always 0, so each new message replaces the one still shown.
        notificationManager.notify(0, builder.build())

    }
    override fun onNewToken(token:String) {
        Log.d("FCM_TOKEN",token)
    }
}
