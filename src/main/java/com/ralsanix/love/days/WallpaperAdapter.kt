/*
 * Shows the images from the background_images resource array as a wallpaper grid in
 * WallpaperActivity and turns a tap into an outcome for that activity. The activity reference is
 * cast from the context when view holders are created, so it is set before any click listener can
 * use it. Item 0 checks the storage permission and then sends a gallery pick request with code 4.
 * Any other item finishes the activity with its index as the result.
 */
package com.ralsanix.love.days

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.safedk.android.utils.Logger

class WallpaperAdapter(val mContext: Context) : RecyclerView.Adapter<WallpaperAdapter.ViewHolder>() {

    lateinit var activity: WallpaperActivity
    /**
     * The item count and each image come from this array, indexed by adapter position.
     */
    var mBackgroundImages: TypedArray = mContext.resources.obtainTypedArray(R.array.background_images)

    var hasPermission = false
    var REQUEST_WALLPAPER = 3
    private val REQUEST_STORAGE = 1
    private val RESULT_LOAD_IMG = 4


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperAdapter.ViewHolder {
        // Throws ClassCastException unless the adapter was built with a WallpaperActivity context.
        activity = mContext as WallpaperActivity
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_wallpaper_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mBackgroundImages.length()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // -1 is the fallback id when the entry at this position is not a resource.
        Glide.with(mContext).load(mBackgroundImages.getResourceId(position, -1)).thumbnail(0.5f).into(holder.ivBackground)
        holder.ivBackground.setOnClickListener {
            // The first item opens the gallery; the others return the chosen wallpaper index
            if (position == 0) {
                if (requestPerm(android.Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE)) {
                    pickFromGallery()
                }
            } else {
                val intent = Intent().apply {
                    // The extra is the adapter position itself, so tapping the third item returns
                    // 2.
                    putExtra("selected_wallpaper", position)
                }
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivBackground: ImageView = itemView.findViewById(R.id.ivWallPaper)
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it asks for the
     * permission (API 23 and up only) and returns false, so the caller does nothing on this tap.
     */
    private fun requestPerm(permission: String, request: Int): Boolean {

        hasPermission = false
        if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(activity, arrayOf(permission), request)
            }
        } else {
            hasPermission = true
        }
        return hasPermission
    }

    fun pickFromGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        logAndStartActivityForResult(activity, intent, RESULT_LOAD_IMG)
    }

    companion object {
        @JvmStatic
        fun logAndStartActivityForResult(
            activity: WallpaperActivity,
            intent: Intent?,
            requestCode: Int
        ) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/ralsanix/love/days/WallpaperActivity;->startActivityForResult(Landroid/content/Intent;I)V")
            // A null intent returns without starting anything.
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
