/*
 * Builds the list of calendar days an event spans, from start and end times stored in string
 * resources as counts of seconds.
 */
package net.lanranor.util

import net.lanranor.R
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class Event {
    companion object {
       fun days(): ArrayList<Date> {
           val dates = ArrayList<Date>()
           val currentCalendar = Calendar.getInstance()
           val firstDayMilliseconds = ResourceManager.getString(R.string.event_start_date).toLong().times(1000)
           currentCalendar.setTimeInMillis(firstDayMilliseconds)
           val lastDayCalendar = Calendar.getInstance()
           val lastDayMilliseconds = ResourceManager.getString(R.string.event_end_date).toLong().times(1000)
           lastDayCalendar.setTimeInMillis(lastDayMilliseconds)
           // The end is exclusive: a start S and an end of S plus two days give S and S plus one
           // day, and a start not before the end gives an empty list.
           while (currentCalendar.before(lastDayCalendar)) {
               dates.add(currentCalendar.time)
               currentCalendar.add(Calendar.DATE,1)
           }
           return dates
       }

    }
}
