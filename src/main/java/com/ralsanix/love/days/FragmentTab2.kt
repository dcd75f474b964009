/*
 * Shows how long ago a stored start date was, as years, months, weeks and days, next to the
 * current clock time, and refreshes it every second. The start time is read from shared
 * preferences when the view is built. It is then replaced whenever the activity's LoveViewModel
 * publishes a new date. Each change restarts a single CountDownTimer, whose ticks recompute the
 * breakdown with DateCalculator.calculateAge. onAttach supplies the context that onCreateView
 * needs, and onDestroyView stops the timer.
 */
package com.ralsanix.love.days

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import java.text.SimpleDateFormat
import java.util.Calendar

class FragmentTab2 : Fragment() {

    private val PREFS_NAME = "love_data"

    lateinit var mContext: Context
    lateinit var pref: SharedPreferences

    lateinit var tvStartDay: TextView
    lateinit var tvYear: TextView
    lateinit var tvMonth: TextView
    lateinit var tvWeek: TextView
    lateinit var tvDay: TextView

    lateinit var tvHour: TextView
    lateinit var tvMin: TextView
    lateinit var tvSec: TextView

    lateinit var viewModel: LoveViewModel

    /**
     * Start date in epoch milliseconds; a missing preference falls back to the moment the view was
     * built.
     */
    var loveTime = 0L
    private var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v: View = inflater.inflate(R.layout.layout_pager2, container, false)

        // mContext is assigned in onAttach, which the fragment lifecycle runs before onCreateView,
        // so it is ready here.
        pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        tvStartDay = v.findViewById(R.id.text_start_day)
        tvYear = v.findViewById(R.id.text_year)
        tvMonth = v.findViewById(R.id.text_month)
        tvWeek = v.findViewById(R.id.text_week)
        tvDay = v.findViewById(R.id.text_day)
        tvHour = v.findViewById(R.id.text_hour)
        tvMin = v.findViewById(R.id.text_min)
        tvSec = v.findViewById(R.id.text_sec)

        loveTime = pref.getLong("pref_love_start_date", System.currentTimeMillis())

        // Fills the views from the stored value before the observer delivers any newer date.
        getDateCount()

        // This ViewModel is scoped to the activity, so a date set elsewhere in the same activity
        // reaches this observer, which lives as long as this view.
        viewModel = ViewModelProviders.of(activity!!).get(LoveViewModel::class.java)
        viewModel.loveDate.observe(viewLifecycleOwner) {
            loveTime = it
            getDateCount()
        }

        return v
    }

    private fun getDateCount() {
        var milliToFinished: Long = 0
        if (loveTime != 0L) {
            // Ticks for as long as the view lives: the next call and onDestroyView cancel it.
            // When loveTime is 0 the duration stays 0.
            milliToFinished = Long.MAX_VALUE / 2
        }

        // Cancelling first keeps one timer alive; otherwise each date change would add another
        // timer writing the same views.
        timer?.cancel()
        timer = object : CountDownTimer(milliToFinished, 1000) {
            override fun onFinish() {
            }

            override fun onTick(millisUntilFinished: Long) {
                val now = Calendar.getInstance().apply {
                    timeInMillis = System.currentTimeMillis()
                }

                val dateFrom: Calendar = Calendar.getInstance().apply {
                    timeInMillis = loveTime
                }


                val myAge: DateCalculator = DateCalculator.calculateAge(now, dateFrom)

                val dateFormat = SimpleDateFormat("dd/MM/yyyy")

                val year = myAge.year
                val month = myAge.month
                val day = myAge.day

                // Weeks and leftover days come only from the day part, e.g. day 17 gives 2 weeks
                // and 3 days, while months and years keep their own fields.
                val week = day / 7
                val day2 = day % 7

                // These show the current wall-clock time, not time elapsed since loveTime.
                val h = now.get(Calendar.HOUR_OF_DAY)
                val m = now.get(Calendar.MINUTE)
                val s = now.get(Calendar.SECOND)

                tvYear.text = "$year"
                tvMonth.text = "$month"
                tvWeek.text = "$week"
                tvDay.text = "$day2"

                tvHour.text = "$h"
                tvMin.text = "$m"
                tvSec.text = "$s"

                tvStartDay.text = dateFormat.format(loveTime)
            }
        }.start()
    }

    override fun onDestroyView() {
        // Stops the ticks once the view is gone, since onTick writes to this view's TextViews.
        timer?.cancel()
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
}
