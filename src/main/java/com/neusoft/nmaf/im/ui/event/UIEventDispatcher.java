/*
 * Scans a target object's class chain once, in the constructor, and indexes each method annotated
 * with UIEventHandler under every event type the annotation lists. dispatch then invokes the
 * indexed methods for an event's type by reflection. UIEventManager keeps dispatchers per type and
 * calls dispatch on the main thread, while hasHandlers lets it check a class for annotations
 * without building a dispatcher.
 */
package com.neusoft.nmaf.im.ui.event;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Calls the @UIEventHandler methods of one target object (and its superclasses) with matching events. */
public class UIEventDispatcher {
    private final Object target;
    private final Map<UIEventType, List<Method>> handlers = new EnumMap<UIEventType, List<Method>>(UIEventType.class);

    public UIEventDispatcher(Object target) {
        this.target = target;
        Set<String> seen = new HashSet<String>();
        // The walk goes from the concrete class up to just below Object, so subclass methods are
        // seen first.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                UIEventHandler h = m.getAnnotation(UIEventHandler.class);
                // Only annotated methods with exactly one parameter are indexed; the parameter
                // type is not checked here, so a mismatch surfaces as an invoke failure that
                // dispatch logs.
                if (h == null || m.getParameterTypes().length != 1) continue;
                // A non-private method whose name and parameter types were already seen in a
                // subclass is skipped, so an override and the method it overrides are not both
                // called; private methods skip the seen set and are always indexed, since they
                // cannot be overridden.
                if (!Modifier.isPrivate(m.getModifiers())
                        && !seen.add(m.getName() + Arrays.toString(m.getParameterTypes()))) continue;
                // Needed so private and non-public handlers can be invoked.
                m.setAccessible(true);
                for (UIEventType t : h.value()) {
                    List<Method> list = handlers.get(t);
                    if (list == null) handlers.put(t, list = new ArrayList<Method>());
                    list.add(m);
                }
            }
        }
    }

    /**
     * Returns true for any annotated method, whatever its parameter count, so it can say yes where
     * the constructor would index nothing.
     */
    static boolean hasHandlers(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(UIEventHandler.class)) return true;
            }
        }
        return false;
    }

    public Set<UIEventType> getEventTypes() {
        // Returns the map's live key set, in enum declaration order, rather than a copy.
        return handlers.keySet();
    }

    public Object getTarget() {
        return target;
    }

    public void dispatch(UIEvent event) {
        List<Method> list = handlers.get(event.getType());
        if (list == null) return;
        // Each handler runs in its own try, so one that throws is logged and the rest of the list
        // still runs; a handler's own exception arrives wrapped in InvocationTargetException.
        for (Method m : list) {
            try {
                m.invoke(target, event);
            } catch (Exception e) {
                Log.e("UIEventDispatcher", "handler " + m.getName() + " failed", e);
            }
        }
    }
}
