package in.shopview.shopviewseller;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the backend stand-in once per JVM and waits for replies while idling the main looper. */
public final class Backend {

    private Backend() {
    }

    public static void start() {
        StubServer.start();
        drain(true);
        forgetSnackbars();
        StubServer.reset();
    }

    /**
     * A snackbar left on an earlier test's screen stays current in material's SnackbarManager, a singleton
     * that outlives the test, and holds back the next one until it has slid away: a fresh manager drops it.
     */
    private static void forgetSnackbars() {
        try {
            Field instance = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Idles the main looper until the stand-in has answered every request and the app has handled the answers,
     * so that none reaches the next test while Robolectric sets it up.
     */
    public static void awaitReplies() {
        drain(false);
    }

    /**
     * Idles the main looper until the stand-in has been quiet for 300 ms, for 5 s at most. Replies still owed
     * to an earlier test reach screens that are gone, so with dropErrors what they throw is dropped.
     */
    private static void drain(boolean dropErrors) {
        long end = System.currentTimeMillis() + 5000;
        do {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                if (!dropErrors) throw e;
            }
            pause();
        } while (System.currentTimeMillis() < end
                && (StubServer.unanswered() > 0 || System.currentTimeMillis() - StubServer.lastActivity() < 300));
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Idles the main looper (where Volley hands replies over) until the condition holds, for 15 s at most. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            pause();
        }
        fail("Timed out waiting for " + what);
    }
}
