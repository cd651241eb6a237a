package event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's one event bus. register(obj) collects the obj's @Subscribe methods (one parameter,
 * the event type), also those declared in its superclasses. post(event) hands the event to each
 * registered handler whose parameter type accepts it, on the main thread: at once when posted from
 * the main thread, otherwise through the main looper in posting order. A subscriber that has been
 * unregistered before a queued delivery runs no longer receives it. A handler that throws is
 * logged and the delivery goes on.
 */
public class EventBus {
    private static final String TAG = "EventBus";
    private static volatile EventBus instance;

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) instance = new EventBus();
            }
        }
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Subscribers in registration order, each with its handler methods. */
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private final Map<Class<?>, List<Method>> methodCache = new LinkedHashMap<>();

    /** Registering an object that is already registered changes nothing. */
    public void register(Object subscriber) {
        if (subscriber == null) return;
        List<Method> methods = findHandlers(subscriber.getClass());
        synchronized (this) {
            if (!subscribers.containsKey(subscriber)) subscribers.put(subscriber, methods);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        if (event == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(() -> deliver(event));
        }
    }

    private void deliver(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers.keySet());
        }
        Class<?> eventType = event.getClass();
        for (Object subscriber : targets) {
            List<Method> methods;
            synchronized (this) {
                // A handler run earlier in this delivery may have unregistered this subscriber.
                methods = subscribers.get(subscriber);
            }
            if (methods == null) continue;
            for (Method method : methods) {
                if (method.getParameterTypes()[0].isAssignableFrom(eventType)) {
                    invoke(method, subscriber, event);
                }
            }
        }
    }

    /** A handler that throws is logged; the other handlers still receive the event. */
    private static void invoke(Method method, Object subscriber, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Handler " + method + " failed on " + event.getClass().getName(), e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Handler " + method + " is not accessible", e);
        }
    }

    /** The most derived declaration of each handler wins, so an override is called once. */
    private synchronized List<Method> findHandlers(Class<?> type) {
        List<Method> cached = methodCache.get(type);
        if (cached != null) return cached;
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.") || name.startsWith("androidx.")) break;
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(Subscribe.class) || method.getParameterTypes().length != 1) continue;
                if (!seen.add(method.getName() + "(" + method.getParameterTypes()[0].getName() + ")")) continue;
                method.setAccessible(true);
                methods.add(method);
            }
        }
        methodCache.put(type, methods);
        return methods;
    }
}
