/*
 * Drives the wallpaper flow end to end under Robolectric with native graphics, so drawables really
 * paint pixels. The settings button starts WallpaperActivity for a result, and each test builds
 * that screen from the recorded intent. A grid tap or a gallery pick with crop then finishes the
 * screen, and the test hands its result back to the main activity. Checks read the shared
 * "love_data" preferences and sample the centre pixel of the drawn wallpaper. The ad tests tell
 * which banner network was asked by the "AdView" and "MaxAdView" load logs. Every banner load in
 * this setup fails, so MAX also runs as the fallback whenever AdMob is tried.
 */
package com.ralsanix.love.days

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperTest {
    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own
     * freshly launched MainActivity.
     */
    private val main = launch().get()

    /** The wallpaper screen as the settings panel opens it. */
    private fun openWallpaperScreen(): Pair<Intent, WallpaperActivity> {
        main.findViewById<View>(R.id.change_wallpaper).performClick()
        // Robolectric only records a started activity and does not launch it, so the wallpaper
        // screen is built here from that same intent.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(WallpaperActivity::class.java, intent).setup().get()
        settle()
        return intent to screen
    }

    private fun tapEntry(screen: WallpaperActivity, position: Int) {
        val grid = screen.findViewById<RecyclerView>(R.id.rcvWallPaper)
        // A view holder exists only for rows that are laid out; the setup and settle calls in
        // openWallpaperScreen lay out the grid first.
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
    }

    private fun returnToMain(intent: Intent, screen: WallpaperActivity) {
        assertTrue(screen.isFinishing)
        // Passes the screen's result code and data to main's onActivityResult, as the system would
        // after finish; the assert above makes sure the screen did finish.
        shadowOf(main).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        settle()
    }

    /** Whether the main screen's wallpaper comes to show the colour that [shown] expects. */
    private fun mainWallpaperShows(shown: (Int) -> Boolean): Boolean {
        val background = main.findViewById<ImageView>(R.id.main_bg)
        // Keeps the looper running until the colour matches or settle's 150 rounds run out. It
        // then checks once more, so a timeout gives false rather than passing unchecked.
        settle { shown(centreColour(background.drawable)) }
        return shown(centreColour(background.drawable))
    }

    @Test
    fun gridEntryIsReturnedShownAndSaved() {
        val (intent, screen) = openWallpaperScreen()
        val grid = screen.findViewById<RecyclerView>(R.id.rcvWallPaper)
        assertEquals(4, grid.adapter!!.itemCount)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        val current = screen.findViewById<ImageView>(R.id.ivMain)
        // The preview is loaded in the background, so the test waits for its colour before
        // asserting.
        settle { centreColour(current.drawable) == 0xFFFFCDD2.toInt() }
        assertEquals(0xFFFFCDD2.toInt(), centreColour(current.drawable))
        tapEntry(screen, 2)
        returnToMain(intent, screen)
        // The tapped grid position, 2, is stored as the wallpaper index, and the main background
        // then draws that entry's colour.
        assertEquals(2, prefs().getInt("pref_love_wall_paper", 0))
        assertTrue(mainWallpaperShows { it == 0xFFC5E1A5.toInt() })
    }

    @Test
    fun galleryPictureIsCroppedCopiedAndBecomesTheWallpaper() {
        val (intent, screen) = openWallpaperScreen()
        tapEntry(screen, 0)
        // Entry 0 starts the gallery flow; the 30 x 50 picture is solid green.
        pickAndCropPicture(screen, 30, 50)
        returnToMain(intent, screen)

        // Index 0 marks a gallery picture, whose copy lies under main's filesDir. The defaults 1
        // and "none" make a missing value fail the checks.
        assertEquals(0, prefs().getInt("pref_love_wall_paper", 1))
        val saved = File(prefs().getString("pref_love_wall_paper_uri", "none")!!)
        assertEquals(main.filesDir, saved.parentFile)
        assertTrue(prefs().getLong("crop_last_m", 0) > 0)
        // Only requires green to dominate, not exact Color.GREEN.
        assertTrue(mainWallpaperShows { Color.green(it) > 200 && Color.red(it) < 60 })
    }

    @Test
    fun backArrowClosesAndInHouseAdOpensTheStore() {
        val (_, screen) = openWallpaperScreen()
        screen.findViewById<View>(R.id.ivBackWallpaper).performClick()
        assertTrue(screen.isFinishing)
        val (_, other) = openWallpaperScreen()
        other.findViewById<View>(R.id.LtAdQuotes).performClick()
        // The in-house ad item opens a market URI for another app's store page.
        assertEquals(Uri.parse("market://details?id=com.ralsanix.psychology.facts"), shadowOf(other).nextStartedActivity.data)
    }

    @Test
    fun admobBannerIsCappedAtTenADayAndPausedForAnHourAfterAClick() {
        val today = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        // Seeds the day, count and click time, builds a fresh WallpaperActivity, and reports which
        // banner loads were logged, as the pair (AdMob, MAX).
        fun bannersAsked(day: Int, count: Int, clicked: Long): Pair<Boolean, Boolean> {
            prefs().edit().putInt("banner_admob_shown_day", day).putInt("banner_admob_count", count)
                .putLong("banner_admob_click_time", clicked).commit()
            ShadowLog.clear()
            Robolectric.buildActivity(WallpaperActivity::class.java).setup()
            return ShadowLog.getLogsForTag("AdView").isNotEmpty() to ShadowLog.getLogsForTag("MaxAdView").isNotEmpty()
        }
        val now = System.currentTimeMillis()
        // AdMob first (MAX after its failure) up to 10 a day; MAX alone past that or within an hour of a click.
        assertEquals(true to true, bannersAsked(today, 10, 0))
        assertEquals(false to true, bannersAsked(today, 11, 0))
        // A click 30 minutes ago keeps AdMob out; one 61 minutes ago does not.
        assertEquals(false to true, bannersAsked(today, 0, now - 30 * 60_000))
        assertEquals(true to true, bannersAsked(today, 0, now - 61 * 60_000))
        // A stored day other than today resets the cap: AdMob is asked even at count 11, and the
        // count is left at 0.
        assertEquals(true to true, bannersAsked(today - 1, 11, 0))
        assertEquals(0, prefs().getInt("banner_admob_count", -1))
    }

    @Test
    fun interstitialIsOfferedAfterAWallpaperChangeOnceThreeHoursHavePassed() {
        var shows = 0
        // InterstitialAd is abstract here and its load always fails, so this object counts show
        // calls and reports the showing at once.
        val ad = object : InterstitialAd() {
            override fun show(activity: Activity) {
                shows++
                fullScreenContentCallback.onAdShowedFullScreenContent()
            }
        }
        // The app's callback writes the show time, the day and the daily count into the prefs
        // checked below.
        ad.fullScreenContentCallback = InterstitialAdShownCallback(main)
        fun changeWallpaper(lastShown: Long) {
            prefs().edit().putLong("inter_ad_shown_time", lastShown).commit()
            // Put back before each change, because a show clears mAdmobInterstitial, as asserted
            // below.
            main.mAdmobInterstitial = ad
            val (intent, screen) = openWallpaperScreen()
            // Entry 3 is a preset, so no gallery or crop step is needed.
            tapEntry(screen, 3)
            returnToMain(intent, screen)
        }
        val now = System.currentTimeMillis()
        val dialogs = ShadowDialog.getShownDialogs().size
        // Last shown two hours ago, under three, so no dialog offering the ad appears.
        changeWallpaper(now - 2 * 3_600_000)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        // Four hours ago is past the limit, so a dialog appears, and its positive button shows the
        // ad.
        changeWallpaper(now - 4 * 3_600_000)
        pressButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, shows)
        assertNull(main.mAdmobInterstitial)
        assertTrue(prefs().getLong("inter_ad_shown_time", 0) >= now)
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_YEAR], prefs().getInt("inter_admob_shown_day", 0))
        assertEquals(1, prefs().getInt("inter_admob_count", 0))
        // A second show that day adds one; the first show of another day starts again at 1.
        ad.fullScreenContentCallback.onAdShowedFullScreenContent()
        assertEquals(2, prefs().getInt("inter_admob_count", 0))
        // DAY_OF_YEAR runs from 1, so a stored 0 never matches today, and the next show counts as
        // the first of a new day.
        prefs().edit().putInt("inter_admob_shown_day", 0).commit()
        ad.fullScreenContentCallback.onAdShowedFullScreenContent()
        assertEquals(1, prefs().getInt("inter_admob_count", 0))
    }
}
