/*
 * Builds or removes the app's custom day-counter notification each time this broadcast arrives.
 * onReceive reads names, avatar paths, file-change stamps and the wallpaper choice from the
 * "love_data" preferences. If the count was last stored on an earlier calendar day, it recounts
 * the days, then fills a RemoteViews layout and posts it under one fixed id. Avatars and
 * background load later through Glide into NotificationTarget objects, which refresh that same
 * notification as each bitmap arrives. If neither the "always" nor the "daily" extra is true, the
 * notification with that id is cancelled instead.
 */
package com.ralsanix.love.days

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.NotificationTarget

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {
    private val PREFS_NAME = "love_data"
    lateinit var pref: SharedPreferences
    lateinit var mBackgroundImages: TypedArray
    /**
     * Each URI is set only when its stored path is not "none", and a null value makes the code
     * below fall back to a bundled drawable instead of a Glide load.
     */
    var leftUri: Uri? = null
    var rightUri: Uri? = null
    var wallpaperUri: Uri? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            // The typed array is opened on every broadcast and recycled at the end of onReceive,
            // so it must not be read after that point.
            pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mBackgroundImages = context.getResources().obtainTypedArray(R.array.background_images);
            val packageName = context.getPackageName()
            val remoteViews = RemoteViews(packageName, R.layout.layout_notification)
            // intent!! throws on a null intent; both extras default to false, and that case ends
            // in cancelling the notification.
            var notifyAlways = intent!!.getBooleanExtra("always", false)
            val notifyDaily = intent.getBooleanExtra("daily", false)

            val leftName =
                pref.getString("pref_left_name", context.getResources().getString(
                    R.string.lover_1))
            val leftAvartarPath =
                pref.getString("pref_left_image", "none")
            val rightAvartarPath =
                pref.getString("pref_right_image", "none")
            // These stamps become Glide signatures through SampleObjectKey, so a changed file at
            // the same path gets a new cache key; they are 0 when never stored.
            val leftAvartarModifyTime =
                pref.getLong("pref_left_file_m", 0)
            val rightAvartarModifyTime =
                pref.getLong("pref_right_file_m", 0)
            val wallpaperLastModify =
                pref.getLong("crop_last_m", 0)
            // Index into background_images, where 0 selects the user's own picture stored under
            // pref_love_wall_paper_uri.
            val wallpaperId =
                pref.getInt("pref_love_wall_paper", 0)
            val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notifyAlways || notifyDaily) {
                // Channels exist only from API 26; creating channel "1" again with the same id
                // updates it rather than adding a second one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val name = context.getResources().getString(R.string.app_name)
                    val description = context.getResources().getString(R.string.app_name)
                    val importance = NotificationManager.IMPORTANCE_DEFAULT
                    val mChannel = NotificationChannel("1", name, importance)
                    mChannel.description = description
                    mNotifyMgr.createNotificationChannel(mChannel)
                }
                if (leftAvartarPath != "none") {
                    val leftAvartarFile = File(leftAvartarPath!!)
                    // getUriForFile turns the stored absolute path into a content URI for the
                    // app's provider authority; it throws IllegalArgumentException if the file
                    // lies outside the provider's configured paths.
                    leftUri = FileProvider.getUriForFile(context,
                        "com.ralsanix.love.days.provider",
                        leftAvartarFile
                    )
                }
                if (rightAvartarPath != "none") {
                    val rightAvartarFile = File(rightAvartarPath!!)
                    rightUri = FileProvider.getUriForFile(context,
                        "com.ralsanix.love.days.provider",
                        rightAvartarFile
                    )
                }
                //date format
                val dateFormat = SimpleDateFormat("yyyyMMdd")
                val calendar = Calendar.getInstance()
                // Both sides are formatted as yyyyMMdd, so only the calendar day counts: times of
                // 00:01 and 23:59 on one day give equal strings.
                val currentTime = dateFormat.format(calendar.timeInMillis)
                //lay thoi gian ky niem ngay cua ngay hien  thoi
                val loveTodayDate =
                    pref.getLong("pref_love_today_date", calendar.timeInMillis)
                // When pref_love_today_date is missing, the default is now, so the strings match
                // and the stored count (default "1") is used unchanged.
                val formatTime = dateFormat.format(loveTodayDate)
                var dayLove =
                    pref.getString("pref_love_in_days", "1")
                // This branch writes only the day count and start date, not pref_love_today_date,
                // so later broadcasts on the same day repeat the recount.
                if (formatTime != currentTime) {
                    // nguoi dung chua khoi dong ung dung trong ngay hom nay
                    // can dem lai thoi gian
                    val loveTime = pref.getLong("pref_love_start_date", loveTodayDate)
                    val loveDate = Calendar.getInstance()
                    loveDate.timeInMillis = loveTime
                    // Only totalDay of the result is used, stored as a string for the text view.
                    val loveStruct = DateCalculator.calculateAge(loveDate, calendar)
                    dayLove = loveStruct.totalDay.toString()
                    val editor = pref.edit()
                    editor.putString("pref_love_in_days", dayLove)
                    // If the start date key was missing, loveTime fell back to loveTodayDate, and
                    // that value is what gets stored here.
                    editor.putLong("pref_love_start_date", loveTime)
                    editor.apply()
                }
                remoteViews.setTextViewText(R.id.left_lover_name, leftName)
                remoteViews.setTextViewText(R.id.right_lover_name,
                    pref.getString("pref_right_name",
                        context.getResources().getString(R.string.lover2)
                    )
                )
                remoteViews.setTextViewText(R.id.day_notification, dayLove)
                val notificationIntent = Intent(context, MainActivity::class.java)
                // CLEAR_TOP removes activities above an existing MainActivity in the task, so a
                // tap returns to that instance.
                notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                // The notification id doubles as the request code; UPDATE_CURRENT replaces the
                // extras of a matching earlier PendingIntent, and FLAG_IMMUTABLE is required from
                // API 31.
                val contentIntent = PendingIntent.getActivity(
                    context,
                    notificationId,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val mBuilder = NotificationCompat.Builder(context)

                val notification = mBuilder
                    .setContentTitle("love days")
                    .setSmallIcon(R.drawable.ic_like_red)
                    .setCustomContentView(remoteViews)
                    .setContentIntent(contentIntent)
                    .setChannelId("1")
                // Only "always" makes it ongoing; a daily-only notification can be swiped away.
                if (notifyAlways) {
                    notification.setOngoing(true)
                }
                // The Notification is built before the targets because each NotificationTarget
                // keeps it and re-notifies under notificationId once its bitmap is set.
                val notificationBuild = notification.build()
                val target_first = NotificationTarget(
                    context,
                    remoteViews, R.id.left_avatar, notificationBuild, notificationId
                )
                val targetSecond = NotificationTarget(
                    context,
                    remoteViews, R.id.right_avatar, notificationBuild, notificationId
                )
                val target_back = NotificationTarget(
                    context, remoteViews,
                    R.id.notification_background_layout,
                    notificationBuild, notificationId
                )
                // With id 0 and no stored path, no background load runs and the layout's own
                // background stays. Any other id loads getResourceId(wallpaperId, -1) from the
                // bundled array.
                if (wallpaperId == 0) {
                    //co hinh rieng cua nguoi dunng
                    val imagePath = pref.getString("pref_love_wall_paper_uri",
                        "none")
                    if (imagePath != "none"){
                        wallpaperUri = FileProvider.getUriForFile(context,
                            "com.ralsanix.love.days.provider",
                            File(imagePath!!)
                        )
                        // The crop timestamp signature forces a reload after re-cropping to the
                        // same path; lov1 shows until the bitmap arrives.
                        Glide.with(context) // replace with 'this' if it's in activity
                            .load(wallpaperUri)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.5f)
                            .signature(SampleObjectKey(wallpaperLastModify))
                            .placeholder(R.drawable.lov1)
                            .into(target_back)
                    }

                } else {
                    //co hinh nen trong bien dich
                    Glide.with(context)
                        .load(mBackgroundImages.getResourceId(wallpaperId, -1)) // replace with 'this' if it's in activity
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.5f)
                        .placeholder(R.drawable.lov1)
                        .into(target_back)
                }

                // With no stored avatar, the default drawable is put straight into remoteViews
                // before the notify call, so no async load is needed.
                if (leftUri != null) {
                    Glide.with(context) // replace with 'this' if it's in activity
                        .load(leftUri)
                        .asBitmap()
                        .thumbnail(0.5f)
                        .signature(SampleObjectKey(leftAvartarModifyTime))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.fake_avt_1)
                        .into(target_first)

                } else {
                    remoteViews.setImageViewResource(R.id.left_avatar, R.drawable.fake_avt_1)
                }
                if (null != rightUri) {
                    Glide.with(context) // replace with 'this' if it's in activity
                        .load(rightUri)
                        .asBitmap()
                        .thumbnail(0.5f)
                        .signature(SampleObjectKey(rightAvartarModifyTime))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.fake_avt_2)
                        .into(targetSecond)

                } else {
                    remoteViews.setImageViewResource(R.id.right_avatar, R.drawable.fake_avt_2)
                }
                // Glide loads run asynchronously, so this first post usually shows placeholders,
                // and the targets post the images afterwards under the same id.
                mNotifyMgr.notify(notificationId, notificationBuild)
            } else {
                // Cancelling by the shared id removes whichever notification the flag case posted
                // earlier.
                mNotifyMgr.cancel(notificationId)
            }
            // Recycled on both paths, after its only use in the else branch.
            mBackgroundImages.recycle()
        }
    }

    /**
     * The same id serves notify, cancel, the PendingIntent request code and all three targets, so
     * every broadcast replaces or removes one single notification.
     */
    val notificationId = 111 // any number
}
