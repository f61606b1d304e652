/*
 * Date helpers that work on epoch-millisecond timestamps in the device's default time zone.
 * isSameDay compares calendar fields. The other methods cut a timestamp down to the local midnight
 * of its day by formatting it as a year-month-day string and parsing it back. They then add whole
 * 24-hour spans to that midnight. The result is either a boundary timestamp or a check of whether
 * a second time falls in the following day.
 */
package com.cs.bd.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 日期工具类
 */
class DayUtils {

	companion object {

		/**
		 * 判断两个时间戳是否是同一天.
		 *
		 * @return true: 同一天<br></br>false: 不是同一天
		 */
		@JvmStatic
		fun isSameDay(time1: Long, time2: Long): Boolean {
			val oldTime = Date(time1)
			val newTime = Date(time2)
			val oldCalendar = Calendar.getInstance()
			oldCalendar.time = oldTime
			val newCalendar = Calendar.getInstance()
			newCalendar.time = newTime
			// Two timestamps count as the same day only when year, month and day-of-month all
			// match in the default zone; 23:59 and 00:01 of the next day give false even though
			// they are two minutes apart.
			return (oldCalendar.get(Calendar.YEAR) == newCalendar.get(Calendar.YEAR)
					&& oldCalendar.get(Calendar.MONTH) == newCalendar.get(Calendar.MONTH)
					&& oldCalendar.get(Calendar.DAY_OF_MONTH) == newCalendar.get(Calendar.DAY_OF_MONTH))
		}

		/**
		 * 输入时间戳，获取第二天时间戳
		 */
		@JvmStatic
		@Throws(ParseException::class)
		fun getSecondDayStartTime(time: Long): Long {
			// The format/parse round trip drops hours, minutes and seconds; 15:30 on day D becomes
			// 00:00 on D, and adding 86,400,000 ms gives 00:00 on D+1.
			val sdfYMD = SimpleDateFormat("yyyyMMdd")
			val formatYMD = sdfYMD.format(Date(time))
			val newTime = sdfYMD.parse(formatYMD).time
			return newTime + (24 * 3600 * 1000).toLong()
		}

		/**
		 * 输入时间戳，获取第二天结束时间戳
		 */
		@JvmStatic
		@Throws(ParseException::class)
		fun getSecondDayEndTime(time: Long): Long {
			// Adds a second 24-hour span to the next-day start, giving the start of the day after
			// next.
			return getSecondDayStartTime(time) + 3600 * 24 * 1000L
		}

		/**
		 * 判断当前时间是否是传入时间的第二天
		 */
		@JvmStatic
		@Throws(ParseException::class)
		fun isSecondDay(time:Long): Boolean {
			val sdfYMD = SimpleDateFormat("yyyyMMdd")
			val formatYMD = sdfYMD.format(Date(time))
			val newTime = sdfYMD.parse(formatYMD).time
			// 第二天的结束时间
			val endTime =  newTime + (24 * 3600 * 1000).toLong() + 3600 * 24 * 1000L
			// 当前时间
			val curTime = Date().time
			// 当前时间大于传入时间的第二天开始时间 并且 当前时间小于第二天结束时间 返回true
			return curTime > newTime + (24 * 3600 * 1000).toLong() && curTime < endTime
		}

		/**
		 * 自定义时间戳是否是第二天
		 *
		 * @param time：传入时间，即：要判断的时间
		 * @param curTime：当前时间，即：基准时间
		 */
		@JvmStatic
		@Throws(ParseException::class)
		fun isSecondDay(time:Long, curTime:Long): Boolean {
			val sdfYMD = SimpleDateFormat("yyyyMMdd")
			val formatYMD = sdfYMD.format(Date(time))
			// Same truncation as the one-argument overload, but the caller supplies the reference
			// time instead of the clock.
			val newTime = sdfYMD.parse(formatYMD).time
			// 第二天的结束时间
			val endTime =  newTime + (24 * 3600 * 1000).toLong() + 3600 * 24 * 1000L

			// 当前时间大于传入时间的第二天开始时间 并且 当前时间小于第二天结束时间 返回true
			return curTime > newTime + (24 * 3600 * 1000).toLong() && curTime < endTime
		}
	}
}
