/*
 * Formats epoch milliseconds and Date values into fixed patterns, measures the span between two
 * timestamps as day, hour and minute text, and labels times as today, yesterday or month-day.
 * Every method builds its own SimpleDateFormat, using the device's default time zone, so no
 * formatter is shared between calls. The Long overloads wrap the millis in a Date and hand it to
 * the Date overloads; those that check for null return an empty string. The span methods instead
 * treat a null end point as 0, the epoch. getDiffOfDayMethod chains getNowTime, get10sDateStr,
 * daysBetween and getHourMin to pick its label.
 */
package com.garretor.citicfuturecity.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p/>
 * Description: 时间的转换
 *
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * Lowercase mm means minutes, not months. The id is a two-digit year, minute, second and
     * millisecond, at most nine digits; the largest, 995959999, still fits in an int.
     */
    private static final String TIME_FORMAT = "yymmssSSS";

    /**
     * 根据当前时间生成的数字ID
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static int getTimeId() {
        // Hour, day and month are not in the pattern, so two calls an hour apart at the same
        // minute, second and millisecond give the same id.
        SimpleDateFormat sTimeFormat = new SimpleDateFormat(TIME_FORMAT);
        Date putTime = new Date();
        return Integer.parseInt(sTimeFormat.format(putTime));
    }

    /**
     * 返回日期中的 年月日时分数据
     *
     * @param millis
     * @return yyyy-MM-dd HH:mm
     */
    public static String getYearMonDayHourMin(Long millis) {
        // The argument is milliseconds since the epoch. A null argument returns "".
        String result = "";
        if (millis == null) {

        } else {
            Date date = new Date(millis);
            result = getYearMonDayHourMin(date);
        }
        return result;
    }

    /**
     * 返回日期中的 年月日时分数据
     *
     * @param date yyyy-MM-dd HH:mm
     * @return
     */
    private static String getYearMonDayHourMin(Date date) {
        String dateStr = "";
        if (date != null) {
            SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            dateStr = dateForamt.format(date);
        }
        return dateStr;
    }

    /**
     * 返回日期中的 月日时分数据
     *
     * @param millis 毫秒
     * @return MM-dd HH:mm
     */
    public static String getMonDayHourMin(Long millis) {
        String result = "";
        if (millis == null) {
        } else {
            Date date = new Date(millis);
            result = getMonDayHourMin(date);
        }
        return result;
    }

    /**
     * 返回日期中的 月日时分数据
     *
     * @param date MM-dd HH:mm
     * @return
     */
    public static String getMonDayHourMin(Date date) {
        String dateStr = "";
        if (date != null) {
            SimpleDateFormat dateForamt = new SimpleDateFormat("MM-dd HH:mm");
            dateStr = dateForamt.format(date);
        }
        return dateStr;
    }

    /**
     * 返回日期中的 年月日数据
     *
     * @param millis
     * @return yyyy-MM-dd
     */
    public static String get10sDateStr(long millis) {
        Date date = new Date(millis);
        return get10sDateStr(date);
    }

    /**
     * 返回日期中的 年月日数据
     *
     * @param date yyyy-MM-dd
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String get10sDateStr(Date date) {
        String dateStr = "";
        if (date != null) {
            SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd");
            dateStr = dateForamt.format(date);
        }
        return dateStr;
    }

    /**
     * 将时间戳转化为时间格式字符串
     *
     * @param timestampString 时间戳(ms)
     * @return String类型的时间 yyyy-MM-dd  HH:mm:ss
     */
    public static String TimeStamp2Date(Long timestampString) {
        String dateStr = "";
        Date date = new Date(timestampString);
        if (date != null) {
            // This pattern has two spaces between date and time, unlike the single space in
            // getYearMonDayHourMin.
            SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            return dateForamt.format(date);
        }

        return dateStr;
    }

    /**
     * 计算当前时间到所给时间戳的剩余时间
     *
     * @param timestampString 时间戳(ms)
     * @return 剩余的天、小时、分，已过去则为已过期
     */
    public static String TimeStamp20Date(Long timestampString) {
        String dateStr = "";
        if (timestampString != null) {
            // Counts from now to the timestamp, so a timestamp in the past gives the expired text.
            dateStr = get2DateDiff(getNowTimes(), timestampString);
        }

        return dateStr;
    }

    private static Long getNowTimes() {

        Long nowTime = null;
        Calendar ca = Calendar.getInstance();
        // 时间格式化格式
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 当前系统时间
        String nowtime = bartDateFormat.format(ca.getTime());
        // 构造时间

        Date date;
        try {
            // Formatting to whole seconds and parsing back drops the milliseconds, so 12:00:05.789
            // becomes 12:00:05.000. If parsing fails the method returns null, which get2DateDiff
            // then treats as 0.
            date = bartDateFormat.parse(nowtime);
            nowTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return nowTime;
    }

    /**
     * 得到两个日期相差的天、小时和分
     *
     * @param startDate 开始日期
     * @param endDate   完成日期
     * @return
     */
    public static String get2DateDiff(Long startDate, Long endDate) {
        if (startDate == null) {
            startDate = 0l;
        }
        if (endDate == null) {
            endDate = 0l;
        }
        long diff = endDate - startDate;
        // Zero or negative remaining time returns the expired text, including when the end point
        // is 0 because of a null argument.
        if (diff <= 0) {
            return "已过期";
        } else {
            // Seconds are discarded. For example, 90061000 ms is 90061 s: that gives 1 day with
            // 3661 s left, so 1 hour and 1 minute, and the result is "还剩1天1小时1分".
            Long day = diff / 1000 / 86400;
            Long hour = diff / 1000 % 86400 / 3600;
            Long min = diff / 1000 % 86400 % 3600 / 60;
            return String.format("还剩%s天%s小时%s分", "" + day, "" + hour, "" + min);
        }
    }

    /**
     * 计算二个时间差，以天时分秒表示
     *
     * @param startDate
     * @param endDate
     * @return
     */
    public static String getDateDiff(Long startDate, Long endDate) {
        if (startDate == null) {
            startDate = 0l;
        }
        if (endDate == null) {
            endDate = 0l;
        }
        // There is no sign check, and Java's / and % keep the sign, so an end exactly one day
        // before the start gives "-1天0时0分0秒".
        long diff = endDate - startDate;
        Long day = diff / 1000 / 86400;
        Long hour = diff / 1000 % 86400 / 3600;
        Long min = diff / 1000 % 86400 % 3600 / 60;
        Long sec = diff / 1000 % 86400 % 3600 % 60;
        return String.format("%s天%s时%s分%s秒", day + "", hour + "", min + "", sec + "");
    }


    /**
     * 将时间差转为天、小时和分
     *
     * @param Date 时间差(ms)
     * @return
     */
    public static String get200DateDiff(Long Date) {
        // Takes a duration rather than two instants. Null counts as 0 and yields "0天0小时0分".
        if (Date == null) {
            Date = 0l;
        }

        Long day = Date / 1000 / 86400;
        Long hour = Date / 1000 % 86400 / 3600;
        Long min = Date / 1000 % 86400 % 3600 / 60;
        return String.format("%s天%s小时%s分", day + "", hour + "", min + "");
    }

    /**
     * 得到二个日期间的间隔天数（加一天），不足一天时以小时（加一小时）表示
     */
    public static String getDiffOfDay(Long startDate, Long endDate) {
        String result = "";
        if (startDate == null) {
            startDate = 0l;
        }
        if (endDate == null) {
            endDate = 0l;
        }
        long diff = endDate - startDate;
        Long day = diff / 1000 / 86400;
        // Whole days are rounded up by one, so 30 hours gives "2天". Under a day, hours are also
        // rounded up by one: 2.5 hours gives "3小时". Less than an hour, or a negative span, gives
        // "0天".
        if (day <= 0) {
            Long hour = diff / 1000 % 86400 / 3600;
            if (hour > 0) {
                result += (hour + 1) + "小时";
            } else {
                result = "0天";
            }
        } else {
            day = day + 1;
            result += day + "天";
        }
        return result;
    }

    /**
     * 得到二个日期间的间隔小时，不足一小时不算
     */
    public static String getDiffOfHour(Long start, Long end) {
        String result = "";

        Long startDate = start;
        if (startDate == null) {
            startDate = 0l;
        }
        Long endDate = end;
        if (endDate == null) {
            endDate = 0l;
        }
        Long diff = endDate - startDate;
        // Division truncates toward zero, so 90 minutes gives 1 and minus 30 minutes gives 0. Only
        // spans of minus one hour or less reach the "0时" branch.
        Long hour = diff / 1000 / 3600;
        if (hour < 0) {
            result += "0" + "时";
        } else {
            result += hour + "时";
        }
        return result;
    }

    /**
     * 得到16S的出差时间 2012-12-19 09:25
     */
    @SuppressLint("SimpleDateFormat")
    public static String get16SFormatDate(Date date) {
        String result = "";
        if (date != null) {
            // Two spaces separate the date from the time in this pattern.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            if (date != null) {
                result = format.format(date);
            }
        }
        return result;
    }

    /**
     * 得到16S的出差时间 2012-12-19 09:25
     */
    @SuppressLint("SimpleDateFormat")
    public static String get16SFormatDate(Long date) {
        // The argument must not be null, because unboxing it to build the Date throws
        // NullPointerException.
        Date d = new Date(date);
        return get16SFormatDate(d);
    }

    /**
     * 得到的月，日 MM-dd
     */

    @SuppressLint("SimpleDateFormat")
    public static String getMonthDay(Long date) {
        String response = "";
        if (date == null) {

        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd");
            Date d = new Date(date);
            response = format.format(d);
        }
        return response;
    }

    /**
     * 得到的月，日 MM月dd日
     */

    @SuppressLint("SimpleDateFormat")
    public static String getCnMonthDay(Long date) {
        String response = "";
        if (date == null) {

        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
            Date d = new Date(date);
            response = format.format(d);
        }
        return response;
    }

    /**
     * 得到年月日
     */

    @SuppressLint("SimpleDateFormat")
    public static String getYearMonthDay(Long date, String formatStr) {
        String response = "";
        if (date == null) {

        } else {
            // formatStr can be any SimpleDateFormat pattern; an invalid pattern makes the
            // constructor throw IllegalArgumentException.
            SimpleDateFormat format = new SimpleDateFormat(formatStr);
            Date d = new Date(date);
            response = format.format(d);
        }
        return response;
    }

    /**
     * 字符串转时间
     */

    @SuppressLint("SimpleDateFormat")
    public static Long dateStrToLong(String date, String formatStr) {
        Long response = null;
        // Empty input, as StringUtils.isEmpty decides, and unparsable input both give null.
        if (StringUtils.isEmpty(date)) {
        } else {
            try {
                SimpleDateFormat format = new SimpleDateFormat(formatStr);
                Date d = format.parse(date);
                response = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * 得到的时，分 HH:mm
     */

    @SuppressLint("SimpleDateFormat")
    public static String getHourMin(Long date) {
        String response = "";
        if (date == null) {

        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date d = new Date(date);
            response = format.format(d);
        }
        return response;
    }

    public static boolean isToday(Long date) {
        // The argument must not be null, because unboxing it throws NullPointerException.
        Date d = new Date(date);
        return isToday(d);
    }

    /**
     * 判断是否为当日
     */
    public static boolean isToday(Date date) {
        boolean result = false;
        if (date == null) {

        } else {
            // Compares yyyy-MM-dd strings, so any moment in the current local calendar day counts
            // as today.
            String dateStr = get10sDateStr(date);
            String curDateStr = get10sDateStr(new Date());
            if (dateStr.equals(curDateStr)) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    // 测试主函数！
    public static void main(String args[]) {
        Calendar mCalendar = Calendar.getInstance();
        Date start = mCalendar.getTime();
        mCalendar.add(Calendar.DATE, -1);
        Date end = mCalendar.getTime();
        // Compares now with the same clock time one calendar day earlier. When that day is 24
        // hours long, this prints "-1天0时0分0秒".
        System.out.print(getDateDiff(start.getTime(), end.getTime()));
    }

    /**
     * 比较所给的两个日期大小
     *
     * @param DATE1 第一个日期
     * @param DATE2 第二个日期
     * @return 0-日期相同或格式非法 1-第一个日期在第二个日期之后 -1-第一个日期在第二个日期之前
     */
    public static int compare_date(String DATE1, String DATE2) {
        int result = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse reads only as much text as the pattern needs, so a trailing time such as "
            // 10:00" is ignored. A parse failure is printed and reported as 0, the same result as
            // equal dates.
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                result = 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                result = -1;
            } else {
                result = 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * 根据传入的开始时间来判断日的结果 Y-M-D来处理
     *
     * @param start 日期
     * @return 今天 HH:mm  昨天  HH:mm    若为其他则为 MM-dd HH:mm来表示的
     */
    public static String getDiffOfDayMethod(Long start) {
        String result = null;
        if (start == null) {

        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d2;
            try {
                d2 = sdf.parse(DateUtils.getNowTime());
                // Both sides are reduced to midnight first, so the label follows calendar days:
                // 23:59 yesterday, viewed at 00:01 today, counts as 1 day. A future day gives a
                // negative count and falls to the default.
                switch (DateUtils.daysBetween(sdf.parse(DateUtils.get10sDateStr(start)), d2)) {
                    case 0:
                        result = "今天 " + DateUtils.getHourMin(start);
                        break;
                    case 1:
                        result = "昨天 " + DateUtils.getHourMin(start);
                        break;
                    default:
                        // Cuts after the first '-', so the yyyy-MM-dd text becomes MM-dd before
                        // the time is appended.
                        result = DateUtils.get10sDateStr(start).substring(DateUtils.get10sDateStr(start).indexOf("-") + 1) +
                                " " + DateUtils.getHourMin(start);
                        break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // Null when start is null or when a parse fails.
        return result;
    }

    /**
     * 获取系统当前的时间，并格式为 yyyy-MM-dd
     *
     * @return
     */
    private static String getNowTime() {
        String nowtime = null;
        Calendar ca = Calendar.getInstance();
        // 时间格式化格式
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 当前系统时间
        nowtime = bartDateFormat.format(ca.getTime());
        return nowtime;
    }

    /**
     * 计算两个日期之间相差的天数
     *
     * @param smdate 较小的时间
     * @param bdate  较大的时间
     * @return 相差天数
     * @throws ParseException
     */
    public static int daysBetween(Date smdate, Date bdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and parsing back truncates each date to local midnight, so the time of day
        // does not affect the count.
        Date date = sdf.parse(sdf.format(smdate));
        Date date1 = sdf.parse(sdf.format(bdate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        long time1 = cal.getTimeInMillis();
        cal.setTime(date1);
        long time2 = cal.getTimeInMillis();
        // Divides by 86,400,000 ms; the result is negative when smdate is after bdate.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);

        return Integer.parseInt(String.valueOf(between_days));
    }

}
