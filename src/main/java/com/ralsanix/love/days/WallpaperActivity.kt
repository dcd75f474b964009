/*
 * Lets the user choose a wallpaper, either from a three-column grid handled by WallpaperAdapter or
 * from a gallery image that is cropped with UCrop, copied into app storage and returned to the
 * caller as the activity result. A gallery pick arrives in onActivityResult under RESULT_LOAD_IMG
 * and goes to startCrop, and the crop then comes back under UCrop.REQUEST_CROP. The bottom strip
 * shows an AdMob banner and switches to an AppLovin MAX banner when that load fails, within an
 * hour of an AdMob click, or once the day's AdMob count passes 10. The day, count, click time and
 * banner heights are all kept in the shared preferences.
 */
package com.ralsanix.love.days

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.TypedArray
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar

class WallpaperActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Base name of the single crop target in the external cache, so each crop overwrites the same
     * file, and startCrop and clearTempFiles both delete it.
     */
    private val SAMPLE_CROPPED_IMAGE_NAME = "LoveCroppedImage"
    /**
     * Request code matched in onRequestPermissionsResult, where a granted read permission opens
     * the adapter's gallery picker.
     */
    private val REQUEST_STORAGE: Int = 1
    private val PREFS_NAME = "love_data"
    /**
     * The pref
     */
    lateinit var pref: SharedPreferences
    /**
     * Request code for the gallery pick handled in onActivityResult.
     */
    private val RESULT_LOAD_IMG: Int = 4
    private var maxAdView: MaxAdView? = null
    lateinit var mBackgroundImages: TypedArray
    lateinit var recycleView:RecyclerView
    /**
     * Holds its own typed array, which onDestroy recycles together with this activity's array.
     */
    lateinit var wallpaperAdapter: WallpaperAdapter
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBackWallpaper-> finish()
            R.id.LtAdQuotes -> {
                // Opens the store listing through a market URI, and when no app can handle it a
                // toast is shown instead.
                val uri =  Uri.parse("market://details?id=com.ralsanix.psychology.facts");

                val goToMarket =  Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch ( e: ActivityNotFoundException) {
                    Toast.makeText(this, " unable to find market app",
                        Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper)

        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        mBackgroundImages = resources.obtainTypedArray(R.array.background_images)
        val imageIndexselected = pref.getInt("pref_love_wall_paper", 1)
        val cropLastModified = pref.getLong("crop_last_m", 1)
        var wallpaperUirString = pref.getString("pref_love_wall_paper_uri", "none")
        if (imageIndexselected == 0 && wallpaperUirString != "none") {

            // The signature built from crop_last_m changes after each new crop, so an image saved
            // under the same path is loaded again instead of being taken from Glide's cache.
            Glide.with(this).load(wallpaperUirString)
                .signature(SampleObjectKey(cropLastModified))
                .skipMemoryCache(true)
                .into(findViewById<ImageView>(R.id.ivMain))
        } else {
            Glide.with(this).load(mBackgroundImages.getResourceId(imageIndexselected, -1)).asBitmap().diskCacheStrategy(
                DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.lov1)
                .into(findViewById<ImageView>(R.id.ivMain))
        }
        recycleView = findViewById(R.id.rcvWallPaper)
        wallpaperAdapter = WallpaperAdapter(this)
        val gridLayoutManager  = GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.rcvWallPaper).layoutManager = gridLayoutManager
        recycleView.adapter = wallpaperAdapter

        // Sizes the in-house placeholder before any banner request, using the stored height for
        // the current orientation, so the ad area keeps its height until a banner loads.
        setInhouseBannerHeight()
        initAdmobBanner()
        findViewById<ImageView>(R.id.ivBackWallpaper).setOnClickListener(this)
        findViewById<View>(R.id.LtAdQuotes).setOnClickListener(this)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A gallery result only starts the crop, and the wallpaper is returned later when the crop
        // result arrives.
        if (requestCode == RESULT_LOAD_IMG) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                val selectedImage = data.data
                Log.d("Gallery1", "is $selectedImage")
                selectedImage?.let { startCrop(it) }
            }
        } else {
            if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
                val resultUri = UCrop.getOutput(data)
                val fileName: String = SAMPLE_CROPPED_IMAGE_NAME + ".jpg"
                // This is the crop target passed to UCrop in startCrop, and its modification time
                // is sent back as crop_last_m to serve as the image signature.
                val myFile = File(externalCacheDir, fileName)
                resultUri?.let {
                    // The crop is copied into internal files storage because the cache copy is
                    // deleted in onDestroy and before the next crop.
                    val imageInFolder: String = copyFile(resultUri.toFile())
                    val returnIntent = Intent()
                    // Index 0 together with a URI is the same custom-image rule that onCreate
                    // reads back.
                    returnIntent.putExtra("selected_wallpaper", 0)
                    returnIntent.putExtra("selected_uri", imageInFolder)
                    returnIntent.putExtra("crop_last_m", myFile.lastModified())

                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {

        if (adMobBannerView != null) {
            adMobBannerView?.destroy()
        }
        mBackgroundImages.recycle()
        // Both typed arrays are recycled here, so neither may be read after this point.
        wallpaperAdapter.mBackgroundImages.recycle()
        super.onDestroy()
        // Deletes the crop file on a background thread after the activity is torn down.
        clearTempFiles()
    }

    /**
     * Delete temp files
     */
    fun clearTempFiles() {
        object : Thread() {
            override fun run() {
                val fileName: String = SAMPLE_CROPPED_IMAGE_NAME + ".jpg"
                val myFile = File(externalCacheDir, fileName)
                if (myFile.exists()) {
                    myFile.delete()
                }
                super.run()
            }
        }.start()
    }

    private fun startCrop(uri: Uri) {
        val fileName: String = SAMPLE_CROPPED_IMAGE_NAME + ".jpg"
        val myFile = File(externalCacheDir, fileName)
        if (myFile.exists()) {
            // An old crop is removed first so that the new one is written to a fresh file.
            myFile.delete()
        }
        UCrop.of(uri, Uri.fromFile(myFile)).start(this)
    }

    fun copyFile(imageFile: File): String {
        // The destination keeps the source's name inside filesDir and is overwritten, because
        // append is false.
        val destFile = File(filesDir, imageFile.name)
        val bufferSize = 512
        val buffer = ByteArray(bufferSize)
        FileInputStream(imageFile.absolutePath).use { `in` ->
            FileOutputStream(destFile, false).use { out ->
                var l = `in`.read(buffer, 0, bufferSize)
                // Copies in 512-byte chunks until read returns -1. For example, a 1300-byte file
                // is read as 512, 512 and 276 bytes, and the next read returns -1.
                while (l > 0) {
                    out.write(buffer, 0, l)
                    l = `in`.read(buffer, 0, bufferSize)
                }
            }
        }
        return destFile.absolutePath
    }

    override fun onRequestPermissionsResult(requestCode:Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.isNotEmpty()) {
                // Only the first permission and its first result are checked.
                if (permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    wallpaperAdapter.pickFromGallery()
                }
            }
        }
    }

    private var adMobBannerView: AdView? = null

    private fun initAdmobBanner() {
        adMobBannerView = AdView(this)
        adMobBannerView?.let { admobBanner ->
            val adSize: AdSize
            // From API 17 the banner uses an adaptive size that fits the screen width, and below
            // that it uses the fixed BANNER size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                adSize = getAdSize()
            } else {
                adSize = AdSize.BANNER
            }
            if (resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT
            ) {
                // The height is stored only the first time for each orientation, and
                // setInhouseBannerHeight uses it on later launches to size the placeholder.
                if (!pref.contains("banner_height_portrait")) {
                    pref.edit()
                        .putInt("banner_height_portrait", adSize.height)
                        .apply()
                }
            } else {
                if (!pref.contains("banner_height_landscape")) {
                    pref.edit()
                        .putInt("banner_height_landscape", adSize.height)
                        .apply()
                }
            }
            admobBanner.adSize = adSize
            admobBanner.adUnitId = resources.getString(R.string.admob_banner_id)
            val request: AdRequest = AdRequest.Builder().build()
            admobBanner.adListener = object : AdListener() {
                override fun onAdLoaded() {

                    // A loaded banner replaces the placeholder in the container.
                    findViewById<View>(R.id.LtAdQuotes).visibility = View.INVISIBLE
                    if (findViewById<LinearLayout>(R.id.LtAddFragment) != null) {
                        findViewById<LinearLayout>(R.id.LtAddFragment).removeAllViews()
                        findViewById<LinearLayout>(R.id.LtAddFragment)
                            .setBackgroundColor(resources.getColor(R.color.colorWhite))
                        findViewById<LinearLayout>(R.id.LtAddFragment).addView(adMobBannerView)
                    }

                    val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                    val shownDay = pref.getInt("banner_admob_shown_day", 0)
                    val editor = pref.edit()
                    // The first load on a new day of the year resets the count to 1, and each
                    // later load that day adds 1.
                    if (shownDay != today) {
                        editor.putInt("banner_admob_shown_day", today)
                        editor.putInt("banner_admob_count", 1)
                    } else {
                        editor.putInt(
                            "banner_admob_count",
                            pref.getInt("banner_admob_count", 0) + 1
                        )
                    }
                    editor.apply()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Any AdMob failure falls back to the MAX banner.
                    initMaxBanner()
                    super.onAdFailedToLoad(loadAdError)
                }

                // Opening or clicking the ad records the time, which starts the one-hour MAX
                // fallback checked below.
                override fun onAdOpened() {
                    val editor = pref.edit()
                    editor.putLong(
                        "banner_admob_click_time",
                        System.currentTimeMillis()
                    )
                    editor.apply()
                }

                override fun onAdClosed() {

                }

                override fun onAdClicked() {

                    val editor = pref.edit()
                    editor.putLong(
                        "banner_admob_click_time",
                        System.currentTimeMillis()
                    )
                    editor.apply()
                }

            }
            // getAdmobShowCount returns 0 on a new day. The count rises only in onAdLoaded, and a
            // stored count of 10 still passes the check, so AdMob requests stop once the count
            // reaches 11.
            val admobCount = getAdmobShowCount()
            // fall back to the MAX banner for an hour after an AdMob click, or after 10 AdMob banners a day
            if (pref.getLong(
                    "banner_admob_click_time",
                    0
                ) != 0L && pref.getLong(
                    "banner_admob_click_time",
                    0
                ) + 3600000 > System.currentTimeMillis()
            ) {
                initMaxBanner()
            } else if (admobCount <= 10) {

                admobBanner.loadAd(request)

            } else {
                initMaxBanner()
            }
        }

    }

    /**
     * Gets ad size.
     *
     * @return the ad size
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getAdSize(): AdSize {
        // Determine the screen width to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getRealMetrics(outMetrics)
        val density = outMetrics.density
        // Converts the screen width from pixels to dp. For example, 1080 px at density 3.0 gives
        // 360 dp.
        val adWidth = (outMetrics.widthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Gets admob show count.
     *
     * @return the admob show count
     */
    fun getAdmobShowCount(): Int {
        // On a new day this writes the day with a count of 0 and returns 0, and otherwise it
        // returns the stored count.
        val editor = pref.edit()
        val shownDay = pref.getInt("banner_admob_shown_day", 0)
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        if (today != shownDay) {
            editor.putInt("banner_admob_shown_day", today)
            editor.putInt("banner_admob_count", 0)
            editor.apply()
            return 0
        } else {
            return pref.getInt("banner_admob_count", 0)
        }
    }

    /**
     * Sets inhouse banner height.
     */
    fun setInhouseBannerHeight() {
        val appAdHeight = if (resources.configuration.orientation ==
            Configuration.ORIENTATION_PORTRAIT
        ) {
            // Falls back to 60 dp until an AdMob banner size has been stored for this orientation.
            pref.getInt("banner_height_portrait", 60)
        } else {
            pref.getInt("banner_height_landscape", 60)
        }
        if (findViewById<View>(R.id.LtAdQuotes) != null) {
            val layoutParams = findViewById<View>(R.id.LtAdQuotes).layoutParams
            if (layoutParams != null) {
                layoutParams.height = convertDpToPixel(
                    appAdHeight.toFloat(),
                    this
                ).toInt()
                findViewById<View>(R.id.LtAdQuotes).layoutParams = layoutParams
                // The container's minimum height matches the placeholder, so swapping in a banner
                // does not shrink the area.
                findViewById<LinearLayout>(R.id.LtAddFragment).minimumHeight = layoutParams.height
            }
        }
    }

    /**
     * Convert dp to pixel.
     *
     * @param dp      the dp
     * @param context the context
     * @return the float
     */
    private fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // Scales by densityDpi over 160. For example, 60 dp at 480 dpi gives 60 × 3 = 180 px.
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * Init max banner.
     */
    private fun initMaxBanner() {
        // Builds a new MAX view each time it is called, and it is added to the container only when
        // it loads.
        maxAdView = MaxAdView(resources.getString(R.string.max_banner_id), this)
        maxAdView?.setListener(object : MaxAdViewAdListener {

            override fun onAdLoaded(ad: MaxAd) {
                // Same container swap as the AdMob onAdLoaded, but with the MAX view.
                findViewById<View>(R.id.LtAdQuotes).visibility = View.INVISIBLE
                if (findViewById<LinearLayout>(R.id.LtAddFragment) != null) {
                    findViewById<LinearLayout>(R.id.LtAddFragment).removeAllViews()
                    findViewById<LinearLayout>(R.id.LtAddFragment)
                        .setBackgroundColor(resources.getColor(R.color.colorWhite))
                    findViewById<LinearLayout>(R.id.LtAddFragment).addView(maxAdView)
                }
            }

            // Failures leave the in-house placeholder visible.
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {

            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

            }

            override fun onAdExpanded(ad: MaxAd) {}

            override fun onAdCollapsed(ad: MaxAd) {}

            override fun onAdClicked(ad: MaxAd) {}
            override fun onAdDisplayed(ad: MaxAd) {
            }

            override fun onAdHidden(ad: MaxAd) {

            }
        })
        // Unlike the AdMob banner, the MAX banner takes its height from the banner_height
        // dimension.
        val adHeight = resources.getDimensionPixelSize(R.dimen.banner_height)
        maxAdView?.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adHeight)
        maxAdView?.loadAd()

    }

}
