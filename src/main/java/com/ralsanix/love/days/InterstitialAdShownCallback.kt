/*
 * Updates MainActivity's ad state for a full-screen ad. Both showing and dismissing clear its
 * mAdmobInterstitial reference, and showing also stores the show time and a per-day show count in
 * its preferences.
 */
package com.ralsanix.love.days

import android.util.Log
import com.google.android.gms.ads.FullScreenContentCallback
import java.util.Calendar

class InterstitialAdShownCallback(
    private val activity: MainActivity
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        activity.mAdmobInterstitial = null
    }

    override fun onAdShowedFullScreenContent() {
        activity.mAdmobInterstitial = null
        Log.d("ADMOBinter", "ad shown in quote activity ")
        val shownTime = System.currentTimeMillis()
        val editor = activity.pref.edit()
        editor.putLong("inter_ad_shown_time", shownTime)
        // The count resets to 1 when the stored day-of-year differs from today, and grows by one
        // otherwise. For example, a stored day 40 with count 2 becomes 3 on day 40 and 1 on day
        // 41.
        val day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        if (activity.pref.getInt("inter_admob_shown_day", 0) != day) {
            editor.putInt("inter_admob_shown_day", day)
            editor.putInt("inter_admob_count", 1)
        } else {
            editor.putInt(
                "inter_admob_count",
                activity.pref.getInt("inter_admob_count", 0) + 1
            )
        }
        editor.apply()
    }
}
