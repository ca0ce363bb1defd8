package in.shopview.shopviewseller;

import android.os.Looper;
import android.view.animation.AnimationUtils;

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
        // Runs once per JVM. The steps that follow run before every test.
        StubServer.start();
        // Errors are dropped because earlier tests' screens, which these replies reach, are gone.
        drain(true);
        forgetEarlierTests();
        // Reset after draining, so that late requests cannot change the fresh state.
        StubServer.reset();
    }

    /**
     * Two singletons outlive a test and carry its state into the next. Material's SnackbarManager keeps a snackbar
     * of an earlier screen current, which holds back the next one until it has slid away. AnimationUtils keeps the
     * animation time the earlier test reached, while Robolectric sets the clock back, so a scroll started now runs
     * its frames until the clock has caught up, and snackbars time out meanwhile.
     */
    private static void forgetEarlierTests() {
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
            Field animationTime = AnimationUtils.class.getDeclaredField("sAnimationState");
            animationTime.setAccessible(true);
            ((ThreadLocal<?>) animationTime.get(null)).remove();
        } catch (ReflectiveOperationException e) {
            // Fails loudly if a library update renames these fields.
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
        // Idles at least once, even when the server is already quiet.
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
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Idles the main looper (where Volley hands replies over) until the condition holds, for 15 s at most. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idles before checking, so replies already queued are handled first.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            pause();
        }
        fail("Timed out waiting for " + what);
    }
}
