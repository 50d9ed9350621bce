/*
 * Maps lowercase network names to string identifiers in one shared static table, filled once when
 * the class loads. Several aliases share an identifier, so any listed spelling looks up the same
 * value. Keys are matched exactly by the HashMap, so a name in another case, or an unlisted name,
 * gets null from get.
 */
package ads.mediation;

import java.util.HashMap;

public class NetworkIds {

	/**
	 * Public and mutable, so other code can add or replace entries after the static block runs.
	 */
	public static HashMap<String, String> networkIds = new HashMap<>();

	static {

		networkIds.put("admob", "4");
		networkIds.put("ad manager", "4");
		networkIds.put("amazon", "59");
		networkIds.put("applovin", "8");
		networkIds.put("bidmachine", "69");
		networkIds.put("bigo", "524");
		networkIds.put("chartboost", "29");
		// These three aliases map to the same identifier, as do the other alias groups below.
		networkIds.put("fyber", "19");
		networkIds.put("inneractive", "19");
		networkIds.put("dt exchange", "19");
		networkIds.put("inmobi", "80");
		networkIds.put("ironsource", "18");
		networkIds.put("vungle", "7");
		networkIds.put("liftoff", "7");
		networkIds.put("line", "522");
		networkIds.put("facebook", "17");
		networkIds.put("meta", "17");
		networkIds.put("mbridge", "15");
		networkIds.put("mintegral", "15");
		networkIds.put("moloco", "549");
		networkIds.put("mytarget", "33");
		networkIds.put("pangle", "81");
		networkIds.put("pubmatic", "513");
		networkIds.put("reklamup", "70");
		networkIds.put("tradplus", "58");
		networkIds.put("unity", "6");
		networkIds.put("verve", "50");
		networkIds.put("hybid", "50");
		networkIds.put("yandex", "63");
		networkIds.put("zmaticoo", "542");

	}

}
