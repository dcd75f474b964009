/*
 * Drives the main screen's heart and profile controls through their dialogs and checks both the
 * views and the stored preferences. A click opens a menu or dialog and settle lets it show. The
 * shared helpers then pick a list item, edit a field or press a button on the newest dialog.
 * Several checks make sure that cancel or empty input leaves the earlier value in place.
 */
package com.ralsanix.love.days

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    private val activity = launch().get()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun heartColourIsSetByOkAndKeptByCancel() {
        val heart = activity.findViewById<ImageView>(R.id.img_heart)
        val before = heart.colorFilter
        heart.performClick()
        settle()
        // Cancel must leave the filter as it was and must not store any heart colour key.
        tapColourBelowCentre()
        pressButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(before, heart.colorFilter)
        assertFalse(prefs().contains("pref_heart_color"))

        heart.performClick()
        settle()
        // The helper returns the colour it tapped, which OK must both store and apply as a
        // MULTIPLY filter.
        val chosen = tapColourBelowCentre()
        pressButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(chosen, prefs().getInt("pref_heart_color", 0))
        assertEquals(PorterDuffColorFilter(chosen, PorterDuff.Mode.MULTIPLY), heart.colorFilter)
    }

    @Test
    fun profilePictureIsPickedCroppedCopiedShownAndReset() {
        activity.findViewById<View>(R.id.person_info_left).performClick()
        settle()
        // Menu item 0 starts picking a picture; the helper supplies a 60 by 30 picture and crops
        // it, and the saved copy is checked to be 30 by 30.
        chooseItem(0)
        pickAndCropPicture(activity, 60, 30)

        val saved = File(prefs().getString("pref_left_image", "none")!!)
        // The stored path points into the app's files directory, not at the picked source.
        assertEquals(activity.filesDir, saved.parentFile)
        val copy = BitmapFactory.decodeFile(saved.path)
        assertEquals(30, copy.width)
        assertEquals(30, copy.height)
        val avatar = activity.findViewById<ImageView>(R.id.profile_left)
        // Waits until the centre of the avatar is strongly green, and then asserts on both the red
        // and green channels.
        settle { Color.green(centreColour(avatar.drawable)) > 200 }
        assertTrue(Color.red(centreColour(avatar.drawable)) < 60 && Color.green(centreColour(avatar.drawable)) > 200)

        activity.findViewById<View>(R.id.person_info_left).performClick()
        settle()
        // Item 1 resets the picture by storing the string none rather than removing the key.
        chooseItem(1)
        assertEquals("none", prefs().getString("pref_left_image", ""))
    }

    @Test
    fun nicknameEditFollowsInTab3AndEmptyIsIgnored() {
        // Tab 3 is shown first, so that its signature line exists and can be checked to follow the
        // new right-hand name.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        settle()
        fun editRightName(name: String) {
            activity.findViewById<View>(R.id.person_info_right).performClick()
            settle()
            chooseItem(2)
            latestDialog().findViewById<EditText>(R.id.EtName).setText(name)
            pressButton(DialogInterface.BUTTON_POSITIVE)
        }
        editRightName("Juliet")
        assertEquals("Juliet", text(R.id.profile_right_name))
        assertEquals("Juliet", prefs().getString("pref_right_name", ""))
        assertEquals("Yours, Juliet", text(R.id.tv_note_extra_bottom))
        // An empty name is ignored, and the earlier name stays on screen.
        editRightName("")
        assertEquals("Juliet", text(R.id.profile_right_name))
    }

    @Test
    fun birthdayIsSetInThePastAndHidden() {
        activity.findViewById<View>(R.id.person_info_left).performClick()
        settle()
        chooseItem(3)
        val picker = latestDialog() as DatePickerDialog
        // The picker's maximum date is no later than now, so a future birthday cannot be chosen.
        assertTrue(picker.datePicker.maxDate <= System.currentTimeMillis())
        // DatePicker months are 0-based, so 4 is May, shown and stored as 20/05/1995.
        picker.updateDate(1995, 4, 20)
        pressButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("20/05/1995", text(R.id.profile_left_birth_day))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.profile_left_birth_day).visibility)
        assertEquals("20/05/1995", prefs().getString("pref_left_dob", ""))

        activity.findViewById<View>(R.id.person_info_left).performClick()
        settle()
        // Item 4 hides the birthday view and stores none.
        chooseItem(4)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.profile_left_birth_day).visibility)
        assertEquals("none", prefs().getString("pref_left_dob", ""))
    }

    @Test
    fun genderIsSetAndHidden() {
        fun setGender(person: Int, which: Int) {
            activity.findViewById<View>(person).performClick()
            settle()
            // Item 5 opens the gender list; in that list, 1 stores female with its icon, and 2
            // stores hide and removes the icon.
            chooseItem(5)
            chooseItem(which)
        }
        setGender(R.id.person_info_left, 1)
        assertEquals("female", prefs().getString("pref_left_gender", ""))
        val icon = activity.findViewById<ImageView>(R.id.profile_left_gender)
        assertEquals(R.drawable.ic_gender_female, shadowOf(icon.drawable).createdFromResId)
        setGender(R.id.person_info_right, 2)
        assertEquals("hide", prefs().getString("pref_right_gender", ""))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.profile_right_gender).visibility)
    }

    @Test
    fun backAsksToExitAndYesCloses() {
        // Back on the main pane asks before exiting, and only the positive button finishes the
        // activity.
        activity.onBackPressed()
        settle()
        assertEquals(activity.getString(R.string.exit),
            latestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        pressButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }
}
