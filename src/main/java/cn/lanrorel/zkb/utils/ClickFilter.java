/*
 * Debounces taps: filter() returns true only when more than INTERVAL milliseconds have passed
 * since the previous call, and every call resets the shared static timestamp.
 */
package cn.lanrorel.zkb.utils;

public class ClickFilter {

    public static final long INTERVAL = 1000;// 两次有效的点击间隔时间

    private static long lastClickTime = 0;

    /**
     * 判断点击的是否是有效的
     */
    public static boolean filter() {
        long thisClickTime = System.currentTimeMillis();
        boolean result;

        if (thisClickTime - lastClickTime > INTERVAL) {
            result = true;
        } else {
            result = false;
        }
        // Updated even when the tap is rejected, so taps that keep coming under 1000 ms apart are
        // all rejected.
        lastClickTime = thisClickTime;
        return result;
    }

}
