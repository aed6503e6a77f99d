// Stand-in for Kingdee's kd.fi.arapcommon module: date helpers.
package kd.fi.arapcommon.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 当月第一天 00:00:00.000
     */
    public static Date getMinMonthDate(Date date) {
        Calendar c = startOfDay(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /**
     * 当月最后一天（日期字段，00:00:00.000）
     */
    public static Date getMaxMonthDate(Date date) {
        Calendar c = startOfDay(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /**
     * 整日区间的边界：isStart 为当天 00:00，否则为次日 00:00（供 >= start 与 < stop 使用）
     */
    public static Date getDataFormat(Date date, boolean isStart) {
        Calendar c = startOfDay(date);
        if (!isStart) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTime();
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
