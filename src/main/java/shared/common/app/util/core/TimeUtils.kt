package shared.common.app.util.core

import java.util.Calendar

object TimeUtils {

    /** "HH:mm" as an IntArray of hour and minute. A non-numeric part throws NumberFormatException. */
    fun parseTime(time: String): IntArray = time.split(":").map { it.trim().toInt() }.toIntArray()

    /** Today at the given hour and minute, with seconds and milliseconds 0. */
    fun toCalendar(time: IntArray): Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, time[0])
        set(Calendar.MINUTE, time[1])
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    fun getBedtimeCalendar(bedtime: IntArray): Calendar = toCalendar(bedtime)
}
