/*
 * Turns one server answer into cache updates. An empty answer, or one whose code is not "0000",
 * changes nothing and yields (false, false). An accepted answer always records server time and
 * request version, then either reapplies the cached config with the new AB entries or stores the
 * fresh data and the new hash.
 */
package Ssl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Reads the online config server's answer:
 * {"code":"0000", "time": server ms, "reqVersion": ..., "hash": ..., "cache": bool,
 *  "data": {key: value...}, "links": {key: url...}, "ab": {key: value}}.
 * With "cache" true the stored config stays and the AB entries are renewed; otherwise the new
 * config is stored and its hash kept for the next request. Each "links" entry is a config given
 * as an external link: its file is downloaded and its content stored as that key's value, before
 * the config is saved (a failed download fails the fetch). Answers first = usable, second = the
 * cached config stayed.
 */
class OnlineConfigParser {

    private final OnlineConfigRequester requester;
    private final OnlineConfigCache cache;

    OnlineConfigParser(OnlineConfigRequester requester, OnlineConfigCache cache, ListenerManager listeners) {
        this.requester = requester;
        this.cache = cache;
    }

    BooleanPair parse(Context context, String json) throws Exception {
        if (TextUtils.isEmpty(json)) {
            return new BooleanPair(false, false);
        }
        // Exceptions from parsing (text that is not a JSON object) or from requestUrl are not
        // caught here; they leave parse through its throws clause.
        JsonObject answer = new JsonParser().parse(json).getAsJsonObject();
        // A missing "code" compares as null and is refused like any other wrong code.
        if (!"0000".equals(answer.has("code") ? answer.get("code").getAsString() : null)) {
            OnlineConfigHelper.logMessage("online config refused: " + json);
            return new BooleanPair(false, false);
        }
        // Done before the cache branch, so a "cache": true answer also updates the time and
        // request version.
        cache.setServerTime(answer.get("time"));
        cache.setReqVersion(answer.get("reqVersion"));
        JsonObject ab = answer.has("ab") ? answer.getAsJsonObject("ab") : null;
        // An absent "cache" counts as false, so the answer is handled as a new config.
        boolean cached = answer.has("cache") && answer.get("cache").getAsBoolean();
        if (cached) {
            cache.applyCache(context, ab);
        } else {
            JsonObject data = answer.getAsJsonObject("data");
            if (answer.has("links")) {
                for (Map.Entry<String, JsonElement> link : answer.getAsJsonObject("links").entrySet()) {
                    // Each link adds or overwrites that key in data with the fetched text, one
                    // blocking request per link; a link key equal to a data key replaces the data
                    // value.
                    data.addProperty(link.getKey(), requester.requestUrl(link.getValue().getAsString()));
                }
            }
            cache.saveUnappliedConfig(context, data, ab);
            // The hash is stored only after the config is saved, so an exception above leaves the
            // previous hash for the next request.
            if (answer.has("hash")) {
                cache.setRequestHash(answer.get("hash").getAsString());
            }
        }
        // A cache answer gives (true, true); a fresh config gives (true, false).
        return new BooleanPair(true, cached);
    }
}
