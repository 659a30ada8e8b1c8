/*
 * Bridges key events from a native input library to Java listeners. Loading the class loads the
 * JNI library and runs native_init. The singleton constructor gives native_setup a weak reference
 * to itself, and registering into an empty listener set calls native_start. Native code reports
 * events through postEventFromNative, which queues them on an EventHandler bound to a looper. The
 * handler copies the weak listener set and drops events under child lock, or for some keys outside
 * the default work mode. It then calls onKeyDown or onKeyUp on each live listener. The set is
 * shared across threads under a lock on its class object.
 */
package mivato.input;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.ArraySet;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import mivato.workmode.WorkMode;

public class InputEventService {

    private static final String TAG = "MivatoInputEventService";

    static {
        Log.d(TAG, "System load jni so");
        // The library has to be loaded before native_init runs, because the native methods resolve
        // against it.
        System.loadLibrary("jeejioinput_jni");
        native_init();
    }

    /**
     * In a message whose what is INPUT_EVENT_INFO, arg1 holds the key code and arg2 holds KEY_DOWN
     * or KEY_UP. In an INPUT_EVENT_ERROR message, arg1 holds the error value.
     */
    private final static int INPUT_EVENT_KEY_UP = 0;
    private final static int INPUT_EVENT_KEY_DOWN = 1;
    private final static int INPUT_EVENT_INFO = 100;
    private final static int INPUT_EVENT_ERROR = 200;

    /*接口声明*/
    public interface OnInputEventListener {
        void onKeyDown(int keyCode);

        void onKeyUp(int keyCode);
    }

    private static InputEventService mInstance = null;
    public long mNativeContext;
    private EventHandler mEventHandler;
    private Context mContext;
    /**
     * Listeners are held only weakly, so this set does not keep them alive. References whose
     * targets have been collected are removed during dispatch.
     */
    private ArraySet<WeakReference<OnInputEventListener>> mListenerSet;

    /*注册事件监听*/
    public void registerEventListener(WeakReference<OnInputEventListener> eventListener) {
        // A reference whose target is already cleared is ignored and never stored.
        if (eventListener.get() == null)
            return;
        // The check runs whenever the set is empty, so native_start is called again if every
        // listener has been removed or pruned and a new one registers.
        if (mListenerSet.size() == 0) {
            native_start();
        }
        // The lock is the ArraySet class object, which every ArraySet in the process shares. It
        // therefore also serializes with any other code that locks on that class.
        synchronized (mListenerSet.getClass()) {
            mListenerSet.add(eventListener);
        }
    }

    /*解注册事件监听*/
    public void unRegisterEventListener(WeakReference<OnInputEventListener> eventListener) {
        if (eventListener.get() == null)
            return;
        // Nothing can be removed from an empty set, so the method returns early.
        if (mListenerSet.size() == 0)
            return;
        synchronized (mListenerSet.getClass()) {
            mListenerSet.remove(eventListener);
        }
    }

    /**
     * The method is synchronized on the class, so only one instance is ever built. Only the first
     * caller's context is kept.
     */
    public static synchronized InputEventService getInputEventService(Context context) {
        if (mInstance == null) {
            mInstance = new InputEventService(context);
        }
        return mInstance;
    }

    private InputEventService(Context context) {
        Log.w(TAG, "InputEventService");
        mContext = context;
        Looper looper;
        // The handler uses the constructing thread's looper if it has one, otherwise the main
        // looper. Listener callbacks run on that looper's thread.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        mListenerSet = new ArraySet<>();

        // Native code holds only a weak reference, so the service can still be collected. After
        // collection, postEventFromNative drops incoming events.
        native_setup(new WeakReference<InputEventService>(this));
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mListenerSet.clear();
        native_finalize();
    }

    private static final native void native_init();

    private final native void native_setup(Object jeejioinput_this);

    private final native void native_start();

    private final native void native_finalize();


    /**
     * No Java code here calls this method; native code invokes it. Renaming it or changing its
     * parameters would break a JNI lookup done by name.
     */
    private static void postEventFromNative(Object jeejioinput_ref,
                                            int what, int arg1, int arg2) {
        InputEventService eventService = (InputEventService) ((WeakReference) jeejioinput_ref).get();
        if (eventService == null) {
            return;
        }

        if (eventService.mEventHandler != null) {
            // The message is queued instead of handled directly, so events that arrive on a native
            // thread are dispatched on the handler's looper thread.
            Message m = eventService.mEventHandler.obtainMessage(what, arg1, arg2);
            eventService.mEventHandler.sendMessage(m);
        }
    }

    /*服务端回调*/
    private class EventHandler extends Handler {

        private final InputEventService mInputEventService;

        public EventHandler(InputEventService service, Looper looper) {
            super(looper);
            mInputEventService = service;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When sys.factory is nonzero, the work-mode key filter below is turned off.
            int testKey = SystemProperties.getInt("sys.factory", 0);
            Log.w("testKey", "testKey = " + testKey);
            synchronized (mListenerSet.getClass()) {
                // If child_lock equals 1, or no listeners are registered, every message is dropped
                // before the switch, including error messages.
                int childLock = Settings.System.getInt(mContext.getContentResolver(), "child_lock", 0);
                if (mListenerSet.size() <= 0 || childLock == 1)
                    return;
            }

            Iterator<WeakReference<OnInputEventListener>> iterator;
            synchronized (mListenerSet.getClass()) {
                // Listeners are iterated over a copy, so registrations and dead-reference removals
                // during dispatch do not disturb the iterator.
                iterator = new ArraySet<>(mListenerSet).iterator();
            }
            switch (msg.what) {
                case INPUT_EVENT_INFO:
                    switch (msg.arg2) {
                        case INPUT_EVENT_KEY_DOWN: {

                            // Outside the default work mode, with sys.factory at 0, five key codes
                            // are dropped. For example, arg1 = 114 is logged and returned without
                            // notifying any listener.
                            if (!WorkMode.isDefaultWorkMode()&&testKey == 0) {
                                if (msg.arg1 == 1000 || msg.arg1 == 167 || msg.arg1 == 114 || msg.arg1 == 115 || msg.arg1 == 48) {
                                    Log.w(TAG, "input_event_key_down:Current mode is speech, disable " + msg.arg1);
                                    return;
                                }
                            }
                            while (iterator.hasNext()) {
                                WeakReference<OnInputEventListener> next = iterator.next();
                                // The cleared reference is removed from the live set, not from the
                                // copy being iterated.
                                if (next.get() == null) {
                                    synchronized (mListenerSet.getClass()) {
                                        mListenerSet.remove(next);
                                    }
                                    continue;
                                }
                                next.get().onKeyDown(msg.arg1);
                            }
                        }
                        break;

                        case INPUT_EVENT_KEY_UP: {

                            // The same five codes are filtered on key up as on key down.
                            if (!WorkMode.isDefaultWorkMode()&&testKey == 0) {
                                if (msg.arg1 == 1000 || msg.arg1 == 167 || msg.arg1 == 114 || msg.arg1 == 115 || msg.arg1 == 48) {
                                    Log.w(TAG, "input_event_key_up:Current mode is speech, disable " + msg.arg1);
                                    return;
                                }
                            }
                            while (iterator.hasNext()) {
                                WeakReference<OnInputEventListener> next = iterator.next();
                                if (next.get() == null) {
                                    synchronized (mListenerSet.getClass()) {
                                        mListenerSet.remove(next);
                                    }
                                    continue;
                                }
                                next.get().onKeyUp(msg.arg1);
                            }
                        }
                        break;
                        default:
                            Log.d(TAG, "Unknow input event info " + msg.arg2);
                            break;
                    }
                    // Info messages return here. An INPUT_EVENT_ERROR message breaks out instead,
                    // so it also reaches the log line below.
                    return;
                case INPUT_EVENT_ERROR:
                    Log.e(TAG, "Input event error" + msg.arg1);
                    break;
            }
            // This line is reached for INPUT_EVENT_ERROR and for any what value not listed in the
            // switch.
            Log.e(TAG, "Unknown message type " + msg.what);
        }
    }
}
