package com.ralsanix.love.days

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The app as a person starts it: MainActivity through the launcher intent. */
fun launch(): ActivityController<MainActivity> {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    assertEquals(MainActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

fun prefs(): SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences("love_data", Context.MODE_PRIVATE)

/**
 * Runs the main looper (a few frames), and with a condition keeps on until it holds, letting
 * background loads (Glide) finish.
 */
fun settle(condition: (() -> Boolean)? = null) {
    repeat(if (condition == null) 3 else 150) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (condition?.invoke() == true) return
        if (condition != null) Thread.sleep(20)
    }
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/** Taps entry [which] of the list in the latest alert dialog. */
fun chooseItem(which: Int) {
    val dialog = latestDialog() as AlertDialog
    dialog.listView.performItemClick(null, which, which.toLong())
    settle()
}

/** Taps a button ([Dialog] BUTTON_* constant) of the latest dialog. */
fun pressButton(button: Int) {
    when (val dialog = latestDialog()) {
        is AlertDialog -> dialog.getButton(button).performClick()
        is android.app.AlertDialog -> dialog.getButton(button).performClick()
    }
    settle()
}

/** The first view of the given type under [root], depth first. */
fun <T : android.view.View> find(root: android.view.View, type: Class<T>): T? {
    if (type.isInstance(root)) return type.cast(root)
    if (root is android.view.ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
    return null
}

/** The colour in the middle of a drawable as it draws; none (0) while there is no drawable. */
fun centreColour(drawable: android.graphics.drawable.Drawable?): Int {
    if (drawable == null) return 0
    val bitmap = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
    drawable.setBounds(0, 0, 20, 20)
    drawable.draw(android.graphics.Canvas(bitmap))
    return bitmap.getPixel(10, 10)
}

/** Writes a [width] x [height] picture of one colour to [file]. */
fun writePicture(file: java.io.File, width: Int, height: Int, colour: Int,
                 format: android.graphics.Bitmap.CompressFormat = android.graphics.Bitmap.CompressFormat.PNG) {
    val bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(colour)
    file.outputStream().use { bitmap.compress(format, 90, it) }
}

/**
 * Grants the storage permission that [activity] asked for, answers its gallery request with a
 * [width] x [height] green picture, runs the crop screen that it starts and hands its result back.
 */
fun pickAndCropPicture(activity: android.app.Activity, width: Int, height: Int) {
    val picture = java.io.File(activity.cacheDir, "picked.png")
    writePicture(picture, width, height, android.graphics.Color.GREEN)
    val storage = android.Manifest.permission.READ_EXTERNAL_STORAGE
    assertEquals(storage, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    shadowOf(activity.application).grantPermissions(storage)
    activity.onRequestPermissionsResult(1, arrayOf(storage), intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
    val gallery = shadowOf(activity).nextStartedActivityForResult
    assertEquals(android.content.Intent.ACTION_PICK, gallery.intent.action)
    shadowOf(activity).receiveResult(gallery.intent, android.app.Activity.RESULT_OK,
        android.content.Intent().setData(android.net.Uri.fromFile(picture)))
    val cropIntent = shadowOf(activity).nextStartedActivityForResult.intent
    val crop = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity::class.java, cropIntent).create().get()
    shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
}

/** Taps the colour wheel of the latest dialog below its centre: the colour a quarter way round. */
fun tapColourBelowCentre(): Int {
    val picker = find(latestDialog().window!!.decorView, com.flask.colorpicker.ColorPickerView::class.java)!!
    picker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP,
        picker.width / 2f, picker.height / 2f + picker.height * 0.4f, 0))
    return android.graphics.Color.HSVToColor(floatArrayOf(90f, 1f, 1f))
}
