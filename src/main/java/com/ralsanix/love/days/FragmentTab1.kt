/*
 * Shows a love-day counter on a wave-fill view and lets the user change the start date, the two
 * headings, a wallpaper and the wave color. onAttach supplies the context, then onCreateView opens
 * the love_data SharedPreferences, restores the headings and color, saves today as the start date
 * on first run and recomputes the day count from the stored start. Tapping the wave opens a
 * five-item menu, and its handlers write each choice back to the same preferences so the next
 * onCreateView shows it. A picked date also goes to the activity-scoped LoveViewModel and reruns
 * setProgress, which sets the fill level from the stored years and day count.
 */
package com.ralsanix.love.days

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.safedk.android.utils.Logger

import java.text.SimpleDateFormat
import java.util.Calendar

import me.itangqi.waveloadingview.WaveLoadingView

/**
 * Needs mContext from onAttach before onCreateView runs, since pref and every dialog are built
 * from it.
 */
class FragmentTab1 : Fragment(), View.OnClickListener {
    var sd: SendInterface? = null
    lateinit var iLove: WaveLoadingView
    lateinit var viewModel: LoveViewModel
    lateinit var mContext: Context
    lateinit var pref: SharedPreferences


    private val PREFS_NAME = "love_data"

    lateinit var tvTop: TextView
    lateinit var tvBottom: TextView
    lateinit var tvDays: TextView
    /**
     * Selects the heading that editTitle edits: 1 means the top heading, and any other value means
     * the bottom one.
     */
    var title = 1

    var REQUEST_WALLPAPER = 3

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.layout_pager1, container, false)

        // Define Preferences
        pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // Find the wave loader id from pager
        iLove = view.findViewById(R.id.ivLove)

        // Headings of pager
        tvTop = view.findViewById(R.id.text_top)
        tvBottom = view.findViewById(R.id.text_bottom)
        tvDays = view.findViewById(R.id.text_day_count)

        /**
         * If user have already saved Top & Bottom Headings then display them
         * else display default headings
         */
        tvTop.text = pref.getString("pref_top_title", mContext.resources.getString(R.string.in_love))
        tvBottom.text = pref.getString("pref_bottom_title", mContext.resources.getString(R.string.days))

        /**
         * If user have already saved a love start date then set days
         * else set default love as current Date
         */
        val LvInDays = pref.getString("pref_love_in_days", "1")!!
        // On first run no start date is stored, so setDefaultLoveDate saves today; the getLong
        // below then reads that value back.
        if (pref.contains("pref_love_start_date"))
            tvDays.text = LvInDays
        else
            setDefaultLoveDate()

        /**
         * Setting wave color and border color as per preference
         * If user dont have color preference , then app has default color as red
         */

        iLove.waveColor = pref.getInt("pref_love_color", resources.getColor(R.color.colorRed))
        iLove.borderColor = pref.getInt("pref_love_color", resources.getColor(R.color.colorRed))

        var t1: Calendar = Calendar.getInstance()
        // The start date is saved by now, so the count follows it on every later day.
        t1.timeInMillis = pref.getLong("pref_love_start_date", System.currentTimeMillis())

        // The count is recomputed against now on each view creation, while setProgress still reads
        // the pref_love_in_days value stored at the last save.
        var diff = DateCalculator.calculateAge(t1, Calendar.getInstance())
        tvDays.setText("" + diff.totalDay)

        setProgress()

        // The view model is scoped to the host activity, so anything else that asks that activity
        // gets the same LoveViewModel; showCalender pushes picked dates into it.
        viewModel = activity?.let { ViewModelProviders.of(it).get(LoveViewModel::class.java) }!!
        iLove.setOnClickListener(this)

        return view
    }


    /**
     * Sets Progress of Wave loader
     * it checks the years to set the ratio
     */
    private fun setProgress() {
        // Only showCalender writes pref_love_year, so after the first-run default this stays 0
        // until a date is picked.
        var Year = pref.getInt("pref_love_year", 0)


        val LvInDays = pref.getString("pref_love_in_days", "1")
        // The stored string is only ever written as a whole-number day count or defaults to "1",
        // which lets toInt parse it.
        var days: Int = LvInDays!!.toInt()

        var tenth = Year / 10


        // The day count is checked first, whatever the years. Examples: 20 days gives 10; 800 days
        // with Year 2 gives tenth 0 and more than 700 days, so 42; Year 15 gives tenth 1, so 50;
        // Year 35 gives tenth 3, so 90.
        if (days <= 30)
            iLove.progressValue = 10
        else if (tenth == 2)
            iLove.progressValue = 70
        else if (tenth == 1)
            iLove.progressValue = 50
        else if (tenth == 0) {
            if (days > 700) {
                iLove.progressValue = 42
            }else
                iLove.progressValue = 30

        } else if (Year == 0)
            iLove.progressValue = 30
        else
            iLove.progressValue = 90
    }


    /**
     * Sets Default love date as current date
     */
    private fun setDefaultLoveDate() {
        /* With quick setup asigned default date as today's */
        val c = Calendar.getInstance()

        // The same Calendar is passed as both ends, so the span is measured from today to today,
        // and whatever totalDay that yields is stored as the count.
        val diff = DateCalculator.calculateAge(c, c)

        val edit = pref.edit()
        // Storing the start date here is what makes later onCreateView calls count from this day
        // instead of falling back to now.
        edit.putLong("pref_love_start_date", c.timeInMillis)
        edit.putString("pref_love_in_days", "" + diff.totalDay)
        edit.apply()

        tvDays.text = "" + diff.totalDay

    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.ivLove) {
            showLoveInfoDialog()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private fun showLoveInfoDialog() {

        // The array positions match the cases of the when block below: 0 date, 1 top heading, 2
        // bottom heading, 3 wallpaper, 4 color.
        val items = arrayOf<CharSequence>(
            resources.getString(R.string.love_info_1), //0
            resources.getString(R.string.love_info_2), //1
            resources.getString(R.string.love_info_3), //2
            resources.getString(R.string.love_info_4), //3
            resources.getString(R.string.love_info_5) //4
        )

        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(mContext, R.style.DialogTheme)
        alertDialog.setItems(
            items
        ) { dialog, which ->
            when (which) {
                0 -> {
                    showCalender()
                }

                1 -> {
                    title = 1
                    editTitle()
                }

                2 -> {
                    title = 2
                    editTitle()
                }
                3 -> {

                    // The launch needs aContext from the Activity overload of onAttach; when that
                    // is null, the menu item does nothing.
                    val intent: Intent = Intent(mContext, WallpaperActivity::class.java)
                    aContext?.let {
                        logAndStartActivityForResult(it, intent, REQUEST_WALLPAPER)
                    }

                }
                4 -> {
                    selectColor()
                }
                else -> dialog.dismiss()


            }
        }
        alertDialog.show()
    }

    private fun selectColor() {
        var currentColor: Int? = pref.getInt("pref_love_color", resources.getColor(R.color.colorRed))
        // The editor is taken up front but is written only when the positive button fires, so
        // cancelling leaves the stored color unchanged.
        val e = pref.edit()
        ColorPickerDialogBuilder
            .with(context, R.style.DialogTheme)
            .setTitle("Choose color")
            .initialColor(currentColor!!)
            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
            .density(12)
            .setOnColorSelectedListener { }
            .setPositiveButton("ok") { dialog, selectedColor, allColors ->
                iLove.borderColor = selectedColor
                iLove.waveColor = selectedColor
                // Wave and border share this one key, which is why onCreateView restores both from
                // it.
                e.putInt("pref_love_color", selectedColor)
                e.apply()
            }
            .setNegativeButton("cancel") { dialog, which ->

            }
            .build()
            .show()
    }

    private fun showCalender() {
        val currentDate: Calendar
        val e = pref.edit()
        currentDate = Calendar.getInstance()
        // The picker opens on the saved start date, or on today if none is stored.
        currentDate.timeInMillis = pref.getLong("pref_love_start_date", System.currentTimeMillis())

        val mYear = currentDate.get(Calendar.YEAR) // saved start year
        val mMonth = currentDate.get(Calendar.MONTH) // saved start month
        val mDay = currentDate.get(Calendar.DAY_OF_MONTH) // saved start day


        val startDatePicker = DatePickerDialog(
            mContext,
            R.style.DialogTheme,
            { _, year, monthOfYear, dayOfMonth ->

                val dateFormat = SimpleDateFormat("dd/MM/yyyy")

                // The picked day starts at midnight, so today is never after now.
                currentDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0)

                val startDateMillis: Long = currentDate.timeInMillis

                // Rejects a later day, which maxDate alone does not catch. Nothing is saved or
                // shown.
                if (startDateMillis > System.currentTimeMillis()) {
                    Toast.makeText(mContext,"Invalid Date  ",Toast.LENGTH_SHORT).show()
                }else {


                    var t1: Calendar = Calendar.getInstance()
                    t1.timeInMillis = startDateMillis

                    var diff = DateCalculator.calculateAge(t1, Calendar.getInstance())
                    tvDays.setText("" + diff.totalDay)

                    // The view model gets the new start before the preferences are written, so
                    // observers of LoveViewModel see the date even though apply saves it
                    // asynchronously.
                    viewModel.setLoveDate(startDateMillis)

                    e.putLong("pref_love_start_date", startDateMillis)
                    e.putString("pref_love_in_days", "" + diff.totalDay)
                    // The year count saved here is what setProgress divides by ten, so it must be
                    // stored before setProgress is called on the next line.
                    e.putInt("pref_love_year", diff.year)
                    e.apply()
                    setProgress()

                }

            },

            mYear, mMonth, mDay
        )

        // This greys out later days in the calendar itself, and the check inside the callback
        // covers any that still get through.
        startDatePicker.datePicker.maxDate = System.currentTimeMillis()

        startDatePicker.show()


    }

    override fun onAttach(activity: Activity) {
        aContext = activity as FragmentActivity?
        super.onAttach(activity)
    }

    /**
     * Set only by the Activity overload of onAttach and used to start WallpaperActivity for a
     * result.
     */
    private var aContext:FragmentActivity?=null

    private fun editTitle() {
        var e = pref.edit()
        // Inflated with no parent because the dialog's setView attaches it.
        val view = layoutInflater.inflate(R.layout.layout_edit_name, null)

        var editText = view.findViewById<EditText>(R.id.EtName)

        if (title == 1) {
            // The field starts with the heading as currently shown, so the user edits the existing
            // text.
            editText.setText(tvTop.text)
        } else
            editText.setText(tvBottom.text)

        val builder =
            androidx.appcompat.app.AlertDialog.Builder(
                mContext,
                R.style.DialogTheme
            )
        builder.setView(view)
        builder.setPositiveButton(R.string.yes) { dialog, which ->
            kotlin.run {
                // Empty input is ignored: neither the heading nor the stored title changes, yet
                // the dialog still closes.
                if (editText.text.toString().length > 0) {
                    if (title == 1) {
                        tvTop.text = editText.text.toString()
                        e.putString("pref_top_title", editText.text.toString())

                    } else {
                        tvBottom.text = editText.text.toString()
                        e.putString("pref_bottom_title", editText.text.toString())

                    }
                    e.apply()
                }
            }
        }

        builder.setNegativeButton(R.string.cancel) { dialog, which ->
            kotlin.run {
                dialog.dismiss()
            }
        }

        builder.show()
    }

    /**
     * Static so it can be called with any FragmentActivity, not only this fragment's host.
     */
    companion object {
        /**
         * Logs the call and starts the activity for a result, skipping a null intent
         */
        @JvmStatic
        fun logAndStartActivityForResult(
            activity: FragmentActivity,
            intent: Intent?,
            requestCode: Int
        ) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V")
            // The call is logged even when the intent is null, and then nothing is launched.
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Callback shape for handing a start date, in milliseconds, to a listener; the sd field can
     * hold one.
     */
    interface SendInterface {
        fun sendData(loveStartDate: Long)
    }
}
