/*
 * Covers the main activity's three pager tabs and the menu behind the wave on tab 1. Tests either
 * seed the start date and related keys before launching, or pick a start date through the wave
 * menu's date dialog. They then read the tab text views, the WaveLoadingView and the stored keys.
 * Tab 2's clock and tab 3's letter change over time, so tests sleep for real and then advance the
 * main looper with idleFor. They also check that ticking and LiveData observing stop once a tab's
 * view is destroyed.
 */
package com.ralsanix.love.days

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import me.itangqi.waveloadingview.WaveLoadingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun openWaveItem(activity: MainActivity, which: Int) {
        // Clicking the wave opens its menu, and the tests use items 0 to 4 as start date, top
        // title, bottom title, wallpaper and wave colour.
        activity.findViewById<View>(R.id.ivLove).performClick()
        settle()
        chooseItem(which)
    }

    private fun pickStartDate(activity: MainActivity, year: Int, month: Int, day: Int) {
        openWaveItem(activity, 0)
        (latestDialog() as DatePickerDialog).updateDate(year, month, day)
        pressButton(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun tab1CountsDaysFromTheStoredStartDate() {
        val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -10) }
        // The stored count matches a start ten days back, and a count that small puts the wave at
        // level 10.
        prefs().edit().putLong("pref_love_start_date", start.timeInMillis).putString("pref_love_in_days", "10").commit()
        val activity = launch().get()
        assertEquals("10", text(activity, R.id.text_day_count))
        assertEquals(10, activity.findViewById<WaveLoadingView>(R.id.ivLove).progressValue)
    }

    @Test
    fun firstLaunchSavesTheStartDateAndALaterDayCountsOnFromIt() {
        launch()
        assertTrue(prefs().contains("pref_love_start_date"))
        // Picked as "today" two days ago, so its stored count is "0".
        val picked = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -2) }.timeInMillis
        // With a stale stored count of 0 and a start two days back, the next launch recounts to 2
        // and leaves the stored start date untouched.
        prefs().edit().putLong("pref_love_start_date", picked).putString("pref_love_in_days", "0").commit()
        assertEquals("2", text(launch().get(), R.id.text_day_count))
        assertEquals(picked, prefs().getLong("pref_love_start_date", 0))
    }

    @Test
    fun startDatePickedOnTab1ReachesTabs2And3AndTheAlwaysOnNotification() {
        // Always-on is stored before launch, so the launch schedules its alarm; cancelling that
        // alarm below shows that picking a date asks for a fresh one at once.
        prefs().edit().putBoolean("pref_always_love", true).commit()
        val activity = launch().get()
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        settle()
        val manager = activity.getSystemService(AlarmManager::class.java)
        fun alwaysOn() = shadowOf(manager).scheduledAlarms.filter { shadowOf(it.operation).savedIntent.hasExtra("always") }
        manager.cancel(alwaysOn().single().operation)
        val today = Calendar.getInstance()
        // The 1st of this month three years back is at least three full years ago, so the year key
        // is 3 and the start text begins with 01/.
        pickStartDate(activity, today[Calendar.YEAR] - 3, today[Calendar.MONTH], 1)
        assertTrue(alwaysOn().single().triggerAtMs <= System.currentTimeMillis())
        val picked = Calendar.getInstance().apply { timeInMillis = prefs().getLong("pref_love_start_date", 0) }
        // The expected count comes from calculateAge on the stored start and now, so it follows
        // the same day rule as the app.
        val days = DateCalculator.calculateAge(picked, today).totalDay
        assertTrue(days > 3 * 365)
        assertEquals("$days", text(activity, R.id.text_day_count))
        assertEquals("$days", prefs().getString("pref_love_in_days", ""))
        assertEquals(3, prefs().getInt("pref_love_year", 0))
        // The year on tab 2 is checked only after a second of looper time has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("3", text(activity, R.id.text_year))
        assertTrue(text(activity, R.id.text_start_day).startsWith("01/"))
        assertTrue(text(activity, R.id.tv_note).startsWith("We have been together for 3 years "))
    }

    @Test
    fun futureStartDateIsRefusedAndSavesNothingWhileTodayIsTaken() {
        // Saved yesterday at 23:59:59, a time of day still to come today.
        val saved = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, -1); set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59)
        }.timeInMillis
        prefs().edit().putLong("pref_love_start_date", saved).commit()
        val activity = launch().get()
        val before = text(activity, R.id.text_day_count)
        fun pick(day: Calendar) {
            openWaveItem(activity, 0)
            val dialog = latestDialog() as DatePickerDialog
            // The date-set callback is called directly instead of through the dialog's buttons, so
            // a date past the picker's limit can still be delivered.
            shadowOf(dialog).onDateSetListenerCallback.onDateSet(dialog.datePicker,
                day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
        }
        // Tomorrow is refused with a toast, and the count, the stored start and the year key stay
        // as they were.
        pick(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) })
        assertEquals("Invalid Date  ", ShadowToast.getTextOfLatestToast())
        assertEquals(before, text(activity, R.id.text_day_count))
        assertEquals(saved, prefs().getLong("pref_love_start_date", 0))
        assertFalse(prefs().contains("pref_love_year"))

        // The reset keeps the toast from the refusal from counting against the null check below.
        ShadowToast.reset()
        // Today is accepted: no toast appears, the count becomes 0, and the stored start is not in
        // the future.
        pick(Calendar.getInstance())
        assertNull(ShadowToast.getLatestToast())
        assertEquals("0", text(activity, R.id.text_day_count))
        assertTrue(prefs().getLong("pref_love_start_date", 0) <= System.currentTimeMillis())
    }

    @Test
    fun waveLevelFollowsDaysThenDecades() {
        val activity = launch().get()
        val wave = activity.findViewById<WaveLoadingView>(R.id.ivLove)
        val today = Calendar.getInstance()
        // years ago to the level: 30 days or less, under 700 days, over 700 days, then by decade.
        for ((yearsAgo, level) in listOf(0 to 10, 1 to 30, 2 to 42, 15 to 50, 25 to 70, 35 to 90)) {
            // Each pick keeps today's month and day, so the span is a whole number of years; the
            // failure message names that number.
            pickStartDate(activity, today[Calendar.YEAR] - yearsAgo, today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH])
            assertEquals("$yearsAgo years ago", level, wave.progressValue)
        }
    }

    @Test
    fun titlesWallpaperAndWaveColourFromTheWave() {
        val activity = launch().get()
        fun editTitle(which: Int, title: String) {
            openWaveItem(activity, which)
            latestDialog().findViewById<EditText>(R.id.EtName).setText(title)
            pressButton(DialogInterface.BUTTON_POSITIVE)
        }
        editTitle(1, "Us")
        assertEquals("Us", text(activity, R.id.text_top))
        assertEquals("Us", prefs().getString("pref_top_title", ""))
        // An empty bottom title is ignored, so the default Days stays.
        editTitle(2, "")
        assertEquals("Days", text(activity, R.id.text_bottom))
        editTitle(2, "Together")
        assertEquals("Together", prefs().getString("pref_bottom_title", ""))

        // Item 3 starts the wallpaper page with request code 3, like the settings row.
        openWaveItem(activity, 3)
        val wallpaper = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WallpaperActivity::class.java.name, wallpaper.intent.component!!.className)
        assertEquals(3, wallpaper.requestCode)

        openWaveItem(activity, 4)
        // The tapped colour is applied to both the wave and its border and is stored.
        val chosen = tapColourBelowCentre()
        pressButton(DialogInterface.BUTTON_POSITIVE)
        val wave = activity.findViewById<WaveLoadingView>(R.id.ivLove)
        assertEquals(chosen, wave.waveColor)
        assertEquals(chosen, wave.borderColor)
        assertEquals(chosen, prefs().getInt("pref_love_color", 0))
    }

    @Test
    fun tab2BreaksTheTimeDownAndTicks() {
        // Fourteen months back on the 1st gives 1 year, 2 months and this month's days since the
        // 1st, split into weeks and days; on the 17th, for example, 16 days shows as 2 weeks 2
        // days.
        val start = Calendar.getInstance().apply { add(Calendar.MONTH, -14); set(Calendar.DAY_OF_MONTH, 1) }
        prefs().edit().putLong("pref_love_start_date", start.timeInMillis).commit()
        val activity = launch().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val daysLeft = Calendar.getInstance()[Calendar.DAY_OF_MONTH] - 1
        assertEquals("1", text(activity, R.id.text_year))
        assertEquals("2", text(activity, R.id.text_month))
        assertEquals("${daysLeft / 7}", text(activity, R.id.text_week))
        assertEquals("${daysLeft % 7}", text(activity, R.id.text_day))
        assertTrue(text(activity, R.id.text_start_day).startsWith("01/"))
        val second = text(activity, R.id.text_sec)
        // A real sleep of over a second moves the wall clock on, and idleFor then runs the pending
        // tick, so the seconds text changes.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNotEquals(second, text(activity, R.id.text_sec))

        // Once the tab's view is destroyed, its clock no longer ticks.
        val clock = activity.findViewById<TextView>(R.id.text_sec)
        val tab2 = activity.supportFragmentManager.fragments.single { it is FragmentTab2 }
        // commitNow detaches tab 2 at once, destroying its view, and its old seconds view must
        // then stay unchanged after another second.
        activity.supportFragmentManager.beginTransaction().detach(tab2).commitNow()
        val shown = clock.text.toString()
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(shown, clock.text.toString())
    }

    @Test
    fun tab3LetterIsEditedSwappedKeptAndShared() {
        // A start 47 hours back reads as 1 day 23 hours in the letter.
        val start = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -47) }
        prefs().edit().putLong("pref_love_start_date", start.timeInMillis).commit()
        val controller = launch()
        var activity = controller.get()
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        settle()
        assertTrue(text(activity, R.id.tv_note).startsWith("We have been together for 1 day 23 hours "))

        // Paging to tab 1 destroys this tab's view: it stops ticking and observing.
        val note = activity.findViewById<TextView>(R.id.tv_note)
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        settle()
        // Once tab 3's view is gone, nothing is left observing leftName.
        assertFalse(ViewModelProviders.of(activity).get(LoveViewModel::class.java).leftName.hasObservers())
        val shown = note.text.toString()
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(shown, note.text.toString())
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        settle()

        assertEquals("Dear Lover 1,", text(activity, R.id.tv_note_extra_top))
        assertEquals("Yours, Lover 2", text(activity, R.id.tv_note_extra_bottom))
        fun chooseLetterItem(which: Int) {
            activity.findViewById<View>(R.id.btn_note_edit).performClick()
            settle()
            chooseItem(which)
        }
        fun writeLetter(letter: String) {
            chooseLetterItem(0)
            latestDialog().findViewById<EditText>(R.id.EtName).setText(letter)
            pressButton(DialogInterface.BUTTON_POSITIVE)
        }
        writeLetter("I love you")
        // An empty letter is ignored, so the first letter stays shown and stored.
        writeLetter("")
        assertEquals("I love you", text(activity, R.id.tv_note_extra))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_note_extra).visibility)
        assertEquals("I love you", prefs().getString("pref_love_letter", ""))

        // Item 1 swaps which name heads the letter and which signs it, and the swap survives
        // recreating the activity.
        chooseLetterItem(1)
        assertEquals("Dear Lover 2,", text(activity, R.id.tv_note_extra_top))
        activity = controller.recreate().get()
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        settle()
        assertEquals("Dear Lover 2,", text(activity, R.id.tv_note_extra_top))
        assertEquals("Yours, Lover 1", text(activity, R.id.tv_note_extra_bottom))

        // Item 2 shares the letter through a chooser around a send intent whose text has one line
        // each for the greeting, the letter, the time together and the signature.
        chooseLetterItem(2)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Love Days", shared.getStringExtra(Intent.EXTRA_SUBJECT))
        val letter = shared.getStringExtra(Intent.EXTRA_TEXT)!!
        val lines = letter.lines()
        assertEquals("Dear Lover 2,", lines[0])
        assertEquals("I love you", lines[1])
        assertTrue(lines[2].startsWith("We have been together for "))
        assertEquals("Yours, Lover 1", lines[3])
    }
}
