/*
 * Holds the start date and both names as LiveData for fragments that share it. Each holds no value
 * until its setter runs, and the setters assign value, so they must run on the main thread.
 */
package com.ralsanix.love.days

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LoveViewModel : ViewModel() {

    var loveDate = MutableLiveData<Long>()
    var leftName = MutableLiveData<String>()
    var rightName = MutableLiveData<String>()

    fun setLoveDate(date: Long) {
        loveDate.value = date
    }

    fun setLeftName(left: String) {
        leftName.value = left
    }

    fun setRightName(right: String) {
        rightName.value = right
    }

}
