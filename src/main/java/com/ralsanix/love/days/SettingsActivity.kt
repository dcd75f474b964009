/*
 * Shows the settings screen over the wallpaper chosen in the shared "love_data" preferences. A
 * stored index of 0 together with a saved URI means a user-picked image, and any other index picks
 * an entry from the background_images array. The typed array is read once during onCreate and
 * recycled right after, so it must not be read again later.
 */
package com.ralsanix.love.days

import android.content.SharedPreferences
import android.content.res.TypedArray
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {
    /**
     * The pref
     */
    lateinit var pref: SharedPreferences
    lateinit var mBackgroundImages: TypedArray

    
    var pinCode = ""
    private var one_time_pass: Boolean = false
    
    private val PREFS_NAME = "love_data"
    private val TAG = "PIN"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // let the layout extend behind the system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        mBackgroundImages = resources.obtainTypedArray(R.array.background_images)
        // Default index 1 and default URI "none" mean that a fresh install shows the array entry
        // at index 1.
        val imageIndexselected = pref.getInt("pref_love_wall_paper", 1)
        val wallpaperUirString = pref.getString("pref_love_wall_paper_uri", "none")
        if (imageIndexselected == 0 && wallpaperUirString != "none") {


            findViewById<ImageView>(R.id.ivMain).setImageURI(Uri.parse(wallpaperUirString))
        } else {
            // getResourceId returns -1 when the entry at this index holds no resource.
            findViewById<ImageView>(R.id.ivMain).setImageResource(mBackgroundImages.getResourceId(imageIndexselected, -1))
        }
        mBackgroundImages.recycle()



    }



}
