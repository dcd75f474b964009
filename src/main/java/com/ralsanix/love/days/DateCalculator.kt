package com.ralsanix.love.days

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * The time spent between two moments, counted on the calendar as an age is: whole years, then
 * whole months, then the days left; totalDay is the number of calendar days between them.
 */
class DateCalculator {
    var year = 0
    var month = 0
    var day = 0
    var totalDay = 0

    companion object {
        /**
         * The span runs from the earlier of the two moments to the later, whichever is passed
         * first. A month that lacks the start's day of month ends on its last day.
         */
        fun calculateAge(first: Calendar, second: Calendar): DateCalculator {
            val from = if (first.timeInMillis <= second.timeInMillis) first else second
            val to = if (from === first) second else first
            var months = (to[Calendar.YEAR] - from[Calendar.YEAR]) * 12 + to[Calendar.MONTH] - from[Calendar.MONTH]
            if (to[Calendar.DAY_OF_MONTH] < from[Calendar.DAY_OF_MONTH]) months--
            val monthsLater = from.clone() as Calendar
            monthsLater.add(Calendar.MONTH, months)
            val age = DateCalculator()
            age.year = months / 12
            age.month = months % 12
            age.day = (epochDay(to) - epochDay(monthsLater)).toInt()
            age.totalDay = (epochDay(to) - epochDay(from)).toInt()
            return age
        }

        /** Days since 1 Jan 1970 of the calendar's date, whatever its time of day and zone. */
        private fun epochDay(date: Calendar): Long {
            val utc = GregorianCalendar(TimeZone.getTimeZone("UTC"))
            utc.clear()
            utc.set(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
            return utc.timeInMillis / 86_400_000L
        }
    }
}
