package com.mivato.message.util;

import android.text.TextUtils;

import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 好友请求角标计数。按当前登录用户存放在 SharedPreferencesHelper 的
 * "subscribeInfoFor" + 登录名 下，内容为 JSON：{请求方登录名: {"time": 请求时间, "seen": 是否已看, "vibrated": 是否已震动}}。
 * 同一请求方只记一条；同一请求（登录名和时间都相同）重复到达不会重复计数，
 * 所以 MainActivity 和 ContactFragment 对同一次 onSubscribe 各调用一次结果相同。
 */
public class SubscribeCountUtil {
    private static final String KEY_PREFIX = "subscribeInfoFor";
    private static final String TIME = "time";
    private static final String SEEN = "seen";
    private static final String VIBRATED = "vibrated";

    /** 记下这次请求，返回未查看的请求数 */
    public static synchronized int getSubscribeCount(String loginName, String time) {
        JSONObject infos = load();
        getOrCreate(infos, loginName, time);
        save(infos);
        return countUnseen(infos);
    }

    /** 这次请求是否还没震动过；返回 true 时同时记为已震动 */
    public static synchronized boolean playVibration(String loginName, String time) {
        JSONObject infos = load();
        JSONObject info = getOrCreate(infos, loginName, time);
        if (info.optBoolean(VIBRATED)) {
            return false;
        }
        put(info, VIBRATED, true);
        save(infos);
        return true;
    }

    /** 全部记为已查看（打开“新的朋友”时） */
    public static synchronized void changeAllInfoStatus() {
        JSONObject infos = load();
        Iterator<String> keys = infos.keys();
        while (keys.hasNext()) {
            JSONObject info = infos.optJSONObject(keys.next());
            if (info != null) {
                put(info, SEEN, true);
            }
        }
        save(infos);
    }

    /** 删除该请求方的记录（已成为好友），返回剩余未查看的请求数 */
    public static synchronized int deleteSubscribeInfoByLoginName(String loginName) {
        JSONObject infos = load();
        if (loginName != null) {
            infos.remove(loginName);
        }
        save(infos);
        return countUnseen(infos);
    }

    private static JSONObject getOrCreate(JSONObject infos, String loginName, String time) {
        String name = String.valueOf(loginName);
        String requestTime = time == null ? "" : time;
        JSONObject info = infos.optJSONObject(name);
        if (info == null || !TextUtils.equals(info.optString(TIME), requestTime)) {
            // 新的请求，或同一人再次发来的请求
            info = new JSONObject();
            put(info, TIME, requestTime);
            put(info, SEEN, false);
            put(info, VIBRATED, false);
            put(infos, name, info);
        }
        return info;
    }

    private static int countUnseen(JSONObject infos) {
        int count = 0;
        Iterator<String> keys = infos.keys();
        while (keys.hasNext()) {
            JSONObject info = infos.optJSONObject(keys.next());
            if (info != null && !info.optBoolean(SEEN)) {
                count++;
            }
        }
        return count;
    }

    private static String key() {
        return KEY_PREFIX + JMClient.SINGLETON.getCurrentUsername();
    }

    private static JSONObject load() {
        String json = SharedPreferencesHelper.SINGLETON.getString(key());
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                ShowLogUtil.loge("SubscribeCountUtil: " + e.getMessage());
            }
        }
        return new JSONObject();
    }

    private static void save(JSONObject infos) {
        SharedPreferencesHelper.SINGLETON.putString(key(), infos.toString());
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            // 名字非 null 时不会发生
            ShowLogUtil.loge("SubscribeCountUtil: " + e.getMessage());
        }
    }
}
