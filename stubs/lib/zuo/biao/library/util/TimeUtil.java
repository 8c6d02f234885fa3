/*
 * Stand-in for the time helper of zuo.biao.library (util.TimeUtil; the library is not served):
 * getDateDetail(millis) gives {year, month (0-based), day of month} of that time in the local zone.
 */
package zuo.biao.library.util;

import java.util.Calendar;

public class TimeUtil {

    public static int[] getDateDetail(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
