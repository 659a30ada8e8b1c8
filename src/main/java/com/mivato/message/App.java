/*
 * Application subclass that on startup sets up shared singletons (condition manager, image
 * placeholders, OSS, the OkHttp client, preferences and the messaging client). It stores true for
 * four notification preferences when they are absent, then starts network monitoring. Network
 * changes are posted as sticky EventBus events. Lollipop and newer use a NetworkCallback; older
 * devices use a connectivity broadcast receiver; exit() unregisters whichever one was used. A
 * lifecycle counter detects a return from the background and pings the messaging server,
 * reconnecting on failure only while a login key is stored. getOkHttpClient builds the HTTP
 * client, optionally with client-certificate TLS loaded from bundled assets.
 */
package com.mivato.message;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivato.commonmodule.base.BaseApplication;
import com.mivato.imagemodule.ImageLoadUtil;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.callback.JMCallback;
import com.mivato.jmessagemodule.util.OssHelper;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.interceptor.TokenInterceptor;
import com.mivato.message.util.EventBusEntity;
import com.mivato.message.util.NetworkUtil;
import com.mivato.message.util.ShowLogUtil;
import com.mivato.message.util.ToastUtils;
import com.mivato.message.util.condition.ConditionManager;
import com.mivato.message.util.condition.OnlineCondition;
import com.mivato.networkmodule.interceptor.LogInterceptor;
import com.mivato.networkmodule.util.OkHttpHelper;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.IQ;

public class App extends BaseApplication {
    /**
     * Action string the pre-Lollipop receiver checks for. registerNetworkMonitor adds the same
     * string to its IntentFilter, so registration and matching agree.
     */
    private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Callback used on Lollipop and newer. Events are posted sticky, so a subscriber that
     * registers later still receives the latest network state.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Reads the net type again from the context instead of from the Network argument, so
            // the posted value reflects the current connection.
            int networkState = NetworkUtil.getNetType(App.this);
            EventBus.getDefault().postSticky(new EventBusEntity<>(networkState, null));
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // No lookup is done on loss. A fixed event type of 1 is posted with no data.
            EventBus.getDefault().postSticky(new EventBusEntity<Object>(1, null));
        }
    };

    /**
     * Fallback for pre-Lollipop devices, registered only in the last branch of
     * registerNetworkMonitor.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收连接网络改变的广播
            if (ANDROID_NET_CHANGE_ACTION.equalsIgnoreCase(intent.getAction())) {
                // Same payload as onAvailable: the current net type as the event type and null
                // data.
                int networkState = NetworkUtil.getNetType(context);
                EventBus.getDefault().postSticky(new EventBusEntity<>(networkState, null));
            }
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();
        // Installs an OnlineCondition and applies it straight away. The chained call relies on
        // setCondition returning the manager.
        ConditionManager.getInstance().setCondition(new OnlineCondition()).changeCondition();
        // The placeholder and the error image are both the loading drawable.
        ImageLoadUtil.SINGLETON.setPlaceholder(R.drawable.img_loading).setError(R.drawable.img_loading);
        OssHelper.SINGLETON.init(this);
        // The shared client is built with isHttps false, so the bundled certificate and keystore
        // are not loaded at startup.
        OkHttpHelper.SINGLETON.setOkHttpClient(getOkHttpClient(false));
        SharedPreferencesHelper.SINGLETON.init(this);
        // Preferences are initialised before JMClient.init. The two checked exceptions init can
        // throw for the handler class are only logged, so startup continues without them.
        try {
            JMClient.SINGLETON.init(this,JMClientCommandHandler.class);
        } catch (InstantiationException e) {
            ShowLogUtil.loge("e--->" + e.getMessage());
        } catch (IllegalAccessException e) {
            ShowLogUtil.loge("e--->" + e.getMessage());
        }
        // Each of the four notification switches is set to true only when its key is missing, so a
        // stored false survives restarts.
        if (!SharedPreferencesHelper.SINGLETON.contains("newMessageNotification")) {
            SharedPreferencesHelper.SINGLETON.putBoolean("newMessageNotification", true);
        }
        if (!SharedPreferencesHelper.SINGLETON.contains("notificationShowDetail")) {
            SharedPreferencesHelper.SINGLETON.putBoolean("notificationShowDetail", true);
        }
        if (!SharedPreferencesHelper.SINGLETON.contains("voicePrompt")) {
            SharedPreferencesHelper.SINGLETON.putBoolean("voicePrompt", true);
        }
        if (!SharedPreferencesHelper.SINGLETON.contains("vibrationPrompt")) {
            SharedPreferencesHelper.SINGLETON.putBoolean("vibrationPrompt", true);
        }

        // Both listeners are passed in; registerNetworkMonitor chooses one by SDK level.
        registerNetworkMonitor(this, networkCallback, receiver);
        ToastUtils.init(this);

        // Detects background-to-foreground transitions by counting started versus stopped
        // activities across the whole app.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Number of activities currently between onStart and onStop.
            private int mCount = 0;
            // Set when the count reaches zero and cleared by the next onActivityStarted.
            private boolean mFromBackgroundToForeground = false;
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mCount++;
                // Example: stopping the only visible activity takes mCount from 1 to 0 and sets
                // the flag. Starting it again takes mCount from 0 to 1, clears the flag and sends
                // a single ping.
                if (mFromBackgroundToForeground) {
                    mFromBackgroundToForeground = false;
                    JMClient.SINGLETON.ping(new JMCallback<IQ>() {
                        @Override
                        public void onSuccess(IQ iq) {

                        }

                        @Override
                        public void onFailure(Exception e) {
                            // An empty login key means the session was ended, so a failed ping
                            // must not revive it.
                            if(TextUtils.isEmpty(SharedPreferencesHelper.SINGLETON.getString("loginKey"))){
                                return;
                            }
                            JMClient.SINGLETON.reconnect();
                        }
                    });
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mCount--;
                if (mCount == 0) {
                    mFromBackgroundToForeground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void exit() {
        // Mirrors registerNetworkMonitor: Lollipop and newer registered the callback, and older
        // versions registered the receiver.
        super.exit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        } else if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void registerNetworkMonitor(Context context, ConnectivityManager.NetworkCallback networkCallback, BroadcastReceiver broadcastReceiver) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Oreo and newer follow only the default network. Lollipop through Nougat use a request
        // built with no added constraints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder().build(), networkCallback);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ANDROID_NET_CHANGE_ACTION);
            context.registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * Builds a client with 15-second connect, read and write timeouts. It adds a BASIC-level log
     * interceptor and then TokenInterceptor, in that order. When isHttps is true, it also installs
     * the TLS context from getSLLContext and a verifier that delegates to the platform hostname
     * check.
     */
    public OkHttpClient getOkHttpClient(boolean isHttps) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new LogInterceptor(LogInterceptor.Level.BASIC, new LogInterceptor.Logger() {
                    @Override
                    public void log(String s) {
                        ShowLogUtil.logi("s--->" + s);
                    }
                }))
                .addInterceptor(new TokenInterceptor());
        if (isHttps) {
            builder.sslSocketFactory(getSLLContext().getSocketFactory())
                    .hostnameVerifier(getHostnameVerifier());
        }

        return builder.build();
    }

    /**
     * Builds a mutual-TLS context. The trust store holds only server-cert.cer under alias "0", and
     * the key store is loaded from the BKS asset client.bks for the client's own key. Any
     * exception is printed, and null is returned in that case.
     */
    private SSLContext getSLLContext() {
        SSLContext sslContext = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore tKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) creates an empty in-memory store so the certificate entry can be added.
            tKeyStore.load(null);
            InputStream inputStream = getAssets().open("server-cert.cer");
            tKeyStore.setCertificateEntry("0", certificateFactory.generateCertificate(inputStream));
            if (inputStream != null) {
                inputStream.close();
            }
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(tKeyStore);

            KeyStore keyStore = KeyStore.getInstance("BKS");
            InputStream in = getAssets().open("client.bks");
            // The try/finally closes the keystore stream even when load throws.
            try {
                keyStore.load(in, "<KEYSTORE_PASSWORD>".toCharArray());
            } finally {
                in.close();
            }

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password opens the store and unlocks the key entries inside it.
            keyManagerFactory.init(keyStore, "<KEYSTORE_PASSWORD>".toCharArray());

            // Key managers present the client certificate, and the trust managers accept only
            // chains anchored at the bundled server certificate.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * Delegates to the platform's default HostnameVerifier, so the hostname must still match the
     * server's certificate.
     */
    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
