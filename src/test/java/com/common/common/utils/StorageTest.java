/*
 * Writes one value of each supported kind through the SharedPreferencesUtil singleton, then reads
 * them back both from the Android preferences file named APP_PARAM and through the util's own
 * getters. Tagged values are kept apart from untagged ones: clearing tag "shop" drops only its
 * values, and removeSharePrefParam deletes an untagged key from the file itself.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void valuesOfEveryKindLandInTheirFileAndSurvive() {
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance();
        spu.setBoolean("b", true);
        spu.setFloat("f", 1.5f);
        spu.setInt("i", 7);
        spu.setLong("l", 8L);
        spu.setString("s", "text");
        spu.setStringSet("set", Collections.singleton("x"));
        spu.setStringWithTag("shop", "k", "v");
        spu.setIntWithTag("shop", "n", 3);
        spu.setParcelableWithTag("shop", "p", new Point(4, 5));

        // Reading APP_PARAM directly shows that untagged values are written to that file, not only
        // held by the util.
        SharedPreferences file = RuntimeEnvironment.getApplication()
                .getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);
        assertEquals(7, file.getInt("i", 0));
        assertEquals("text", file.getString("s", null));

        assertTrue(spu.getBoolean("b", false));
        assertEquals(1.5f, spu.getFloat("f", 0f), 0f);
        assertEquals(8L, spu.getLong("l", 0L));
        assertEquals(Collections.singleton("x"), spu.getStringSet("set"));
        assertEquals("v", spu.getStringWithTag("shop", "k", null));
        assertEquals(3, spu.getIntWithTag("shop", "n"));
        // The Point comes back equal to the one stored, so the Parcelable round trip keeps both x
        // and y.
        assertEquals(new Point(4, 5), spu.getParcelableWithTag("shop", "p", Point.class));

        spu.clearWithTag("shop");
        assertNull(spu.getStringWithTag("shop", "k"));
        assertEquals(7, spu.getInt("i", 0));
        spu.removeSharePrefParam("i");
        assertFalse(file.contains("i"));
    }
}
