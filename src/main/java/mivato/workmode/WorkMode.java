/*
 * Reads a boolean system property by calling android.os.SystemProperties through reflection rather
 * than directly. Any failure falls back to the supplied default.
 */
package mivato.workmode;

import java.lang.reflect.Method;

public class WorkMode {
    /**
     * 获取当前工作模式键
     */
    public static final String WORK_MODE_PROPERTY_KEY = "mivato.fluffytoy.global_default_mode";

    /**
     * 是否为默认工作模式
     *
     * @return true 默认工作模式 false 非默认工作模式
     */
    public static boolean isDefaultWorkMode() {
        // A missing property and a failed lookup both count as default mode (true), so the key
        // filtering in the input handler applies only when the property reads as false.
        return getPropertyBoolean(WORK_MODE_PROPERTY_KEY, true);
    }

    private static boolean getPropertyBoolean(String key, boolean defaultValue) {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("getBoolean", new Class<?>[]{String.class, boolean.class});
            // If the call returned null, unboxing would throw a NullPointerException, which the
            // Exception handler catches before the default is returned.
            return (Boolean) getMethod.invoke(null, new Object[]{key, defaultValue});
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        return defaultValue;
    }
}
