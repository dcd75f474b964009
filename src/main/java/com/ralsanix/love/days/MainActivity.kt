/*
 * Runs the app's main screen: a pager of counter pages over a wallpaper, two partner profiles
 * (name, photo, birthday, gender), a pulsing heart tinted in a colour the user picks, and a
 * settings panel shown in place of the main panel. Nearly all state lives in the "love_data"
 * SharedPreferences. onCreate reads them to rebuild the views, and each dialog and activity result
 * writes back to them before refreshing the alarms that drive AlarmReceiver. Profile edits share
 * the profile field, set by the tapped side before any dialog opens, so every later step knows
 * which side to change. Banners are tried on AdMob first and fall back to an AppLovin MAX banner,
 * and either one replaces an in-house placeholder. Interstitials are preloaded at start and
 * offered only after a wallpaper change, with all ads limited by timestamps and per-day counters
 * in the same preferences.
 */
package com.ralsanix.love.days

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator
import com.yalantis.ucrop.UCrop

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * Handles every tap on the screen in onClick, which dispatches on the view id, so each view wired
 * in onCreate must keep this activity as its listener.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Request code for the gallery pick; onActivityResult passes the returned Uri on to startCrop.
     */
    private val RESULT_LOAD_PROFILE = 5
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private val REQUEST_STORAGE = 1
    private val RESULT_LOAD_IMG = 2
    /**
     * Set by requestPerm, and true only when the permission was already granted at the moment of
     * the check.
     */
    internal var hasPermission = false
    /**
     * Which profile the open dialogs act on: 1 means the left side and any other value (2 here)
     * the right side. It is set in onClick before showAddInfoDialog and read again when the
     * gallery, crop and date results arrive, so it must not change in between.
     */
    private var profile = 1
    private val PREFS_NAME = "love_data"
    /**
     * Marks that the pending storage permission request came from the photo option, so a grant
     * leads straight on to pickFromGallery.
     */
    private var pick_from_gallery = false
    var leftName="Lover 1"
    var rightName="Lover 2"
    /**
     * Request code for WallpaperActivity, whose result carries the chosen wallpaper index and, for
     * a cropped image, its path and modification time.
     */
    var REQUEST_WALLPAPER=3
    lateinit var pref: SharedPreferences
    lateinit var viewPager: ViewPager
    /**
     * True while the settings panel is shown; onBackPressed uses it to return to the main panel
     * instead of asking to exit.
     */
    var settings = false
    lateinit var adapter: PagerAdapter
    lateinit var nativeAd: NativeAd
    lateinit var viewModel: LoveViewModel
    /**
     * Bundled wallpaper drawables from R.array.background_images, indexed by the stored wallpaper
     * number; number 0 is shown from the saved image path instead when one is stored.
     */
    lateinit var mBackgroundImages: TypedArray
    /**
     * Heart tint as an ARGB int, loaded from preferences in onCreate and used as the colour
     * picker's starting colour.
     */
    var color = 0
    /**
     * Base names of the crop output files in the external cache; each profile gets its own name,
     * so crops for the two sides never overwrite each other.
     */
    private val SAMPLE_CROPPED_IMAGE_NAME_1= "ProfileCroppedImage1"
    private val SAMPLE_CROPPED_IMAGE_NAME_2= "ProfileCroppedImage2"


    private var interstitialAd: InterstitialAd? = null
    /**
     * MAX interstitial, created only when the hourly limit in initMaxInterstitial allows it;
     * otherwise it stays null, which showAdDialog and onDestroy check.
     */
    private var maxinterstitialAd: MaxInterstitialAd? = null
    /**
     * AdMob interstitial, set when its load succeeds and reset to null on failure; a non-null
     * value is what makes showAdDialog pick it over MAX.
     */
    var mAdmobInterstitial: com.google.android.gms.ads.interstitial.InterstitialAd? = null


    /**
     * MAX banner, created only by initMaxBanner when AdMob is skipped or fails to load.
     */
    private var maxAdView: MaxAdView?=null
    private var adMobBannerView: AdView?=null

    private lateinit var nativeAdLayout: NativeAdLayout
    private lateinit var adView: LinearLayout
    private lateinit var nativeBannerAd: NativeBannerAd
    lateinit var nativeadView: LinearLayout
    /**
     * Tells the MAX SDK init callback to build the banner; set only when initMaxBanner ran before
     * the SDK was ready.
     */
    private  var loadBanner =false

    /**
     * Builds the screen in a fixed order. Preferences come first, since the ad setup, wallpaper,
     * profile and switches all read them. setInhouseBannerHeight runs before initAdmobBanner, so
     * on a first run the placeholder uses the 60 dp default until an adaptive height has been
     * saved.
     */
    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        pref=getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        mBackgroundImages = getResources().obtainTypedArray(R.array.background_images)
        viewPager = findViewById(R.id.view_pager)
        adapter = LoveCountViewPager(supportFragmentManager)
        viewPager.adapter = adapter

        MobileAds.initialize(this@MainActivity)
        AudienceNetworkAds.initialize(this@MainActivity)
        // MAX starts with loadBanner still false, so its init callback does nothing unless
        // initMaxBanner asks for a banner before init finishes.
        initMaxSDK()
        setInhouseBannerHeight()
        initAdmobBanner()
        loadAdmobInterstial()


        initMaxInterstitial()

        // The view model is shared with the pages; editNickName pushes new names into it and its
        // loveDate drives the observer below.
        viewModel = ViewModelProviders.of(this).get(LoveViewModel::class.java)
        // Pulses the heart by scaling both axes to 0.8 over one second. REVERSE with INFINITE
        // plays it back and forth without end.
        val heartAnimation = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<ImageView>(R.id.img_heart),
            PropertyValuesHolder.ofFloat("scaleX", 0.8f),
            PropertyValuesHolder.ofFloat("scaleY", 0.8f)
        )
        heartAnimation.duration = 1000
        heartAnimation.repeatMode = ObjectAnimator.REVERSE
        heartAnimation.repeatCount = ObjectAnimator.INFINITE
        heartAnimation.start()

        // The heart tint defaults to the red colour resource when no colour was chosen yet.
        color = pref.getInt("pref_heart_color", resources.getColor(R.color.colorRed ))
        val  loveDrawable= pref.getInt("pref_love_wall_paper", 1)
        val loveDrawableUri = pref.getString("pref_love_wall_paper_uri","none")
        val lastModified = pref.getLong("crop_last_m",1)
        // Wallpaper number 0 with a saved path means a cropped image from WallpaperActivity; any
        // other case loads the bundled drawable at that index. The default number 1 picks the
        // second array entry on a fresh install.
        if (loveDrawable==0 && loveDrawableUri!="none"){
            // The memory cache is skipped, and the saved crop time is passed as the signature,
            // which Glide adds to its cache key, so a new crop stored under the same path is
            // fetched again.
            Glide.with(this@MainActivity)
                .load(loveDrawableUri)
                .skipMemoryCache(true)
                .signature(SampleObjectKey(lastModified))
                .into(findViewById<ImageView?>(R.id.main_bg))
        }else{
            // getResourceId returns -1 when the index holds no resource; the placeholder stays
            // until the bitmap is decoded.
            Glide.with(this@MainActivity)
                .load(mBackgroundImages.getResourceId(loveDrawable,-1))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.lov1)
                .into(findViewById<ImageView?>(R.id.main_bg))
        }




        // MULTIPLY tints the heart image with the saved colour while keeping its shading.
        findViewById<ImageView>(R.id.img_heart).setColorFilter(color, PorterDuff.Mode.MULTIPLY)


       // Fills names, photos, birthdays and gender icons from preferences before the switches are
       // restored.
       setLoveData()
        // Switch states come from preferences: the always-on notification defaults to off and the
        // daily reminder to on.
        findViewById<SwitchCompat>(R.id.switch_always_love).isChecked = pref.getBoolean("pref_always_love", false)
        findViewById<SwitchCompat>(R.id.switch_daily_notify).isChecked = pref.getBoolean("pref_daily_notify", true)


        // The alarms are re-armed on each start to match the saved switches; setDailyNotifications
        // also writes pref_daily_notify back as true.
        if (findViewById<SwitchCompat>(R.id.switch_always_love).isChecked){
            updateNotifications()
        }
        if (findViewById<SwitchCompat>(R.id.switch_daily_notify).isChecked){
            setDailyNotifications()
        }

        // Whenever the view model's loveDate changes, the always-on notification is refreshed, but
        // only while its switch is on.
        viewModel.loveDate
            .observe(
                this
            ) {
                if (findViewById<SwitchCompat>(R.id.switch_always_love).isChecked){
                    updateNotifications()
                }
            }


        // Saves the current time on every start under pref_love_today_date.
        val todayCalender = Calendar.getInstance()
        val todayDate = todayCalender.timeInMillis
        val editor = pref.edit()
        editor.putLong("pref_love_today_date", todayDate)
        editor.apply()


        // Every view wired here is handled by onClick, which chooses the action by view id.
        findViewById<ImageView>(R.id.img_heart).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_settings).setOnClickListener(this)
        // Binds the dots indicator to the pager so it follows page swipes.
        findViewById<SpringDotsIndicator>(R.id.dots_indicator).setViewPager(viewPager)
        findViewById<RelativeLayout>(R.id.person_info_left).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.person_info_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_event).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.rate_app).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.privacy_app).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.feed_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.shareApp).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.set_daily_notify).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.set_alway_love).setOnClickListener(this)
        findViewById<View>(R.id.LtAdQuotes).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.change_wallpaper).setOnClickListener(this)
        val editor2 = pref.edit()
        // No review prompt on the very first launch, which only clears the flag. From the second
        // launch on, initReview is posted one second after onCreate.
        if (pref.getBoolean("firstLaunch", true)) {
            editor2.putBoolean("firstLaunch", false)
        } else {

            val handler = Handler()
            handler.postDelayed({
                initReview()
            }, 1000)
        }
        editor2.apply()

    }

    /**
     * Selects MAX mediation and starts the AppLovin SDK. The init callback builds a banner only
     * when loadBanner was set by an earlier initMaxBanner call.
     */
    private fun initMaxSDK(){
        AppLovinSdk.getInstance( this@MainActivity ).setMediationProvider( "max" )
        AppLovinSdk.initializeSdk( this@MainActivity ) { configuration: AppLovinSdkConfiguration ->
            if (loadBanner){
                initMaxBanner()
            }
        }
    }


    /**
     * Puts a MAX banner in place of the in-house placeholder. If the SDK is not ready yet, it sets
     * loadBanner and starts init again, and the init callback comes back here once the SDK is
     * ready.
     */
    private fun initMaxBanner() {
        if (AppLovinSdk.getInstance( this@MainActivity ).isInitialized){
            maxAdView = MaxAdView(resources.getString(R.string.max_banner_id),  this@MainActivity )
            maxAdView?.setListener(object :
                MaxAdViewAdListener {
                override fun onAdClicked(ad: MaxAd) {}
                override fun onAdCollapsed(ad: MaxAd) {}
                override fun onAdExpanded(ad: MaxAd) {}
                // When the banner loads, the in-house placeholder is hidden and the banner goes
                // into LtAddFragment. Old children are removed first so only one banner sits
                // there, and the null check covers layouts without that container.
                override fun onAdLoaded(ad: MaxAd) {
                    findViewById<View>(R.id.LtAdQuotes).visibility=View.INVISIBLE
                    if (findViewById<LinearLayout>(R.id.LtAddFragment) != null){
                        findViewById<LinearLayout>(R.id.LtAddFragment).removeAllViews()
                        findViewById<LinearLayout>(R.id.LtAddFragment).setBackgroundColor(resources.getColor(R.color.colorWhite))
                        findViewById<LinearLayout>(R.id.LtAddFragment).addView(maxAdView)
                    }

                }
                override fun onAdLoadFailed(adUnitId: String,  error: MaxError )
                {

                }
                override fun onAdDisplayed(ad: MaxAd) {

                }

                override fun onAdHidden(ad: MaxAd) {

                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                }
            })
            // Full width, with the height taken from the banner_height dimension.
            val heightPx = resources.getDimensionPixelSize( R.dimen.banner_height )
            maxAdView!!.layoutParams = FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, heightPx )
            maxAdView!!.loadAd()

        }else{
            loadBanner = true
            initMaxSDK()
        }
    }


    /**
     * Builds and preloads the MAX interstitial only when none was ever shown or at least an hour
     * (3,600,000 ms) has passed since inter_ad_shown_time. For example, after a showing at 10:00,
     * a start at 10:30 skips it and one at 11:05 loads it.
     */
    private fun initMaxInterstitial(){
        if (pref.getLong("inter_ad_shown_time",0) == 0L || pref.getLong("inter_ad_shown_time",0) + 3600000 <= System.currentTimeMillis()){
            maxinterstitialAd = MaxInterstitialAd(resources.getString(R.string.max_inter_id), this)
            maxinterstitialAd?.setListener(object: MaxAdListener{
                // Records when the interstitial appears. This timestamp feeds the hourly check
                // above and the three-hour checks in loadAdmobInterstial and onActivityResult.
                override fun onAdDisplayed(ad: MaxAd?) {
                    val currentTime = System.currentTimeMillis()
                    val editor = pref.edit()
                    editor.putLong("inter_ad_shown_time",currentTime)
                    editor.apply()
                }

                override fun onAdHidden(ad: MaxAd?) {

                }

                override fun onAdClicked(ad: MaxAd?) {

                }

                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {

                }

                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {

                }

                override fun onAdLoaded(ad: MaxAd?) {

                }

            })
            maxinterstitialAd!!.loadAd()
        }

    }

    private fun inflateBannerAd(nativeBannerAd: NativeBannerAd) {

        nativeBannerAd.unregisterView()

        nativeAdLayout = findViewById(R.id.native_banner_ad_container)

        val inflater = LayoutInflater.from(this@MainActivity)
        // Add the Ad view into the ad container.
        adView = inflater.inflate(R.layout.native_banner_layout, nativeAdLayout, false) as LinearLayout
        nativeAdLayout.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer: RelativeLayout = adView.findViewById(R.id.banner_ad_choices_container)
        val adOptionsView = AdOptionsView(this@MainActivity, nativeBannerAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon: MediaView = adView.findViewById(R.id.banner_native_icon_view)
        val nativeAdTitle: TextView = adView.findViewById(R.id.banner_native_ad_title)
        val nativeAdSocialContext: TextView = adView.findViewById(R.id.banner_native_ad_social_context)
        val sponsoredLabel: TextView = adView.findViewById(R.id.banner_native_ad_sponsored_label)
        val nativeAdCallToAction: Button = adView.findViewById(R.id.banner_native_ad_call_to_action)

        // Setting the Text
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdCallToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // You can use the following to specify the clickable areas.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdCallToAction)
        nativeBannerAd.registerViewForInteraction(
            adView, nativeAdIcon, clickableViews
        )
    }

    /**
     * Sets up the AdMob banner and picks which network serves it. AdMob loads only if no click was
     * recorded in the past hour and today's count is 10 or less; otherwise, or when the AdMob load
     * fails, initMaxBanner takes over.
     */
    private fun initAdmobBanner() {
          adMobBannerView = AdView(this)
        // Uses the adaptive size on API 17 and newer, and the fixed BANNER size before that.
        val adSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getAdSize()
        else
            AdSize.BANNER
        // Saves the banner height once per orientation; setInhouseBannerHeight reads it on later
        // starts so the placeholder matches the real banner.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
            if (!pref.contains( "banner_height_portrait" )) {
                pref.edit().putInt( "banner_height_portrait", adSize.height ).apply();
            }

        }else{
            if (!pref.contains( "banner_height_landscape" )) {
                pref.edit().putInt( "banner_height_landscape", adSize.height ).apply();
            }
        }
        adMobBannerView!!.setAdSize(adSize)
        adMobBannerView!!.adUnitId = resources.getString(R.string.admob_banner_id)

            val adRequest = AdRequest.Builder().build()
        adMobBannerView!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                findViewById<View>(R.id.LtAdQuotes).visibility=View.INVISIBLE
                if (findViewById<LinearLayout>(R.id.LtAddFragment) != null){
                    findViewById<LinearLayout>(R.id.LtAddFragment).removeAllViews()
                    findViewById<LinearLayout>(R.id.LtAddFragment).setBackgroundColor(resources.getColor(R.color.colorWhite))
                    findViewById<LinearLayout>(R.id.LtAddFragment).addView(adMobBannerView)
                }
                // Counts AdMob banner loads per day of the year. A new day stores that day and
                // restarts the count at 1, and the same day adds one; for example, day 45 with
                // count 3 becomes 4.
                val day = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
                val bannerAdShownDay = pref.getInt("banner_admob_shown_day", 0)
                val editor = pref.edit()

                if (bannerAdShownDay != day) {
                    editor.putInt("banner_admob_shown_day", day)
                    editor.putInt("banner_admob_count", 1)
                }else {
                    var adShownCount = pref.getInt("banner_admob_count", 0)
                    adShownCount++
                    editor.putInt("banner_admob_count", adShownCount)
                }
                editor.apply()
            }

            // A failed AdMob load falls back to the MAX banner.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                initMaxBanner()
                super.onAdFailedToLoad(loadAdError)
            }

            override fun onAdClosed() {

            }

            // Opening or clicking the banner saves the time, which keeps AdMob banners off for an
            // hour in the check below.
            override fun onAdOpened() {
                val editor = pref.edit()
                editor.putLong("banner_admob_click_time",System.currentTimeMillis())
                editor.apply()
            }

            override fun onAdClicked() {
                val editor = pref.edit()
                editor.putLong("banner_admob_click_time",System.currentTimeMillis())
                editor.apply()
            }
        }

        val adShowCount = getAdmobShowCount()

        // AdMob is requested while the stored count is 10 or less, so after a new-day reset to 0
        // up to eleven starts a day can use it, and from a count of 11 MAX serves instead. A click
        // at 14:00 sends every start before 15:00 to MAX.
        if (pref.getLong("banner_admob_click_time", 0) == 0L || pref.getLong("banner_admob_click_time", 0)+ 3600000 <=System.currentTimeMillis()) {
            if( adShowCount<= 10){
                adMobBannerView!!.loadAd(adRequest)
            }else{
                initMaxBanner()
            }
        } else{
            initMaxBanner()
        }


    }
    /**
     * Derives the adaptive banner width in dp as widthPixels / density; for example, 1080 px at
     * density 2.75 gives 392 dp. getRealMetrics measures the whole display, including system bar
     * areas.
     */
    fun getAdSize(): AdSize {
        // Determine the screen width to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getRealMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        val adWidth = (widthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Returns today's AdMob banner count. On a new day it returns 0 after saving today as the day
     * and resetting the count to 0, so onAdLoaded counts on from there.
     */
    fun getAdmobShowCount(): Int {
        var adShownCount = 0
        val day = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        val bannerAdShownDay = pref.getInt("banner_admob_shown_day", 0)
        val editor = pref.edit()
        if (day != bannerAdShownDay) {
            editor.putInt("banner_admob_shown_day", day)
            editor.putInt("banner_admob_count", 0)
            editor.apply()
        } else {
            // ad already shown today: return today's count
            adShownCount = pref.getInt("banner_admob_count", 0)
        }
        return adShownCount
    }


    private fun getDailyAdShowCount(): Int {
        var adShownCount = 0
        val day = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        val bannerAdShownDay = pref.getInt("banner_ad_shown_day", 0)
        val editor = pref.edit()
        if (day != bannerAdShownDay) {
            editor.putInt("banner_ad_shown_day", day)
            editor.putInt("banner_ad_count", 0)
            editor.apply()
        } else {
            // ad already shown today: return today's count
            adShownCount = pref.getInt("banner_ad_count", 0)
        }
        return adShownCount
    }

    /**
     * Reads every profile field from preferences and applies it to the views. The string "none"
     * marks an unset photo or birthday, so the photo keeps its layout avatar and the birthday line
     * is hidden.
     */
    private fun setLoveData(){

        leftName = pref.getString("pref_left_name",resources.getString(R.string.lover_1 ))!!
        rightName = pref.getString("pref_right_name",resources.getString(R.string.lover2))!!
        val leftImageUri = pref.getString("pref_left_image","none")
        val rightImageUri = pref.getString("pref_right_image","none")
        val leftImageLastModified =pref.getLong("pref_left_file_m",0)
        val rightImageLastModified =pref.getLong("pref_right_file_m",0)
        val leftBirthDay = pref.getString("pref_left_dob","none")
        val rightBirthDay = pref.getString("pref_right_dob","none")
        val leftGender = pref.getString("pref_left_gender","male")
        val rightGender = pref.getString("pref_right_gender","female")

        findViewById<TextView>(R.id.profile_left_name).text=leftName
        findViewById<TextView>(R.id.profile_right_name).text=rightName

        // Photos are copies in internal storage under fixed names. The saved file time is passed
        // as the signature and the memory cache is skipped, so a new crop under the same path is
        // loaded again.
        if (leftImageUri!="none"){
            Log.d( "Profileuri","right $leftImageUri" )
            Glide.with(this@MainActivity)
                .load(leftImageUri)
                .thumbnail(0.8f)
                .error(R.drawable.fake_avt_1)
                .signature(SampleObjectKey(leftImageLastModified))
                .skipMemoryCache(true)
                .into(findViewById<CircleImageView?>(R.id.profile_left))
        }

        if (rightImageUri!="none"){
            Log.d( "Profileuri","right $rightImageUri" )
            Glide.with(this).load(rightImageUri)
                .thumbnail(0.8f)
                .signature(SampleObjectKey(rightImageLastModified))
                .error(R.drawable.fake_avt_2)
                .skipMemoryCache(true)
                .into(findViewById<CircleImageView?>(R.id.profile_right))
            }

        // A saved birthday is shown as stored, already formatted by showCalender.
        if (leftBirthDay!="none"){
            findViewById<TextView>(R.id.profile_left_birth_day).visibility=View.VISIBLE
            findViewById<TextView>(R.id.profile_left_birth_day).text=leftBirthDay
        }else{
            findViewById<TextView>(R.id.profile_left_birth_day).visibility=View.GONE
        }


        if (rightBirthDay!="none"){
            findViewById<TextView>(R.id.profile_right_birth_day).visibility=View.VISIBLE
            findViewById<TextView>(R.id.profile_right_birth_day).text=rightBirthDay
        }else{
            findViewById<TextView>(R.id.profile_right_birth_day).visibility=View.GONE
        }

        // "hide" removes the icon, "male" shows the male icon, and any other value shows the
        // female one; only the "hide" case changes visibility.
        when (leftGender) {
            "hide" -> {
                findViewById<ImageView>(R.id.profile_left_gender).visibility=View.GONE
            }
            "male" -> {
                findViewById<ImageView>(R.id.profile_left_gender).setImageResource(R.drawable.ic_gender_male)
            }
            else -> {
                findViewById<ImageView>(R.id.profile_left_gender).setImageResource(R.drawable.ic_gender_female)
            }
        }

        when (rightGender) {
            "hide" -> {
                findViewById<ImageView>(R.id.profile_right_gender).visibility=View.GONE
            }
            "male" -> {
                findViewById<ImageView>(R.id.profile_right_gender).setImageResource(R.drawable.ic_gender_male)
            }
            else -> {
                findViewById<ImageView>(R.id.profile_right_gender).setImageResource(R.drawable.ic_gender_female)
            }
        }

    }

    /**
     * Dispatches taps by view id. The settings and main panels swap by visibility with the toolbar
     * restyled, and the settings flag records which panel is up.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_heart -> {
                selectColor()
            }
            R.id.button_settings -> {
                settings = true
                findViewById<FrameLayout>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.colorTransparent))
                findViewById<ImageView>(R.id.button_settings).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.button_event).visibility = View.VISIBLE
                findViewById<TextView>(R.id.screen_title).setText(R.string.title_settings)
                findViewById<RelativeLayout>(R.id.root_main).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.root_setting).visibility = View.VISIBLE
            }

            // The row flips the switch itself and then cancels or schedules the 22:20 daily alarm
            // to match.
            R.id.set_daily_notify -> {
                if (findViewById<SwitchCompat>(R.id.switch_daily_notify).isChecked) {
                    findViewById<SwitchCompat>(R.id.switch_daily_notify).isChecked = false
                    cancelNotifications()
                } else {
                    findViewById<SwitchCompat>(R.id.switch_daily_notify).isChecked = true
                    setDailyNotifications()
                }

            }

            R.id.change_wallpaper->{
                startActivityForResult(Intent(this@MainActivity, WallpaperActivity::class.java),REQUEST_WALLPAPER )
            }

            // Both branches flip the switch and then call updateNotifications, which reads the new
            // switch state into its extra and saves it, so the receiver learns whether the
            // always-on notification is wanted.
            R.id.set_alway_love -> {
                if (findViewById<SwitchCompat>(R.id.switch_always_love).isChecked) {
                    findViewById<SwitchCompat>(R.id.switch_always_love).isChecked = false
                    updateNotifications()
                } else {
                    findViewById<SwitchCompat>(R.id.switch_always_love).isChecked = true
                    updateNotifications()
                }

            }

            // Records the tapped side before opening the menu; every later dialog and result uses
            // profile to pick the left or right keys.
            R.id.person_info_left -> {
                profile = 1
                showAddInfoDialog()
            }

            R.id.person_info_right -> {
                profile = 2
                showAddInfoDialog()

            }
            R.id.button_event -> {
                displayMain()
            }

            R.id.rate_app -> {
                launchMarket()
            }
            R.id.privacy_app -> {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "https://app-privacy.example/privacy-policy.html".toUri()

                    )
                )
            }
            R.id.feed_back -> {
                sendFeedBack()
            }
            R.id.shareApp -> {
                shareApp()
            }
            R.id.LtAdQuotes->{
                // In-house ad: open the promoted app in the store
                val uri: Uri = "market://details?id=com.ralsanix.psychology.facts".toUri()
                val promotedAppLink = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(promotedAppLink)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun loadInterstitial() {

        interstitialAd = InterstitialAd(this, resources.getString(R.string.facebook_interstitial_id))
        if (interstitialAd != null)
            interstitialAd!!.loadAd()
    }

    /**
     * Requests an in-app review flow and launches it only when the request succeeds. The review
     * library decides whether a prompt actually appears, and failures are ignored.
     */
    private fun initReview() {
        val manager: ReviewManager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { }
            }
        }
    }



    private fun inflateAd(nativeAd: NativeAd) {

        nativeAd.unregisterView()

        nativeAdLayout = findViewById(R.id.native_ad_container)

        val inflater = LayoutInflater.from(this@MainActivity)
        nativeadView = inflater.inflate(R.layout.native_ad_layout, nativeAdLayout, false) as LinearLayout
        nativeAdLayout.addView(nativeadView)

        // Add the AdOptionsView
        val adChoicesContainer: LinearLayout = nativeadView.findViewById(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(this@MainActivity, nativeAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        val nativeAdIcon: MediaView = nativeadView.findViewById(R.id.native_ad_icon)
        val nativeAdTitle: TextView = nativeadView.findViewById(R.id.native_ad_title)
        val nativeAdMedia: MediaView = nativeadView.findViewById(R.id.native_ad_media)
        val nativeAdSocialContext: TextView = nativeadView.findViewById(R.id.native_ad_social_context)
        val nativeAdBody: TextView = nativeadView.findViewById(R.id.native_ad_body)
        val sponsoredLabel: TextView = nativeadView.findViewById(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction: Button = nativeadView.findViewById(R.id.native_ad_call_to_action)

        // Setting the Text
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext
        nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        // You can use the following to specify the clickable areas.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        nativeAd.registerViewForInteraction(
            nativeadView, nativeAdMedia, nativeAdIcon, clickableViews
        )
    }

    /**
     * Opens a plain-text send with the support address and subject filled in.
     */
    private fun sendFeedBack() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@developer.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Love Counter")
        startActivity(intent)
    }

    /**
     * Schedules a repeating alarm to AlarmReceiver at 22:20 each day with the daily extra. The
     * calendar keeps the current seconds and milliseconds, and a day is added when 22:20 today has
     * passed: at 23:00 the first alarm is 22:20 tomorrow, and at 09:00 it is 22:20 today. The
     * switch state is then saved as on.
     */
    @SuppressLint("SimpleDateFormat")
    private fun setDailyNotifications() {
        val notifyIntent = Intent(this, AlarmReceiver::class.java)
        notifyIntent.putExtra("daily", true)
        notifyIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // Request code 111 is the daily alarm's alone; updateNotifications uses 112, so neither
        // alarm replaces the other. FLAG_UPDATE_CURRENT swaps in these extras.
        val notifyPendingIntent = PendingIntent.getBroadcast(
            this, 111,
            notifyIntent,PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notificationManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 22
        calendar[Calendar.MINUTE] = 20
        var startTime = calendar.timeInMillis
        val now = System.currentTimeMillis()
        // One day in milliseconds. 86,400,000 fits in an Int, so the Int product converts to Long
        // without overflow.
        val day:Long = 1000 * 60 * 60 * 24
        if (now > startTime) {
            startTime += day
        }
        notificationManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            startTime,
            day,
            notifyPendingIntent
        )
        val editor = pref.edit()
        editor.putBoolean("pref_daily_notify", true)
        editor.apply()
    }
    /**
     * Back on the settings panel returns to the main panel; back on the main panel asks before
     * closing.
     */
    override fun onBackPressed() {
        if (settings) {
            displayMain()
        } else
        showdialog()
    }


    /**
     * Reverses the settings view: hides the settings root and back button, restores the toolbar
     * colour and title, and shows the main root.
     */
    private fun displayMain() {
        settings = false
        findViewById<RelativeLayout>(R.id.root_setting).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.button_event).visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.colorOver))
        findViewById<ImageView>(R.id.button_settings).visibility = View.VISIBLE
        findViewById<TextView>(R.id.screen_title).setText(R.string.app_name)
        findViewById<RelativeLayout>(R.id.root_main).visibility = View.VISIBLE
    }

    /**
     * Shares a plain-text store link built from this app's own package name through a chooser.
     */
    private fun shareApp() {
        val appTitle = getString(R.string.app_name)
        val appPackageName = packageName
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appTitle)
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out the App at: https://play.google.com/store/apps/details?id=$appPackageName")
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    /**
     * Opens this app's store page by package name, and shows a toast when no market app exists.
     */
    private fun launchMarket() {
        val uri: Uri = "market://details?id=$packageName".toUri()
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows a flower-style colour wheel starting from color. On ok the heart is retinted and the
     * choice is saved under pref_heart_color, while cancel leaves both unchanged.
     */
    private fun selectColor() {

        val editor = pref.edit();
        ColorPickerDialogBuilder.with(this, R.style.DialogTheme)
            .setTitle( "Choose color" )
            .initialColor( color )
            .wheelType( ColorPickerView.WHEEL_TYPE.FLOWER )
            .density( 12 )
            .setOnColorSelectedListener { }
            .setPositiveButton( "ok" ) { _, selectedColor, _ ->
                findViewById<ImageView>(R.id.img_heart)
                    .setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY)
                editor.putInt( "pref_heart_color", selectedColor )
                editor.apply()
            }
            .setNegativeButton( "cancel" ) { _, _ -> }
            .build()
            .show()
    }



    /**
     * Shows the per-profile menu. The which index follows array position, not the resource names:
     * 0 picks a photo, 1 resets the photo to the bundled avatar, 2 edits the name, 3 sets the
     * birthday, 4 hides it and 5 picks a gender.
     */
    private fun showAddInfoDialog(){

        var profileInfoArray = arrayOfNulls<CharSequence>(6)
        val leftProfilePic = resources.getString(R.string.profile_info_1)
        val rightProfilePic = resources.getString(R.string.profile_info_2)
        val mNickName = resources.getString(R.string.profile_info_3)
        val mBirthday = resources.getString(R.string.profile_info_5)
        val mSetGender = resources.getString(R.string.profile_info_6)
        val mHideBirthday = resources.getString(R.string.profile_info_7)

        profileInfoArray[0] = leftProfilePic
        profileInfoArray[1] = rightProfilePic
        profileInfoArray[2] = mNickName
        profileInfoArray[3] = mBirthday
        profileInfoArray[4] = mHideBirthday
        profileInfoArray[5] = mSetGender


        val builder = AlertDialog.Builder(this,R.style.DialogTheme)
        builder.setItems(profileInfoArray) { dialog, which ->
            when (which) {
                0->{
                    pick_from_gallery=true
                    // The gallery opens at once only if storage read is already granted; otherwise
                    // the permission is requested and onRequestPermissionsResult opens the gallery
                    // after a grant.
                    if (requestPerm( Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE)) {
                        pickFromGallery()
                    }
                }
                1->{
                    // Resetting stores "none", so later starts leave the layout avatar in place,
                    // and updateNotifications re-sends the alarm with the switch's current state.
                    val editor = pref.edit()
                    if (profile==1){
                        Glide.with(this).load(R.drawable.fake_avt_1)
                            .error(R.drawable.fake_avt_1)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(findViewById<CircleImageView?>(R.id.profile_left))
                        editor.putString("pref_left_image","none")
                        editor.apply()
                        updateNotifications()
                    }else{
                        Glide.with(this).load(R.drawable.fake_avt_2)
                            .error(R.drawable.fake_avt_2)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(findViewById<CircleImageView?>(R.id.profile_right))
                        editor.putString("pref_right_image","none")
                        editor.apply()
                        updateNotifications()
                    }
                }
                2->{
                    editNickName()
                }
                3->{
                    showCalender()
                }
                4->{
                    hideBirthday()

                }
                5->{
                    genderSelectionDialog()
                }
                else -> {
                    dialog.dismiss()
                }
            }
        }
        builder.show()
    }


    /**
     * Clears the current profile's birthday. "none" hides it on later starts, and the current time
     * saved as the millis value makes the date picker open on today next time.
     */
    private fun hideBirthday(){
        val day = System.currentTimeMillis()
        val editor = pref.edit()
        if (profile==1){
            findViewById<TextView>(R.id.profile_left_birth_day).visibility=View.GONE
            editor.putString("pref_left_dob","none")
            editor.putLong("pref_left_dob_m",day)
        }else{
            findViewById<TextView>(R.id.profile_right_birth_day).visibility=View.GONE
            editor.putString("pref_right_dob","none")
            editor.putLong("pref_right_dob_m",day)

        }
        editor.apply()
    }


    /**
     * Lets the user choose male, female or hidden for the current profile. The icon changes at
     * once and the choice is saved under the matching gender key, which setLoveData reads on the
     * next start.
     */
    private fun genderSelectionDialog(){
        var profileInfoArray = arrayOfNulls<CharSequence>(3)

        val male = resources.getString(R.string.male)
        val female = resources.getString(R.string.female)
        val hide = resources.getString(R.string.hide)

        profileInfoArray[0] = male
        profileInfoArray[1] = female
        profileInfoArray[2] = hide

        val editor = pref.edit()
        val builder = AlertDialog.Builder(this,R.style.DialogTheme)
        builder.setItems(profileInfoArray) { _, which ->
            when (which) {
                0->{
                    if (profile==1){
                        findViewById<ImageView>(R.id.profile_left_gender).visibility=View.VISIBLE
                        editor.putString("pref_left_gender","male")
                        findViewById<ImageView>(R.id.profile_left_gender).setImageResource(R.drawable.ic_gender_male)
                        editor.apply()
                    }else{
                        findViewById<ImageView>(R.id.profile_right_gender).visibility=View.VISIBLE
                        editor.putString("pref_right_gender","male")
                        findViewById<ImageView>(R.id.profile_right_gender).setImageResource(R.drawable.ic_gender_male)
                        editor.apply()

                    }

                }
                1->{
                    if (profile==1){
                        findViewById<ImageView>(R.id.profile_left_gender).visibility=View.VISIBLE
                        editor.putString("pref_left_gender","female")
                        findViewById<ImageView>(R.id.profile_left_gender).setImageResource(R.drawable.ic_gender_female)
                        editor.apply()
                    }else{
                        findViewById<ImageView>(R.id.profile_right_gender).visibility=View.VISIBLE
                        editor.putString("pref_right_gender","female")
                        findViewById<ImageView>(R.id.profile_right_gender).setImageResource(R.drawable.ic_gender_female)
                        editor.apply()
                    }
                }
                2->{
                    if (profile==1){
                        findViewById<ImageView>(R.id.profile_left_gender).visibility=View.GONE
                        editor.putString("pref_left_gender","hide")
                        editor.apply()
                    }else{
                        findViewById<ImageView>(R.id.profile_right_gender).visibility=View.GONE
                        editor.putString("pref_right_gender","hide")
                        editor.apply()
                    }
                }

            }
        }
        builder.show()
    }

  /**
   * Confirms exit: yes finishes the activity and cancel only closes the dialog.
   */
  private fun showdialog() {
        val builder = AlertDialog.Builder(this,R.style.DialogTheme)
        builder.setMessage(R.string.exit)
        builder.setPositiveButton(R.string.yes
        ) { dialog, _ ->
            finish()
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Edits the current profile's name. Names are reloaded from preferences first so the field
     * shows the saved value. An empty entry is dropped without saving; otherwise the name goes to
     * the label, the view model and preferences, and the always-on notification is refreshed when
     * enabled.
     */
    private fun editNickName(){
        leftName = pref.getString("pref_left_name", resources.getString(R.string.lover_1))!!
        rightName = pref.getString("pref_right_name", resources.getString(R.string.lover2))!!

        val editor = pref.edit()
        val view = layoutInflater.inflate(R.layout.layout_edit_name, null)

        val editLove = view.findViewById<EditText>(R.id.EtName)

        Log.d( "Names","left "+leftName+" right "+rightName )

        if ( profile == 1) {
            editLove.setText(leftName)
        }else{
            editLove.setText(rightName)
        }

        val builder =  AlertDialog.Builder(this,R.style.DialogTheme)
        builder.setView(view)
        builder.setPositiveButton(R.string.yes
        ) { dialog, _ ->

            if (editLove.text.toString().isNotEmpty()){
                if (profile == 1) {
                    editLove.clearComposingText()
                    findViewById<TextView>(R.id.profile_left_name).text=editLove.text
                    viewModel.setLeftName(editLove.text.toString())
                    editor.putString("pref_left_name",editLove.text.toString())
                }else{
                    editLove.clearComposingText()
                    findViewById<TextView>(R.id.profile_right_name).text=editLove.text
                    viewModel.setRightName(editLove.text.toString())
                    editor.putString("pref_right_name",editLove.text.toString())
                }
                editor.apply()
                if (findViewById<SwitchCompat>(R.id.switch_always_love).isChecked){
                    updateNotifications()
                }
            }





        }
        builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it sends a request on
     * API 23 and above and returns false, leaving the follow-up to onRequestPermissionsResult;
     * below API 23 no request is sent.
     */
    private fun requestPerm(permission: String, request: Int): Boolean {
        hasPermission = false
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(permission), request)
            }
        } else
            hasPermission = true
        return hasPermission
    }

    /**
     * Starts the system picker for any image type; the chosen Uri comes back under
     * RESULT_LOAD_PROFILE.
     */
    private fun pickFromGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, RESULT_LOAD_PROFILE)
    }

    /**
     * Continues the photo flow once storage read is granted; a denial or any other request code
     * does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_STORAGE && grantResults.isNotEmpty() && permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pick_from_gallery) {
                pickFromGallery()
            }

        }
    }

    /**
     * Handles three results. A gallery pick goes on to cropping, a finished crop is copied into
     * internal storage and becomes the current profile photo, and a wallpaper choice is applied
     * and may lead to the interstitial prompt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RESULT_LOAD_PROFILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val selectedImage = data.data
                Log.d( "Gallery1","is $selectedImage" )
                if (selectedImage!=null){
                    startCrop(selectedImage)
                }
            }
        }
        else if ((resultCode == Activity.RESULT_OK) && (requestCode == UCrop.REQUEST_CROP) ) {
            if (data != null) {
                val editor = pref.edit()
                val croppedUri = UCrop.getOutput(data);
                if (croppedUri!=null){
                    // The crop is copied out of the external cache before clearTempFiles runs,
                    // because that call deletes every file in the cache directory, including this
                    // crop output.
                    val fileUri =copyFile(croppedUri.toFile())
                    // Rebuilds the name of the cache file the crop was written to, using the same
                    // profile rule as startCrop.
                    val sampleImageNameExtra = if (profile==1) {
                        "$SAMPLE_CROPPED_IMAGE_NAME_1.jpg"
                    }else{
                        "$SAMPLE_CROPPED_IMAGE_NAME_2.jpg"
                    }
                    // The modification time is read from the crop output itself, before
                    // clearTempFiles starts, and saved with the path so setLoveData can use it as
                    // the image signature on later starts.
                    val lastModifiedCrop = File(externalCacheDir,sampleImageNameExtra)
                    if (profile == 1) {

                        Log.d( "Profileuri1","left "+fileUri )
                        editor.putString("pref_left_image", fileUri)
                        editor.putLong("pref_left_file_m",lastModifiedCrop.lastModified())
                        Glide.with(this)
                            .load(fileUri)
                            .thumbnail(0.8f)
                            .signature(SampleObjectKey(lastModifiedCrop.lastModified()))
                            .error(R.drawable.fake_avt_1)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(findViewById<CircleImageView?>(R.id.profile_left))
                    }else{
                        editor.putLong("pref_right_file_m",lastModifiedCrop.lastModified())
                        Log.d( "Profileuri1","right "+fileUri )
                        editor.putString("pref_right_image", fileUri)
                        Glide.with(this).load(fileUri)
                            .thumbnail(0.8f)
                            .signature(SampleObjectKey(lastModifiedCrop.lastModified()))
                            .error(R.drawable.fake_avt_2).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(findViewById<CircleImageView?>(R.id.profile_right))
                    }
                    clearTempFiles()
                    editor.apply()
                    if (findViewById<SwitchCompat>(R.id.switch_always_love).isChecked){
                        updateNotifications()
                    }
                }

            }
        }else if (requestCode==REQUEST_WALLPAPER && resultCode== RESULT_OK){
            if (data != null) {
                // Reads the wallpaper extras: the index, plus the path and modification time of a
                // cropped image. A missing extras bundle leaves the id null, and nothing is saved.
                val selecteWallpaperId = data.extras?.getInt("selected_wallpaper")
                val wallpaperLastModified = data.extras?.getLong("crop_last_m")
                val cropdData = data.extras?.getString("selected_uri","none")
                if (selecteWallpaperId!=null){
                    val editor = pref.edit()
                    // Index 0 with a real path means a cropped image: it is shown, and its path,
                    // index and time are saved. Index 0 with "none" changes nothing. Any other
                    // index loads the bundled drawable and saves only the index.
                    if (selecteWallpaperId==0){
                        if (cropdData!="none"){
                            Glide.with(this@MainActivity)
                                .load(cropdData)
                                .skipMemoryCache(true)
                                .signature(wallpaperLastModified?.let { SampleObjectKey(it) })
                                .into(findViewById<ImageView?>(R.id.main_bg))
                            editor.putInt( "pref_love_wall_paper", selecteWallpaperId )
                            editor.putString("pref_love_wall_paper_uri", cropdData)
                            if (wallpaperLastModified != null) {
                                editor.putLong("crop_last_m", wallpaperLastModified)
                            }
                            clearTempFiles()
                        }
                    }else{
                        Glide.with(this@MainActivity)
                            .load(mBackgroundImages.getResourceId(selecteWallpaperId,-1))
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.lov1)
                            .into(findViewById<ImageView?>(R.id.main_bg))
                        editor.putInt( "pref_love_wall_paper", selecteWallpaperId )
                    }
                        editor.apply();

                }
                if (findViewById<SwitchCompat>(R.id.switch_always_love).isChecked){
                    updateNotifications()
                }

                // Offers the interstitial only if one is ready (AdMob loaded, or a MAX ad
                // reporting ready) and at least three hours (10,800,000 ms) have passed since the
                // last showing. After a showing at 12:00, a change at 14:00 gets no offer and one
                // at 15:30 does.
                if (mAdmobInterstitial != null ||
                    (maxinterstitialAd != null && maxinterstitialAd!!.isReady)){
                    if (pref.getLong("inter_ad_shown_time",0L) == 0L || pref.getLong("inter_ad_shown_time",0L) + 10800000 <= System.currentTimeMillis()){
                        showAdDialog()
                    }
                }
            }

        } else if (resultCode == UCrop.RESULT_ERROR) {
            val cropError = UCrop.getError(data!!);
            Log.d("Gallery1","Throwable  ${cropError!!.message}");
        }

        super.onActivityResult(requestCode, resultCode, data)
    }



    /**
     * Sends the picked image to UCrop with a fixed output file per profile in the external cache.
     * Any old file is deleted first so the crop writes a fresh one, and the result returns under
     * UCrop.REQUEST_CROP.
     */
    private fun startCrop(selectedUri: Uri) {

        val sampleImageNameExtra = if (profile==1) {
            "$SAMPLE_CROPPED_IMAGE_NAME_1.jpg"
        }else{
            "$SAMPLE_CROPPED_IMAGE_NAME_2.jpg"
        }

        val croppedFile = File(externalCacheDir, sampleImageNameExtra)
        if (croppedFile.exists()) {
            croppedFile.delete()
        }
        val destinationUri: Uri = Uri.fromFile(croppedFile)

        UCrop.of(selectedUri, destinationUri)
            .start(this);
    }
    /**
     * Fires a one-off alarm to AlarmReceiver right away under request code 112, carrying the
     * always switch state. FLAG_UPDATE_CURRENT puts the new extra into the existing PendingIntent.
     * The alarm is exact and allowed while idle on API 23+, exact on API 19+, and plain below
     * that. The state is also saved as pref_always_love.
     */
    private fun updateNotifications() {
        val notifyIntent = Intent(this, AlarmReceiver::class.java)
        notifyIntent.putExtra("always", findViewById<SwitchCompat>(R.id.switch_always_love).isChecked)
        notifyIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        val notifyPendingIntent = PendingIntent.getBroadcast(this, 112, notifyIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val updateTime = System.currentTimeMillis()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, updateTime, notifyPendingIntent)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                notificationManager.setExact(AlarmManager.RTC_WAKEUP, updateTime, notifyPendingIntent)
            } else {
                notificationManager[AlarmManager.RTC_WAKEUP, updateTime] = notifyPendingIntent
            }
        }
        val editor = pref.edit()
        editor.putBoolean("pref_always_love", findViewById<SwitchCompat>(R.id.switch_always_love).isChecked)
        editor.apply()
    }

    private fun cancelNotifications() {
        val cancelIntent = Intent(this, AlarmReceiver::class.java)
        // The intent carries no extras, but it still matches the daily alarm's PendingIntent with
        // request code 111, so only the daily alarm is cancelled.
        val cancelPendingIntent = PendingIntent.getBroadcast(this, 111, cancelIntent, PendingIntent.FLAG_IMMUTABLE)
        val notificationManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        notificationManager.cancel(cancelPendingIntent)
        val editor = pref.edit()
        editor.putBoolean("pref_daily_notify", false)
        editor.apply()
    }

    /**
     * Copies a file into internal storage under the same name, overwriting any earlier copy, in
     * 512-byte chunks until read returns -1 at the end. Both streams are closed by use, and the
     * returned absolute path is what gets stored in preferences.
     */
    fun copyFile(source: File): String {
        val destination = File(filesDir,source.name)
        val data = ByteArray(512)
        FileInputStream(source.absolutePath).use { input ->
            FileOutputStream(destination, false).use { output ->
                var count = input.read(data, 0, data.size)
                while (count > 0) {
                    output.write(data, 0, count)
                    count= input.read(data, 0, data.size)
                }
            }
        }
        return destination.absolutePath
    }
    /**
     * Deletes every file directly in the external cache directory on a new thread so the UI is not
     * held up; when the directory is unavailable the list is null and nothing happens. Callers
     * must copy out anything they still need first.
     */
    fun clearTempFiles() {
        object : Thread() {
            override fun run() {
                val files = externalCacheDir?.listFiles()
                if (files != null) {
                    for (file in files) {
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                }
            }
        }.start()
    }
    /**
     * Opens a date picker for the current profile at the saved millis, or today when none is
     * saved, and maxDate blocks future dates. A picked date is set on the same calendar, shown as
     * dd/MM/yyyy and saved both as text and as millis; for example, 5 March 1995 arrives as month
     * 2 and shows as 05/03/1995.
     */
    @SuppressLint("SimpleDateFormat")
    private fun showCalender() {
        val editor = pref.edit()
        val c = Calendar.getInstance()
        if (profile==1){
            c.timeInMillis=pref.getLong("pref_left_dob_m",System.currentTimeMillis())
        }else{
            c.timeInMillis=pref.getLong("pref_right_dob_m",System.currentTimeMillis())
        }
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        Log.d("DOM", "" + day)
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val datePickerDialog = DatePickerDialog(this, R.style.DialogTheme,
            { _, year, monthOfYear, dayOfMonth ->
                if (profile==1){
                    c[year, monthOfYear] = dayOfMonth
                    findViewById<TextView>(R.id.profile_left_birth_day).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.profile_left_birth_day).text=dateFormat.format(c.timeInMillis)
                    editor.putString("pref_left_dob",findViewById<TextView>(R.id.profile_left_birth_day).text.toString())
                    editor.putLong("pref_left_dob_m",c.timeInMillis)

                }else{
                    c[year, monthOfYear] = dayOfMonth
                    findViewById<TextView>(R.id.profile_right_birth_day).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.profile_right_birth_day).text=dateFormat.format(c.timeInMillis)
                    editor.putString("pref_right_dob",findViewById<TextView>(R.id.profile_right_birth_day).text.toString())
                    editor.putLong("pref_right_dob_m",c.timeInMillis)

                }
                editor.apply()
            },  year, month, day)
       datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        datePickerDialog.show()
    }



    /**
     * Sizes the in-house placeholder to the saved banner height for the current orientation, or 60
     * dp when none is saved. LtAddFragment gets the same minimum height, so putting in a real
     * banner keeps the layout height.
     */
    fun setInhouseBannerHeight() {
        val bannerHeight: Int =
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                pref.getInt( "banner_height_portrait", 60 );
            } else {
                pref.getInt( "banner_height_landscape", 60 );
            }
        if (findViewById<View>(R.id.LtAdQuotes) != null) {
            val params = findViewById<View>(R.id.LtAdQuotes).layoutParams
            if (params != null) {
                params.height = (convertDpToPixel( (bannerHeight).toFloat(), this ).toInt());
                findViewById<View>(R.id.LtAdQuotes).layoutParams = params
                findViewById<LinearLayout>(R.id.LtAddFragment).minimumHeight = params.height
            }
        }
    }

    /**
     * Converts dp to pixels as dp × densityDpi / 160; for example, 60 dp at 480 dpi gives 180 px.
     */
    private fun convertDpToPixel(bannerHeight: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return bannerHeight * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Loads the AdMob interstitial only when today's count is 5 or less and at least three hours
     * have passed since the last interstitial showing. On success the ad is kept and given
     * InterstitialAdShownCallback for its show events. On failure mAdmobInterstitial is cleared,
     * which lets showAdDialog use MAX instead.
     */
    private fun loadAdmobInterstial(){
        if (getAdmobInterCount() <= 5){

            if(pref.getLong("inter_ad_shown_time",0L) == 0L || pref.getLong("inter_ad_shown_time",0L) + 10800000 <= System.currentTimeMillis()) {
                val adRequest = AdRequest.Builder().build()

                com.google.android.gms.ads.interstitial.InterstitialAd.load(this,resources.getString(R.string.admob_inter_id), adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                            mAdmobInterstitial = interstitialAd
                            mAdmobInterstitial!!.fullScreenContentCallback = InterstitialAdShownCallback(this@MainActivity)
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            mAdmobInterstitial = null
                        }
                    })
            }
        }
    }

    /**
     * Asks before a full-screen ad. Ok shows the AdMob interstitial if one is loaded, otherwise
     * the MAX one, and then closes the dialog.
     */
    private fun showAdDialog() {
        val builder = AlertDialog.Builder(this,R.style.DialogTheme)
        builder.setMessage(R.string.ad_alert)
        builder.setPositiveButton(R.string.ok
        ) { dialog, _ ->
            if(mAdmobInterstitial != null){
                showAdmobInterstial()
            }else if (maxinterstitialAd != null){
                maxinterstitialAd!!.showAd()
            }
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Returns today's AdMob interstitial count. On a new day it returns 0 after saving that day
     * and resetting the count.
     */
    fun getAdmobInterCount(): Int {
        var adShownCount = 0
        val day = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        val interAdShowDay = pref.getInt("inter_admob_shown_day", 0)
        val editor = pref.edit()
        if (day != interAdShowDay) {
            editor.putInt("inter_admob_shown_day", day)
            editor.putInt("inter_admob_count", 0)
            editor.apply()
        } else {
            // ad already shown today: return today's count
            adShownCount = pref.getInt("inter_admob_count", 0)
        }
        return adShownCount
    }

    private fun showAdmobInterstial() {
        if (mAdmobInterstitial != null){
            mAdmobInterstitial!!.show(this@MainActivity)
        }


    }

    /**
     * Releases the MAX interstitial and the AdMob banner before the activity goes away.
     */
    override fun onDestroy() {
        if (maxinterstitialAd != null){
            if(maxinterstitialAd != null){
                maxinterstitialAd!!.destroy()
            }
        }
        if (adMobBannerView != null){
            if (adMobBannerView != null){
                adMobBannerView!!.destroy()
            }
        }

        super.onDestroy()
    }
}
