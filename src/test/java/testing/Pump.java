/*
 * Helpers for tests that keep Robolectric's main looper paused. until alternates running what is
 * queued on that looper with 10 ms sleeps, so background threads can post their results, and
 * checks the condition each round.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the paused main looper while background work (network, pools) goes on. */
public final class Pump {

    private Pump() {
    }

    /** Runs the looper until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the looper's clock on, running what falls due. */
    public static void wait(Duration time) {
        // idleFor moves the looper clock on, so posts delayed by up to that time run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
