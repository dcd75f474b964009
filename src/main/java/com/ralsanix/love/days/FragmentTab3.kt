/*
 * Shows a running "together for" counter framed as a letter, with a greeting, an editable letter
 * body and a signature built from the two names. The start date, names, letter and addressee order
 * are read from the love_data preferences when the view is created. Later date or name changes
 * arrive through the activity-wide LoveViewModel. Every change goes through getDateCount, which
 * redraws the letter frame and restarts a one-second timer that rewrites the counter. The edit
 * button opens a menu to edit the letter, swap who writes to whom, or share the whole text.
 */
package com.ralsanix.love.days

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import java.text.SimpleDateFormat
import java.util.Calendar

class FragmentTab3 : Fragment(), View.OnClickListener {

    lateinit var viewModel: LoveViewModel
    private val PREFS_NAME = "love_data"
    lateinit var pref: SharedPreferences
    lateinit var tvNote: TextView
    lateinit var tvNoteExtra: TextView
    lateinit var tvNoteExtraBottom: TextView
    lateinit var tvNoteExtraTop: TextView
    /**
     * A value of 1 addresses the letter to loverLeft and signs it with loverRight; any other value
     * does the reverse. It is persisted as pref_lover_order.
     */
    private var lover: Int = 1
    private var extra: String = ""
    private var extraTop: String = ""
    private var extraBottom: String = ""

    lateinit var etButton: ImageView
    lateinit var loverLeft: String
    lateinit var loverRight: String
    lateinit var mContext: Context
    var loveTime: Long = 0
    /**
     * Only one timer runs at a time: getDateCount cancels the old one before starting another, and
     * onDestroyView cancels the last.
     */
    private var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.layout_pager3, container, false)

        // mContext is set in onAttach, which the fragment lifecycle runs before onCreateView;
        // reading it earlier would throw on the lateinit.
        pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        tvNote = root.findViewById(R.id.tv_note)
        tvNoteExtra = root.findViewById(R.id.tv_note_extra)
        tvNoteExtraBottom = root.findViewById(R.id.tv_note_extra_bottom)
        tvNoteExtraTop = root.findViewById(R.id.tv_note_extra_top)
        // With no stored date the start defaults to now, so the counter begins near zero.
        loveTime = pref.getLong("pref_love_start_date", System.currentTimeMillis())
        // Appending an empty string turns the nullable result into a String. The letter view is
        // made visible only when text exists; otherwise it keeps the layout's visibility.
        extra = pref.getString("pref_love_letter", "") + ""
        if (extra != "") {
            tvNoteExtra.visibility = View.VISIBLE
        }
        loverLeft =
            pref.getString("pref_left_name", mContext.resources.getString(R.string.lover_1)) + ""
        loverRight =
            pref.getString("pref_right_name", mContext.resources.getString(R.string.lover2)) + ""
        lover = pref.getInt("pref_lover_order", 1)
        // Draws with the stored values first. The observers below may redraw at once if the
        // ViewModel already holds values, because LiveData delivers its current value when an
        // observer registers.
        getDateCount()

        // The ViewModel is scoped to the activity, so date and name changes made in other tabs
        // reach this one while its view lives.
        viewModel = ViewModelProviders.of(activity!!).get(LoveViewModel::class.java)
        // The observers are tied to viewLifecycleOwner, so they stop with the view, just as the
        // timer is cancelled in onDestroyView.
        viewModel.loveDate.observe(viewLifecycleOwner, { date ->
            loveTime = date
            getDateCount()
        })
        viewModel.leftName.observe(viewLifecycleOwner, { left ->
            loverLeft = left
            getDateCount()
        })

        viewModel.rightName.observe(viewLifecycleOwner, { right ->
            loverRight = right
            getDateCount()
        })

        etButton = root.findViewById(R.id.btn_note_edit)
        etButton.setOnClickListener(this)

        return root

    }

    override fun onClick(v: View?) {
        editLoveLetterDialog()
    }

    /**
     * Rewrites the greeting, letter and signature, then starts a new one-second CountDownTimer
     * that refreshes the counter text on each tick. Each call replaces the previous timer.
     */
    private fun getDateCount() {
        var milliToFinished: Long = 0
        // Timer length: as long as the view lives; the next call and onDestroyView cancel it
        if (loveTime != 0L) {
            // Halving Long.MAX_VALUE keeps CountDownTimer's end time (now plus this length) from
            // overflowing. When loveTime is 0 the length stays 0, and the timer finishes without a
            // tick, so the counter text is not rewritten.
            milliToFinished = Long.MAX_VALUE / 2
        }
        // With lover 1 the top reads "Dear <loverLeft>," and the bottom reads "Yours,
        // <loverRight>"; any other value swaps the two names.
        extraTop = if (lover == 1) {
            "Dear $loverLeft,"
        } else {
            "Dear $loverRight,"
        }
        extraBottom = if (lover == 1) {
            "Yours, $loverRight"
        } else {
            "Yours, $loverLeft"
        }
        tvNoteExtraTop.text = extraTop
        tvNoteExtra.text = extra
        tvNoteExtraBottom.text = extraBottom
        // Cancelling before replacing keeps an older timer from overwriting tvNote with stale
        // names or dates.
        timer?.cancel()
        timer = object : CountDownTimer(milliToFinished, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Both calendars are rebuilt on each tick, so the text follows the clock and the
                // latest loveTime set by an observer.
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = System.currentTimeMillis()

                val loveCalendar = Calendar.getInstance()
                loveCalendar.timeInMillis = loveTime

                // Seconds since the start's time of day. Before that time of day, the last whole
                // day ended yesterday.
                var elapsed = calendar[Calendar.HOUR_OF_DAY] * 3600 + calendar[Calendar.MINUTE] * 60 + calendar[Calendar.SECOND] -
                    (loveCalendar[Calendar.HOUR_OF_DAY] * 3600 + loveCalendar[Calendar.MINUTE] * 60 + loveCalendar[Calendar.SECOND])
                // Example: at 09:00:00 with a start at 21:30:00, elapsed is 32400 - 77400 =
                // -45000. Adding 86400 gives 41400 seconds (11 h 30 min), and the date passed to
                // DateCalculator.calculateAge moves back one day.
                if (elapsed < 0) {
                    elapsed += 24 * 3600
                    calendar.add(Calendar.DAY_OF_MONTH, -1)
                }

                val calculateAge = DateCalculator.calculateAge(calendar, loveCalendar)
                val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
                var year = ""

                // Each unit is left out at 0 and written in the singular at 1. The trailing space
                // in each part separates it from the next one.
                if (calculateAge.year > 1) {
                    year = "${calculateAge.year} years "
                } else if (calculateAge.year == 1) {
                    year = "${calculateAge.year} year "
                }

                var month = ""
                if (calculateAge.month > 1) {
                    month = "${calculateAge.month} months "
                } else if (calculateAge.month == 1) {
                    month = "${calculateAge.month} month "
                }

                var day = ""
                // calculateAge.day is split into whole weeks and leftover days. For example, 17
                // gives "2 weeks " and "3 days ", and the weeks are placed before the days in the
                // text.
                if ((calculateAge.day % 7) > 1) {
                    day = "${(calculateAge.day % 7)} days "
                } else if ((calculateAge.day % 7)  == 1) {
                    day = "${(calculateAge.day % 7) } day "
                }

                var week = ""
                if ((calculateAge.day / 7) > 1) {
                    week = "${(calculateAge.day / 7)} weeks "
                } else if ((calculateAge.day / 7)  == 1) {
                    week = "${(calculateAge.day / 7) } week "
                }

                // Hours, minutes and seconds elapsed after the whole days.
                val hour = elapsed / 3600
                // Example: an elapsed value of 41405 gives 11 hours, 30 minutes and 5 seconds.
                val minutes = elapsed / 60 % 60
                val seconds = elapsed % 60

                var hourText = ""
                if (hour > 1) {
                    hourText = "$hour hours "
                } else if (hour == 1) {
                    hourText = "$hour hour "
                }
                var minuteText = ""
                if (minutes > 1) {
                    minuteText = "$minutes minutes "
                } else if (minutes == 1) {
                    minuteText = "$minutes minute "
                }
                var secondText = ""
                if (seconds > 1) {
                    secondText = "$seconds seconds "
                } else if (seconds == 1) {
                    secondText = "$seconds second "
                }

                // Parts appear in the order years, months, weeks, days, hours, minutes, seconds.
                // When every part is 0, only the lead-in and the spaces remain.
                tvNote.text =
                    "We have been together for " + year + month + week + day + hourText + minuteText + secondText + " "

            }

            override fun onFinish() {
            }
        }.start()
    }

    override fun onDestroyView() {
        // Stops ticks that would otherwise write into views of a destroyed layout.
        timer?.cancel()
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for reading preferences, building dialogs and starting the share chooser.
        mContext = context
    }

    /**
     * The menu order fixes the indices handled below: 0 edits, 1 swaps, 2 shares.
     */
    private fun editLoveLetterDialog() {
        val items = arrayOf<CharSequence>(
            resources.getString(R.string.love_letter_edit),
            resources.getString(R.string.love_letter_swap),
            resources.getString(R.string.love_letter_send)
        )

        val container: AlertDialog.Builder = AlertDialog.Builder(mContext, R.style.DialogTheme)
        container.setItems(items, DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                0 -> {
                    editLoveLetter()
                }
                1 -> {
                    // Toggles between 1 and 2 and saves the result, so the next onCreateView
                    // restores it. It then redraws the greeting and signature, which also restarts
                    // the timer.
                    lover = if (lover == 1) 2
                    else 1
                    val editor = pref.edit()
                    editor.putInt("pref_lover_order", lover)
                    editor.apply()
                    getDateCount()
                }
                2 -> {
                    initShare()
                }
                else -> {
                    dialog.dismiss()
                }
            }
        })
        container.show()
    }

    /**
     * The field starts with the stored letter. Yes saves and shows the text only when it is
     * non-empty, so clearing the field keeps the old letter, and Cancel changes nothing.
     */
    private fun editLoveLetter() {

        val editor = pref.edit()
        val inflater: LayoutInflater = layoutInflater
        val alertLayout = inflater.inflate(R.layout.layout_edit_name, null)
        val etEdit: EditText = alertLayout.findViewById(R.id.EtName)
        etEdit.setText(pref.getString("pref_love_letter", ""))
        etEdit.setHint(R.string.add)
        val container: AlertDialog.Builder = AlertDialog.Builder(mContext, R.style.DialogTheme)
        container.setView(alertLayout)
        container.setPositiveButton(R.string.yes) { _, _ ->

            if (etEdit.text.toString().isNotEmpty()) {
                editor.putString("pref_love_letter", etEdit.text.toString())
                editor.apply()
                tvNoteExtra.visibility = View.VISIBLE
                extra = etEdit.text.toString()
                tvNoteExtra.text = extra
            }
        }
        container.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        container.show()

    }


    /**
     * Shares the texts as they are currently shown, one per line: greeting, letter, counter and
     * signature. The counter is whatever the last tick wrote.
     */
    private fun initShare() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        var shareBody = ""
        shareBody += tvNoteExtraTop.text.toString() + System.getProperty("line.separator")
        shareBody += tvNoteExtra.text.toString() + System.getProperty("line.separator")
        shareBody += tvNote.text.toString() + System.getProperty("line.separator")
        shareBody += tvNoteExtraBottom.text.toString()

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name))
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        // The chooser lets the user pick any app that handles a plain-text ACTION_SEND.
        mContext.startActivity(Intent.createChooser(sendIntent, "Share via"))
    }

}
