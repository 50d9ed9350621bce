/*
 * Both dispatch hooks funnel into send, so map payloads and list payloads share one envelope and
 * one serializer. The event hooks only write a log line through logCallback. The int hooks return
 * their input or a constant 0, so nothing but the two dispatch paths reaches the game.
 */
package game.callback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game callback helper of a Unity game (every app type but C_GAME_APP): each callback goes
 * to the game by UnitySendMessage to GAME_OBJECT.METHOD, as {"tag":tag,"data":map or list}.
 */
public class DefaultCallbackHelper extends GameCallbackHelper {

    public static final String GAME_OBJECT = "GameCallback";
    public static final String METHOD = "onCallback";

    /**
     * serializeNulls keeps keys whose value is null. A map entry msg=null still arrives as
     * "msg":null, and a null map or list still leaves a "data":null key instead of dropping it.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    @Override
    protected void dispatchCallback(String tag, HashMap<String, Object> map) {
        send(tag, map);
    }

    @Override
    protected void dispatchListCallback(String tag, List<Map<String, String>> list) {
        send(tag, list);
    }

    private void send(String tag, Object data) {
        JsonObject message = new JsonObject();
        message.addProperty("tag", tag);
        message.add("data", GSON.toJsonTree(data));
        // UnitySendMessage takes only strings, so the whole envelope is serialized once here. A
        // boxed Long such as 5000 and a Double such as 1.25 become plain JSON numbers.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, GSON.toJson(message));
    }

    @Override
    public void onResultEvent(String event, int type, String msg) {
        logCallback("onResultEvent " + event + " type:" + type + " msg:" + msg);
    }

    @Override
    public void onStatusEvent(int status) {
        logCallback("onStatusEvent " + status);
    }

    @Override
    public int onValueEvent(int i) {
        // Echoes its argument, just as onQueryResult echoes code, and neither has any side effect.
        return i;
    }

    @Override
    public int onQueryResult(int code, String msg) {
        return code;
    }

    @Override
    public void onDefaultEvent() {
        logCallback("onDefaultEvent");
    }

    @Override
    public void onMessageEvent(String msg) {
        logCallback("onMessageEvent " + msg);
    }

    @Override
    public boolean isGameApp() {
        return false;
    }

    @Override
    public int getCodeValue() {
        return 0;
    }

    @Override
    public int getStateValue() {
        return 0;
    }

    @Override
    public void onPairEvent(String tag, String path) {
        logCallback("onPairEvent " + tag + " " + path);
    }
}
