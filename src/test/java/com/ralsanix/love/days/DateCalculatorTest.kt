/*
 * Checks calculateAge on fixed dates, comparing year, month, day and totalDay as one list. Months
 * are given 1-based and shifted to Calendar's 0-based months, and each date is at noon unless an
 * hour is given.
 */
package com.ralsanix.love.days

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar
import java.util.GregorianCalendar

class DateCalculatorTest {
    private fun date(year: Int, month: Int, day: Int, hour: Int = 12) = GregorianCalendar(year, month - 1, day, hour, 0)

    private fun age(from: Calendar, to: Calendar) =
        DateCalculator.calculateAge(from, to).let { listOf(it.year, it.month, it.day, it.totalDay) }

    @Test
    fun spanRunsFromTheEarlierDateWhicheverComesFirst() {
        // From 10 Jan 2020, 38 months reach 10 Mar 2023, and 15 more days reach 25 Mar; 1170 is
        // 366 + 365 + 365 + 74 days.
        assertEquals(listOf(3, 2, 15, 1170), age(date(2020, 1, 10), date(2023, 3, 25)))
        assertEquals(listOf(3, 2, 15, 1170), age(date(2023, 3, 25), date(2020, 1, 10)))
    }

    @Test
    fun monthEndsAndLeapDaysFollowTheCalendar() {
        // 31 Jan plus one month is clamped to 28 Feb, so 1 Mar is one day past it, and there are
        // 29 days in total.
        assertEquals(listOf(0, 1, 1, 29), age(date(2021, 1, 31), date(2021, 3, 1)))
        assertEquals(listOf(0, 11, 30, 365), age(date(2020, 2, 29), date(2021, 2, 28)))
        assertEquals(listOf(1, 0, 1, 366), age(date(2020, 2, 29), date(2021, 3, 1)))
    }

    @Test
    fun totalDaysCountCalendarDaysNotHours() {
        // Hours are dropped: 01:00 to 23:00 on the same day is zero days, while 23:00 to 01:00 the
        // next morning is one day.
        assertEquals(listOf(0, 0, 0, 0), age(date(2024, 5, 5, 1), date(2024, 5, 5, 23)))
        assertEquals(listOf(0, 0, 1, 1), age(date(2024, 5, 5, 23), date(2024, 5, 6, 1)))
    }
}
