/*
 * Exercises the settings pane inside the main activity: switching between the main and settings
 * panes, the daily and always-on alarm rows, and the rows that start other activities. Alarms are
 * read from the shadow AlarmManager and started activities from the activity's shadow, so nothing
 * is actually delivered or opened.
 */
package com.ralsanix.love.days

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsPanelTest {
    private val activity = launch().get()
    private val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Settling after each click lets its dialogs, toasts and alarm changes take effect before
        // the asserts read them.
        settle()
    }

    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    @Test
    fun settingsOpenAndTheArrowOrBackReturns() {
        tap(R.id.button_settings)
        assertEquals(View.VISIBLE, visibility(R.id.root_setting))
        // The panes swap by visibility, and the hidden one is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, visibility(R.id.root_main))
        assertEquals("Settings", activity.findViewById<TextView>(R.id.screen_title).text.toString())
        tap(R.id.button_event)
        assertEquals(View.VISIBLE, visibility(R.id.root_main))
        assertEquals(View.INVISIBLE, visibility(R.id.root_setting))
        tap(R.id.button_settings)
        // Back while settings are shown returns to the main pane instead of finishing the
        // activity.
        activity.onBackPressed()
        assertEquals(View.VISIBLE, visibility(R.id.root_main))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun dailyNotificationRepeatsAt2220AndIsCancelled() {
        // A fresh launch schedules exactly one alarm, the daily one, which repeats every day from
        // the next 22:20 still to come.
        val daily = alarms.scheduledAlarms.single()
        val at = Calendar.getInstance().apply { timeInMillis = daily.triggerAtMs }
        assertEquals(22, at[Calendar.HOUR_OF_DAY])
        assertEquals(20, at[Calendar.MINUTE])
        assertTrue(daily.triggerAtMs > System.currentTimeMillis())
        assertEquals(AlarmManager.INTERVAL_DAY, daily.intervalMs)
        assertTrue(shadowOf(daily.operation).savedIntent.getBooleanExtra("daily", false))

        // The row click flips the switch: off cancels the alarm and stores false, and on schedules
        // it again and stores true.
        tap(R.id.set_daily_notify)
        assertFalse(activity.findViewById<SwitchCompat>(R.id.switch_daily_notify).isChecked)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertFalse(prefs().getBoolean("pref_daily_notify", true))
        tap(R.id.set_daily_notify)
        assertEquals(1, alarms.scheduledAlarms.size)
        assertTrue(prefs().getBoolean("pref_daily_notify", false))
    }

    @Test
    fun alwaysOnNotificationIsAskedForAtOnceAndOff() {
        // The alarm is found by whether it has the always extra at all, because switching off
        // leaves an always alarm with that extra set to false.
        fun alwaysOn() = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.hasExtra("always") }
        tap(R.id.set_alway_love)
        assertTrue(prefs().getBoolean("pref_always_love", false))
        val now = alwaysOn()
        // Always-on is asked for at once, so its trigger time is not in the future.
        assertTrue(now.triggerAtMs <= System.currentTimeMillis())
        assertTrue(shadowOf(now.operation).savedIntent.getBooleanExtra("always", false))
        // The daily reminder keeps its repeating alarm beside it.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.scheduledAlarms.single { it !== now }.intervalMs)
        tap(R.id.set_alway_love)
        assertFalse(prefs().getBoolean("pref_always_love", true))
        // Switching off schedules an always alarm carrying false rather than removing it.
        assertFalse(shadowOf(alwaysOn().operation).savedIntent.getBooleanExtra("always", true))
    }

    @Test
    fun rowsOpenTheirPages() {
        tap(R.id.change_wallpaper)
        val wallpaper = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WallpaperActivity::class.java.name, wallpaper.intent.component!!.className)
        // The wallpaper page is started for a result with request code 3, the same code the wave
        // menu uses.
        assertEquals(3, wallpaper.requestCode)
        tap(R.id.rate_app)
        // The rate row opens the store's details page for this package.
        assertEquals(Uri.parse("market://details?id=com.ralsanix.love.days"), shadowOf(activity).nextStartedActivity.data)
        tap(R.id.privacy_app)
        assertEquals("https", shadowOf(activity).nextStartedActivity.data!!.scheme)
        tap(R.id.feed_back)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The feedback row sends a mail intent, and only its first recipient is checked.
        assertEquals("support@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        tap(R.id.shareApp)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Sharing wraps a send intent in a chooser, and the text ends with this app's package id.
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.ralsanix.love.days"))
        tap(R.id.LtAdQuotes)
        assertEquals(Uri.parse("market://details?id=com.ralsanix.psychology.facts"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun rateWithoutAStoreShowsAToast() {
        // checkActivities(true) makes starting an activity that nothing resolves fail, so the rate
        // row falls back to a toast; the toast text, leading space included, is compared exactly.
        shadowOf(activity.application).checkActivities(true)
        tap(R.id.rate_app)
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast())
    }
}
