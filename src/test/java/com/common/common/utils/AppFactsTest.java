/*
 * Checks small utility readers against values the test plants. It covers ids from the manifest
 * metadata and shared preferences, how OpenSourceUtils classifies the intent that opened the app,
 * and which store MarketUtils returns. Values are written through Robolectric's package manager
 * shadow or through the utilities' own setters, so no earlier state is needed.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppFactsTest {

    @Test
    public void idsComeFromStoreAndSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // The internal mutable package info is the one the app reads, so metadata put into it here
        // is what the getters return.
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("UMENG_APPKEY", "key-1");
        meta.putString("COMPANY_NAME", "Example Co");
        UnionIdUtils.saveUnionId(app, "union-1");
        // getAppsFlyerId reads the APPSFLY_ID preference, so setting that preference is enough.
        SharedPreferencesUtil.getInstance().setString("APPSFLY_ID", "af-1");

        assertEquals("union-1", UnionIdUtils.getUnionId(app));
        assertEquals("af-1", UnionIdUtils.getAppsFlyerId(app));
        assertEquals("key-1", UnionIdUtils.getUmengAppKey(app));
        assertEquals("Example Co", UnionIdUtils.getCompanyName());
    }

    @Test
    public void openSourceTellsPushWidgetLinkAndScheme() {
        // Push opens are recognised by extras rather than by data: google.message_id gives
        // firebase_push and CM_TYPE LOCAL_PUSH gives local_push, both under open_uri.
        Intent push = new Intent().putExtra("google.message_id", "m1");
        assertEquals("firebase_push", OpenSourceUtils.getOpenParams(push).get("open_uri"));
        Intent local = new Intent().putExtra("CM_TYPE", "LOCAL_PUSH");
        assertEquals("local_push", OpenSourceUtils.getOpenParams(local).get("open_uri"));

        // View intents are recognised by their scheme. widget_open gives widget_open, https gives
        // deep_link with the full link as open_uri, and any other scheme gives other_protocal. An
        // intent without action or data yields null.
        Map<String, String> widget = OpenSourceUtils.getOpenParams(new Intent(Intent.ACTION_VIEW, Uri.parse("widget_open://play")));
        assertEquals("widget_open", widget.get("open_source"));
        Map<String, String> link = OpenSourceUtils.getOpenParams(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/u/42")));
        assertEquals("deep_link", link.get("open_source"));
        assertEquals("https://game.example/u/42", link.get("open_uri"));
        assertEquals("other_protocal", OpenSourceUtils.getOpenParams(new Intent(Intent.ACTION_VIEW, Uri.parse("game://x"))).get("open_source"));
        assertNull(OpenSourceUtils.getOpenParams(new Intent()));

        // For a link ending in /u/42, the stored open user info becomes 42.
        OpenSourceUtils.parseIntentData(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/u/42")));
        assertEquals("42", OpenSourceUtils.getOpenAppUserInfo());
    }

    @Test
    public void marketFallsBackToInstalledHeytap() {
        // With no other store installed, the requested package comes back unchanged; once
        // HEYTAP_MARKET is installed, the same request returns it instead.
        assertEquals("com.oppo.market", MarketUtils.getAvailableMarket("com.oppo.market"));
        PackageInfo heytap = new PackageInfo();
        heytap.packageName = MarketUtils.HEYTAP_MARKET;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(heytap);
        assertEquals(MarketUtils.HEYTAP_MARKET, MarketUtils.getAvailableMarket("com.oppo.market"));
    }
}
