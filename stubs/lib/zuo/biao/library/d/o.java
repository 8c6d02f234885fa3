/*
 * Stand-in for a date helper of zuo.biao.library (its scrambled name d.o; the library is not
 * served): e(millis) gives {year, month (0-based), day of month} of that time in the local zone.
 */
package zuo.biao.library.d;

import java.util.Calendar;

public class o {

    public static int[] e(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
