/*
 * Stand-in control for the ad network stand-ins in stubs/ (Pangle, Vungle, InMobi, AppLovin MAX,
 * Mintegral; ad services are not rebuilt here). Every network stand-in asks this class whether a
 * unit fills, at what price and after what delay, so nothing about fill or price is canned.
 *
 * Settings (Java system properties, per unit id as the adapter hands it to the network):
 *   -Dadnet.fail.<unitId>=true     the unit does not fill
 *   -Dadnet.price.<unitId>=2.5     the unit's price
 *   -Dadnet.delay.<unitId>=300     milliseconds before the load (or bid) answers; default 0
 * Without a price setting, the price comes from the unit id: (100 + floorMod(unitId.hashCode(), 900))
 * / 100, a value from 1.00 to 9.99 that stays the same for the same id.
 * The price is the eCPM in USD that the adapter ends up reporting; each network gives it in its own
 * form (Pangle and MAX as revenue, Mintegral in thousandths as a string).
 * Tests set the same by a call: setFail, setPrice, setDelay; reset clears them and the notices.
 */
package adnet;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class AdNetworks {

    /** Win and loss notices that the networks send out, one line each, in the order sent. */
    public static final List<String> notices = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, Boolean> fail = new ConcurrentHashMap<>();
    private static final Map<String, Double> price = new ConcurrentHashMap<>();
    private static final Map<String, Long> delay = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong();

    private AdNetworks() {
    }

    public static void setFail(String unitId, boolean noFill) {
        fail.put(unitId, noFill);
    }

    public static void setPrice(String unitId, double value) {
        price.put(unitId, value);
    }

    public static void setDelay(String unitId, long millis) {
        delay.put(unitId, millis);
    }

    public static void reset() {
        fail.clear();
        price.clear();
        delay.clear();
        notices.clear();
    }

    public static boolean fills(String unitId) {
        Boolean set = fail.get(unitId);
        return !(set != null ? set : Boolean.getBoolean("adnet.fail." + unitId));
    }

    public static double price(String unitId) {
        Double set = price.get(unitId);
        if (set != null) {
            return set;
        }
        String setting = System.getProperty("adnet.price." + unitId);
        if (setting != null) {
            return Double.parseDouble(setting);
        }
        return (100 + Math.floorMod(unitId.hashCode(), 900)) / 100.0;
    }

    /** Answers a load or bid for the unit on the main looper after its delay, as a network calls back. */
    public static void load(String unitId, Runnable filled, Runnable noFill) {
        Long set = delay.get(unitId);
        long millis = set != null ? set : Long.getLong("adnet.delay." + unitId, 0L);
        boolean fills = fills(unitId);
        new Handler(Looper.getMainLooper()).postDelayed(fills ? filled : noFill, millis);
    }

    /** A fresh id (creative, request or token) for the unit. */
    public static String newId(String unitId) {
        return unitId + "-" + ids.incrementAndGet();
    }

    public static void notice(String line) {
        notices.add(line);
        Log.i("AdNetworks", line);
    }
}
