package testing;

import java.lang.reflect.Field;

import events.EventDispatcher;

/** The app's event dispatcher is a singleton that outlives each test's application. */
public final class Listeners {

    private Listeners() {
    }

    /** Forgets every screen and part registered so far: the next test starts with a fresh dispatcher. */
    public static void forget() {
        try {
            Field instance = EventDispatcher.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
