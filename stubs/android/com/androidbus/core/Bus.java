// Stand-in for the unavailable com.androidbus library: a small in-process event bus with only the members the app calls.
package com.androidbus.core;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Requests ({@link #sendRequest}) go, synchronously on the caller's thread, to the
 * {@link EventTakerRequest} methods of the application's inbox layers and of one instance of each
 * {@link BusResultService} subclass declared as a service in the package. Results
 * ({@link #sendResult}) go to the {@link EventTakerResult} methods of every subscribed object, on
 * the main thread.
 */
public final class Bus {

    private static volatile Context context;

    /** Built on the first request for the current application; see {@link #getRequestReceivers()}. */
    private static List<Object> requestReceivers;

    /** Subscribed objects, compared by identity. */
    private static final List<Object> subscribers = new ArrayList<>();

    private Bus() {
    }

    public static Context getContext() {
        return context;
    }

    private static synchronized void setContext(BusApplication application) {
        context = application;
        requestReceivers = null;
    }

    public static void subscribe(Object receiver) {
        synchronized (subscribers) {
            if (!isSubscribed(receiver)) {
                subscribers.add(receiver);
            }
        }
    }

    public static void unSubscribe(Object receiver) {
        synchronized (subscribers) {
            for (int i = 0; i < subscribers.size(); i++) {
                if (subscribers.get(i) == receiver) {
                    subscribers.remove(i);
                    return;
                }
            }
        }
    }

    private static boolean isSubscribed(Object receiver) {
        synchronized (subscribers) {
            for (Object subscriber : subscribers) {
                if (subscriber == receiver) {
                    return true;
                }
            }
            return false;
        }
    }

    public static void sendRequest(int id) {
        sendRequest(id, null, null);
    }

    public static void sendRequest(int id, Bundle bundleInput, Bundle bundleOutput) {
        BusEvent event = new BusEvent(bundleInput, bundleOutput);
        for (Object receiver : getRequestReceivers()) {
            invoke(receiver, id, true, event);
        }
    }

    public static void sendResult(int id) {
        sendResult(id, null, null);
    }

    /**
     * Posts to the main thread. Receivers subscribed when the result is sent get it, unless they
     * have unsubscribed by the time it is delivered.
     */
    public static void sendResult(final int id, Bundle bundleInput, Bundle bundleOutput) {
        final BusEvent event = new BusEvent(bundleInput, bundleOutput);
        final List<Object> snapshot;
        synchronized (subscribers) {
            snapshot = new ArrayList<>(subscribers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Object receiver : snapshot) {
                    if (isSubscribed(receiver)) {
                        invoke(receiver, id, false, event);
                    }
                }
            }
        });
    }

    /**
     * The inbox layers of the application plus one instance of each BusResultService subclass
     * declared in the package's manifest, created here and attached to the application context.
     */
    private static synchronized List<Object> getRequestReceivers() {
        if (requestReceivers == null) {
            List<Object> receivers = new ArrayList<Object>(((BusApplication) context).createListInboxLayers());
            try {
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
                if (info.services != null) {
                    for (ServiceInfo serviceInfo : info.services) {
                        Class<?> cls;
                        try {
                            cls = Class.forName(serviceInfo.name, false, context.getClassLoader());
                        } catch (ClassNotFoundException e) {
                            continue;
                        }
                        if (BusResultService.class.isAssignableFrom(cls)) {
                            BusResultService service = (BusResultService) cls.getDeclaredConstructor().newInstance();
                            service.attach(context);
                            receivers.add(service);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            requestReceivers = receivers;
        }
        return requestReceivers;
    }

    /**
     * Calls every public method of the receiver (inherited ones too) annotated with the id, passing
     * the event when the method takes one parameter.
     */
    private static void invoke(Object receiver, int id, boolean request, BusEvent event) {
        Set<String> called = new HashSet<>();
        for (Method method : receiver.getClass().getMethods()) {
            int value;
            if (request) {
                EventTakerRequest taker = method.getAnnotation(EventTakerRequest.class);
                if (taker == null) {
                    continue;
                }
                value = taker.value();
            } else {
                EventTakerResult taker = method.getAnnotation(EventTakerResult.class);
                if (taker == null) {
                    continue;
                }
                value = taker.value();
            }
            if (value != id || !called.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                continue;
            }
            try {
                method.setAccessible(true);
                if (method.getParameterTypes().length == 1) {
                    method.invoke(receiver, event);
                } else {
                    method.invoke(receiver);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }

    /** Sets the bus context to the application before any provider, activity or service runs. */
    public abstract static class BusApplication extends Application {

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            setContext(this);
        }

        public abstract List<BusRequestReceiver> createListInboxLayers();
    }

    /** A service whose {@link EventTakerRequest} methods receive requests. */
    public abstract static class BusResultService extends Service {

        private void attach(Context base) {
            attachBaseContext(base);
            onCreate();
        }
    }

    public interface BusRequestReceiver {
    }

    public interface BusResultReceiver {
    }

    public static class BusEvent {
        public final Bundle bundleInput;
        /** Never null: an empty Bundle when the sender passed none. */
        public final Bundle bundleOutput;

        public BusEvent(Bundle bundleInput, Bundle bundleOutput) {
            this.bundleInput = bundleInput;
            this.bundleOutput = bundleOutput != null ? bundleOutput : new Bundle();
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface EventTakerRequest {
        int value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface EventTakerResult {
        int value();
    }
}
