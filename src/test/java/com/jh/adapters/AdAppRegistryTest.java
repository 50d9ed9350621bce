/*
 * Starts the app under Robolectric and idles the main looper once, so queued start-up work runs.
 * It then checks that DAUAdsApp maps each platform id to the right network app, that ids 393 and
 * 439 share one instance, which units each app was started with, and that every network's SDK
 * manager reports itself initialised.
 */
package com.jh.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdAppRegistryTest {

    @Test
    public void eachPlatformHasItsNetworkAppStartedWithItsFirstUnit() {
        shadowOf(Looper.getMainLooper()).idle();
        HashMap<Integer, DAUAdsApp> apps = DAUAdsApp.getInstance().getAllApps();
        assertTrue(apps.get(393) instanceof PangleApp);
        // assertSame rather than equals: one app object serves both ids.
        assertSame(apps.get(393), apps.get(439));
        assertTrue(apps.get(331) instanceof InmobiApp);
        assertTrue(apps.get(242) instanceof MaxApp);
        assertTrue(apps.get(326) instanceof MintegralApp);

        Map<DAUAdsApp, String> units = DAUAdsApp.getInstance().getAppsMap();
        assertEquals("8105393,980011393", units.get(apps.get(393)));
        assertEquals("144326,7f3e326c,1442690", units.get(apps.get(326)));
        assertTrue(PangleSdkManager.getInstance().isInit() && InmobiSdkManager.getInstance().isInit()
                && MaxSdkManager.getInstance().isInit() && MintegralSdkManager.getInstance().isInit());
    }
}
