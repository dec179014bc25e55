/*
 * Process-wide singleton that routes UIEvents to registered dispatchers and runs deliveries and
 * callbacks on the main looper. Dispatchers are kept per event type under the instance lock;
 * broadcast copies the matching list under that lock and then dispatches outside it, so handlers
 * may register or unregister while an event is being delivered. Calls made on the main thread run
 * at once; calls from other threads are posted to the main handler.
 */
package com.neusoft.nmaf.im.ui.event;

import android.os.Handler;
import android.os.Looper;

import com.neusoft.nmaf.im.ImCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Main-thread event bus: dispatchers register for event types, broadcast delivers on the main looper. */
public class UIEventManager {
    private static UIEventManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<UIEventType, List<UIEventDispatcher>> dispatchers =
            new EnumMap<UIEventType, List<UIEventDispatcher>>(UIEventType.class);

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized UIEventManager getInstance() {
        if (instance == null) instance = new UIEventManager();
        return instance;
    }

    public boolean canHandleUIEvent(Class<?> cls) {
        return UIEventDispatcher.hasHandlers(cls);
    }

    public synchronized void register(Collection<UIEventType> types, UIEventDispatcher dispatcher) {
        for (UIEventType t : types) {
            List<UIEventDispatcher> list = dispatchers.get(t);
            if (list == null) dispatchers.put(t, list = new ArrayList<UIEventDispatcher>());
            // contains uses equals, which the dispatcher does not override in the shown code, so
            // the same dispatcher instance is added to a type at most once.
            if (!list.contains(dispatcher)) list.add(dispatcher);
        }
    }

    public synchronized void unregister(UIEventDispatcher dispatcher) {
        // Removes the dispatcher from every type's list; emptied lists stay in the map.
        for (List<UIEventDispatcher> list : dispatchers.values()) list.remove(dispatcher);
    }

    public void broadcast(final UIEvent event) {
        // Events without a type are dropped, since no list can match them.
        if (event == null || event.getType() == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<UIEventDispatcher> list;
                synchronized (UIEventManager.this) {
                    // The list is looked up when the runnable runs, not when broadcast is called,
                    // so a dispatcher registered or unregistered in between follows its state at
                    // run time.
                    List<UIEventDispatcher> l = dispatchers.get(event.getType());
                    if (l == null) return;
                    // Snapshot copy, so changes to registration made inside a handler do not alter
                    // the loop below.
                    list = new ArrayList<UIEventDispatcher>(l);
                }
                for (UIEventDispatcher d : list) d.dispatch(event);
            }
        });
    }

    public void runOnUiThread(Runnable r) {
        // On the main thread the runnable runs before this method returns; from any other thread
        // it runs later through the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else handler.post(r);
    }

    /**
     * A null callback is ignored; otherwise onFailure runs on the main thread with the given code
     * and message.
     */
    public void sendErrorCallBack(final ImCallback callback, final int code, final String msg) {
        if (callback == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * A null callback is ignored; otherwise onSuccess runs on the main thread with the result.
     */
    public void sendSuccessCallBack(final ImCallback callback, final Object result) {
        if (callback == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }
}
