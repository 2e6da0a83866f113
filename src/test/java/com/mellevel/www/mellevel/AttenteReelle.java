package com.mellevel.www.mellevel;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;

/**
 * The app waits for its server with SystemClock.sleep(100) loops. Robolectric's sleep only moves
 * a fake clock, so every loop would time out at once: here it waits for real, as on a device.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class AttenteReelle extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
    }
}
