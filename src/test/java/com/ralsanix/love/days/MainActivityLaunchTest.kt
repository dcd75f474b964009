/*
 * Launches the main activity on fresh preferences and waits for the wallpaper bitmap. It then
 * collects the text of every visible TextView and draws the whole window to a PNG before asserting
 * on the default state. A second test checks that the first launch logs no in-app review request
 * under PlayCore, and that a later launch logs one after a second of looper time.
 */
package com.ralsanix.love.days

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import android.os.Looper
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The launch, as the README starts it: prints the text on screen and leaves target/main-screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityLaunchTest {
    @Test
    fun launchShowsProfilesWallpaperHeartTabsAndAdPlaceholder() {
        val activity = launch().get()
        val background = activity.findViewById<ImageView>(R.id.main_bg)
        val wallpaper = 0xFFFFCDD2.toInt()
        // settle waits on the pixel at (5, 5) of the background bitmap, so the capture below shows
        // the loaded wallpaper and not whatever was drawn first.
        settle { (background.drawable as? BitmapDrawable)?.bitmap?.getPixel(5, 5) == wallpaper }
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // A view that is not VISIBLE is skipped along with everything under it, so text in
            // hidden panes is never collected.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        println("Screen text: $texts")
        // The bitmap takes the decor view's laid-out size, so the PNG covers the whole window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path is resolved against the working directory the tests run in, and the
        // target directory has to exist there for the stream to open.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        assertTrue(texts.containsAll(listOf("Lover 1", "Lover 2", "0", "Love Days", "Settings")))
        // With no birthday stored, the left birthday view is GONE, while the right gender icon is
        // shown by default.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.profile_left_birth_day).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.profile_right_gender).visibility)
        // The default wallpaper is background_images entry 1 (light pink), not the placeholder.
        assertEquals(wallpaper, (background.drawable as BitmapDrawable).bitmap.getPixel(5, 5))
        val red = activity.resources.getColor(R.color.colorRed)
        assertEquals(PorterDuffColorFilter(red, PorterDuff.Mode.MULTIPLY),
            activity.findViewById<ImageView>(R.id.img_heart).colorFilter)
        // The pager holds three tabs.
        assertEquals(3, activity.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.LtAdQuotes).visibility)
        // Launching stores a today date, so the key is no longer 0 afterwards.
        assertNotEquals(0L, prefs().getLong("pref_love_today_date", 0))
    }

    @Test
    fun laterLaunchesAskForAReviewAfterASecond() {
        // The first launch runs through to destroy and is settled, and it must have logged nothing
        // under PlayCore.
        launch().pause().stop().destroy()
        settle()
        assertTrue(ShadowLog.getLogsForTag("PlayCore").isEmpty())
        launch()
        // Moving the main looper on by one second releases the delayed review request of the
        // second launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ShadowLog.getLogsForTag("PlayCore").any { it.msg.contains("requestInAppReview") })
    }
}
