package com.jalrera;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test shadow (robolectric.properties): loopj 1.4.4 holds a request's response handler only
 * weakly while its messages wait in the main looper. On a device that looper runs at once;
 * under Robolectric it waits until the test idles it, so a garbage collection in between would
 * drop the callbacks. This keeps each handler whose message is queued until the test ends.
 */
@Implements(Handler.class)
public class KeepLoopjHandlers {

    private static final List<Object> KEPT = new ArrayList<>();

    @RealObject
    private Handler realHandler;

    @Implementation
    protected boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        if (realHandler.getClass().getName().equals("com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler")) {
            try {
                Field responder = realHandler.getClass().getDeclaredField("mResponder");
                responder.setAccessible(true);
                Object handler = ((WeakReference<?>) responder.get(realHandler)).get();
                synchronized (KEPT) {
                    KEPT.add(handler);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return reflector(HandlerReflector.class, realHandler).sendMessageAtTime(msg, uptimeMillis);
    }

    @Resetter
    public static void reset() {
        synchronized (KEPT) {
            KEPT.clear();
        }
    }

    @ForType(Handler.class)
    interface HandlerReflector {
        @Direct
        boolean sendMessageAtTime(Message msg, long uptimeMillis);
    }
}
