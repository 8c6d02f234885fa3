/*
 * Stand-in for zuo.biao.library.util.Log (the library is not served): forwards to android.util.Log.
 */
package zuo.biao.library.util;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
