/*
 * Opens a new settings activity for each check and reads the drawable of its main image view. A
 * stored wallpaper index of 3 shows the wallpaper_3 resource. An index of 0 together with a stored
 * file path shows that file instead, which is recognised by its centre pixel being the blue it was
 * written with.
 */
package com.ralsanix.love.days

import android.graphics.Color
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsActivityTest {
    private fun shownWallpaper() =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().findViewById<ImageView>(R.id.ivMain).drawable

    @Test
    fun showsTheStoredWallpaperEntryOrCustomPicture() {
        prefs().edit().putInt("pref_love_wall_paper", 3).commit()
        assertEquals(R.drawable.wallpaper_3, shadowOf(shownWallpaper()).createdFromResId)

        val picture = File(org.robolectric.RuntimeEnvironment.getApplication().filesDir, "LoveCroppedImage.jpg")
        writePicture(picture, 20, 20, Color.BLUE)
        prefs().edit().putInt("pref_love_wall_paper", 0).putString("pref_love_wall_paper_uri", picture.path).commit()
        assertEquals(Color.BLUE, centreColour(shownWallpaper()))
    }
}
