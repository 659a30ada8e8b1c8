/*
 * Switches three light channels through a native library. Loading the class loads the library and
 * runs native_init. The lazily created singleton passes native_setup a weak reference to itself
 * and then calls native_start. Each turn method calls native_setLight with a channel index (0 red,
 * 1 green, 2 blue) and an on/off flag. Native code can post messages back through
 * postEventFromNative onto an EventHandler, which only logs them.
 */
package mivato.light;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class LightService {

    private static final String TAG = "MivatoLightService";

    static {
        Log.d(TAG, "System load jni so");
        System.loadLibrary("jeejiolight_jni");
        native_init();
    }

    private static LightService mInstance = null;
    private long mNativeContext;
    private EventHandler mEventHandler;

    /**
     * The thread that makes the first call decides which looper receives native messages.
     */
    public static synchronized LightService getLightService() {
        if (mInstance == null) {
            mInstance = new LightService();
        }
        return mInstance;
    }

    private LightService() {
        Looper looper;
        // The handler uses the calling thread's looper if there is one, otherwise the main looper.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // native_setup receives a weak reference, so native code does not keep the service alive.
        // It runs before native_start in the constructor.
        native_setup(new WeakReference<LightService>(this));
        native_start();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        native_finalize();
    }

    public void turnRedOn() {
        // Channel index 0 is red here; green and blue use 1 and 2.
        native_setLight(0, true);
    }
    public void turnRedOff() {
        native_setLight(0, false);
    }
    public void turnGreenOn() {
        native_setLight(1, true);
    }
    public void turnGreenOff() {
        native_setLight(1, false);
    }
    public void turnBlueOn() {
        native_setLight(2, true);
    }
    public void turnBlueOff() {
        native_setLight(2, false);
    }

    private static final native void native_init();

    private final native void native_setup(Object jeejioligth_this);

    private final native void native_start();

    private final native void native_finalize();

    private final native void native_setLight(int color, boolean on);

    /**
     * Native code invokes this method. Once the service has been collected, or if no handler
     * exists, the event is dropped.
     */
    private static void postEventFromNative(Object jeejioligth_ref,
                                            int what, int arg1, int arg2) {

        LightService service = (LightService) ((WeakReference) jeejioligth_ref).get();

        if (service == null) {
            return;
        }
        if (service.mEventHandler != null) {
            Message m = service.mEventHandler.obtainMessage(what, arg1, arg2);
            service.mEventHandler.sendMessage(m);
        }
    }

    /*服务端回调*/
    private class EventHandler extends Handler {

        private final LightService mInputEventService;

        public EventHandler(LightService service, Looper looper) {
            super(looper);
            mInputEventService = service;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its what value, is only logged as unknown.
            Log.e(TAG, "Unknown message type " + msg.what);
        }
    }
}
