/*
 * Wraps the system service registered under "jm_auth" in a lazily created process-wide singleton.
 * getInstance must succeed before login can be used, and login returns the token produced by that
 * service.
 */
package mivato.auth;

import android.app.JMAuthManager;
import android.content.Context;

import java.io.IOException;

/**
 * 设备鉴权管理类
 */

public class JMAuthorize {

  /**
   * volatile lets the double-checked locking in getInstance publish a fully constructed instance
   * to other threads.
   */
  private static volatile JMAuthorize sInstance;
  private static Object sLOCK = new Object();

  private Context mContext = null;
  private JMAuthManager mJMAuthManager = null;

  private JMAuthorize(Context context) throws IllegalAccessException {
    // The singleton keeps the application context rather than the context the caller passed in.
    mContext = context.getApplicationContext();
    mJMAuthManager = (JMAuthManager) mContext.getSystemService("jm_auth");
    if (mJMAuthManager == null) {
      throw new IllegalAccessException("Unable to get JMAuthManager.");
    }
  }

  /**
   * 获取JMAuthorize实例。
   *
   * @return JMAuthorize
   */
  public static JMAuthorize getInstance(Context context) throws IllegalAccessException {
    // Only the first successful call uses its context, and later calls ignore the argument. If the
    // constructor throws, sInstance stays null and the next call tries again.
    if (sInstance == null) {
      synchronized (sLOCK) {
        if (sInstance == null) {
          sInstance = new JMAuthorize(context);
        }
      }
    }
    return sInstance;
  }

  /**
   * 设备鉴权。
   *
   * @return 当前的鉴权Token
   */
  public String login() throws IOException {
    try {
      return mJMAuthManager.login();
    } catch (IOException io) {
      throw io;
    }
  }
}
