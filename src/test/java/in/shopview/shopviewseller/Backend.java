package in.shopview.shopviewseller;

import android.os.Looper;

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
        settle();
        StubServer.reset();
    }

    /**
     * Lets replies still owed to an earlier test arrive and be handled before this test starts.
     * Their screens are gone, so what they throw is dropped.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - StubServer.lastActivity() < 300) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // a late reply to a screen of an earlier test
            }
            pause();
        }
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
