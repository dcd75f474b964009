/*
 * Settings screen fragment that inflates activity_settings and opens the same "love_data"
 * preferences file the alarm receiver reads. The context saved in onAttach is what onCreateView
 * uses to reach those preferences.
 */
package com.ralsanix.love.days

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

class FragmentSettings : Fragment(),View.OnClickListener {
    private val PREFS_NAME = "love_data"
    lateinit var pref: SharedPreferences
    lateinit var svLock: SwitchCompat

    lateinit var mContext: Context

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.activity_settings,container,false)
        // onAttach runs before onCreateView in the fragment lifecycle, so mContext is initialised
        // by the time this line reads it.
        pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return root
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when(v.id){

            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
}
