/*
 * Checks the notifications posted when the main screen's alarms go off, with native graphics so
 * that bitmaps inside the notification's views can be sampled. Each test starts the main activity,
 * seeds preferences, fires one scheduled alarm chosen by its intent extra, and reads the posted
 * notification by applying its content view to a frame layout. The always-on path posts an ongoing
 * notification whose images arrive afterwards. The daily path recounts the days and posts a plain
 * notification. Once always-on is switched off, the next always alarm leaves no notification.
 */
package com.ralsanix.love.days

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Calendar

/** The notification as the alarms that the main screen sets deliver it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlarmReceiverTest {
    /**
     * The activity is launched in a field initialiser, and JUnit builds a new instance for each
     * test method, so every test starts from its own launch; both shadows come from that
     * activity's system services.
     */
    private val main = launch().get()
    private val alarms = shadowOf(main.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Sends the alarm whose intent carries [extra] ("daily" or "always"). */
    private fun fireAlarm(extra: String) {
        // single fails unless exactly one scheduled alarm carries the extra, so this also checks
        // how many were set; send runs the pending intent at once instead of waiting for its
        // trigger time.
        alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.hasExtra(extra) }.operation!!.send()
        settle()
    }

    /**
     * Applying the remote view to a fresh FrameLayout gives ordinary views whose text and images
     * can be looked up by id.
     */
    private fun shown(notification: Notification) = notification.contentView.apply(main.application, FrameLayout(main.application))

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun alwaysOnPostsAnOngoingNotificationWithNamesCountAndAvatars() {
        val avatar = File(main.filesDir, "ProfileCroppedImage1.jpg")
        writePicture(avatar, 20, 20, Color.GREEN, Bitmap.CompressFormat.JPEG)
        prefs().edit().putString("pref_left_image", avatar.path).putString("pref_love_in_days", "7")
            .putInt("pref_love_wall_paper", 2).commit()
        // The click turns always-on from off to on, which schedules the always alarm that is fired
        // next.
        main.findViewById<View>(R.id.set_alway_love).performClick()
        fireAlarm("always")
        val notification = notifications.allNotifications.single()
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        val view = shown(notification)
        assertEquals("Lover 1", text(view, R.id.left_lover_name))
        assertEquals("Lover 2", text(view, R.id.right_lover_name))
        // No start date is seeded here, so the count shown is the stored pref_love_in_days string.
        assertEquals("7", text(view, R.id.day_notification))
        // Glide sets the avatar and the wallpaper into the notification as they load.
        val avatarShown = {
            val view = shown(notifications.allNotifications.single())
            Color.green(centreColour(view.findViewById<ImageView>(R.id.left_avatar).drawable)) > 200 &&
                view.findViewById<ImageView>(R.id.notification_background_layout).drawable != null
        }
        // settle is handed the same check to wait on; the assert that follows fails if the green
        // avatar and the background drawable still have not arrived.
        settle(avatarShown)
        assertTrue(avatarShown())
    }

    @Test
    fun dailyPostsAPlainNotificationRecountedOnANewDayAndAlwaysOffCancels() {
        // A start twelve days back and a stored today of yesterday make the daily alarm see a new
        // day, so it recounts to 12 instead of showing the stored 5, and it stores the new count.
        val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -12) }
        val yesterday = System.currentTimeMillis() - 86_400_000
        prefs().edit().putLong("pref_love_start_date", start.timeInMillis)
            .putLong("pref_love_today_date", yesterday).putString("pref_love_in_days", "5").commit()
        fireAlarm("daily")
        val notification = notifications.allNotifications.single()
        // Unlike the always-on notification, the daily one has no ongoing flag.
        assertEquals(0, notification.flags and Notification.FLAG_ONGOING_EVENT)
        assertEquals("12", text(shown(notification), R.id.day_notification))
        assertEquals("12", prefs().getString("pref_love_in_days", ""))

        // Two clicks switch always-on on and then off, so the always alarm fired next must leave
        // no notification at all.
        main.findViewById<View>(R.id.set_alway_love).performClick()
        main.findViewById<View>(R.id.set_alway_love).performClick()
        fireAlarm("always")
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
