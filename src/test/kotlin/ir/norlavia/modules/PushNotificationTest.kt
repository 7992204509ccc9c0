/*
 * Checks the messaging service end to end under Robolectric. A RemoteMessage built from a Bundle
 * with a title, a body and a custom type field goes to onMessageReceived. The shadow
 * NotificationManager must then hold exactly one notification with that title and body. Its tap
 * PendingIntent must start SplashActivity and carry the type value.
 */
package ir.norlavia.modules

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import ir.norlavia.model.firebase.RefahFirebaseMessagingService
import ir.norlavia.modules.CheckoutKit.app
import ir.norlavia.modules.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    // J28: a push message becomes a notification whose tap opens the splash screen with its data.
    @Test fun messageShowsANotificationThatOpensSplash() {
        // The gcm.n keys form the message's notification part, while "type" is an ordinary data
        // field that must reach the tap intent.
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "تخفیف ویژه")
            putString("gcm.n.body", "تا پایان هفته")
            putString("type", "offer")
        })
        // setupService creates the service before the message is delivered to it.
        Robolectric.setupService(RefahFirebaseMessagingService::class.java).onMessageReceived(message)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single fails the test if no notification, or more than one, was posted.
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("تخفیف ویژه", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("تا پایان هفته", shown.extras.getString(Notification.EXTRA_TEXT))
        // The shadow PendingIntent keeps the intents it would start; the last one is what a tap
        // opens.
        val tap = shadowOf(shown.contentIntent).savedIntents.last()
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals("offer", tap.getStringExtra("type"))
    }
}
