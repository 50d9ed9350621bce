/*
 * Drives AccountLoginProvider through the calls the game makes, against a StandInServer started
 * fresh for each test, and reads the game's callbacks from the lines UnityPlayer records. Each
 * line wraps a JSON object with a tag and data in its outer parentheses. toGame idles the main
 * looper and polls until a line with the wanted tag appears, then removes that line so a later
 * wait cannot match it again. Tags seen here: 11 login, 12 no-UI login and logout, 13 and 14 cloud
 * save upload and fetch, 16 account deletion.
 */
package loginview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.account.AccountProcessor;

import com.common.route.account.AccountLoginProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import game.callback.GameCallbackHelper;
import game.callback.DefaultCallbackHelper;
import server.StandInServer;
import services.ServiceLocator;

/** The login provider as the game calls it, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginProviderTest {

    private StandInServer server;
    private AccountLoginProvider game;

    @Before
    public void setUp() throws Exception {
        // Each test clears server-side user data and drops recorded game messages, so no test sees
        // another's login or callbacks.
        server = StandInServer.start(0).pointAppHere();
        game = ServiceLocator.getInstance().get(AccountLoginProvider.class);
        game.serverClearUserData();
        UnityPlayer.sent.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The data of the next callback with the tag that reaches the game, while the app runs. */
    private static JsonElement toGame(String tag) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, about five seconds, before failing with the
        // unmatched lines in the message.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.class) {
                for (String line : UnityPlayer.sent) {
                    JsonObject message = JsonParser.parseString(
                            line.substring(line.indexOf('(') + 1, line.length() - 1)).getAsJsonObject();
                    if (message.get("tag").getAsString().equals(tag)) {
                        UnityPlayer.sent.remove(line);
                        return message.get("data");
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no callback " + tag + " in " + UnityPlayer.sent);
    }

    private static JsonObject result(String tag) throws InterruptedException {
        return toGame(tag).getAsJsonObject();
    }

    private JsonObject login(int type, String isAti) throws InterruptedException {
        game.loginComStatic(type, isAti);
        return result("11");
    }

    /**
     * userInfo is itself a JSON string inside the result, so it is parsed a second time.
     */
    private static JsonObject user(JsonObject result) {
        return JsonParser.parseString(result.get("userInfo").getAsString()).getAsJsonObject();
    }

    @Test
    public void loginByTypeReachesTheGameAndIsReported() throws Exception {
        // Type 0 with isAti "0" creates the account, and the event reporter logs name=tourist
        // together with the new user id.
        JsonObject guest = login(0, "0");
        assertEquals(1, guest.get("code").getAsInt());
        String userId = user(guest).get("userId").getAsString();
        assertTrue(ShadowLog.getLogsForTag("COM-EventReporter").stream()
                .anyMatch(log -> log.msg.contains("name=tourist") && log.msg.contains(userId)));

        // Types 107, 108 and 111 each log in to the same account, as the user id does not change;
        // the later login with isAti "1" then lists every login type in this order.
        for (int type : new int[]{107, 108, 111}) {
            JsonObject bound = login(type, "");
            assertEquals(1, bound.get("code").getAsInt());
            assertEquals(userId, user(bound).get("userId").getAsString());
        }
        JsonObject auto = login(0, "1");
        assertEquals(userId, user(auto).get("userId").getAsString());
        assertEquals("[\"tourist\",\"facebook\",\"google\",\"google_game_service\"]",
                user(auto).get("loginTypes").toString());
    }

    @Test
    public void loginsGiveTheV15Codes() throws Exception {
        game.serverNoUiLoginApp("tourist", "", "");
        // A tourist no-UI login gives code 2, while a facebook login with an id gives code 1 and
        // userInfo containing that id.
        assertEquals(2, result("12").get("code").getAsInt());
        game.serverNoUiLoginApp("facebook", "fb-9", "");
        JsonObject same = result("12");
        assertEquals(1, same.get("code").getAsInt());
        assertTrue(same.get("userInfo").getAsString().contains("fb-9"));
    }

    @Test
    public void sessionKeepsStateAndUserInfo() throws Exception {
        // Before any login the state is 0 and user info is an empty string; after one the state is
        // 1, and the true form carries AccountProcessor's token.
        assertEquals(0, game.serverLoginState());
        assertEquals("", game.serverLoginGetUserInfo(false));
        login(0, "0");
        assertEquals(1, game.serverLoginState());
        JsonObject info = JsonParser.parseString(game.serverLoginGetUserInfo(true)).getAsJsonObject();
        assertEquals(AccountProcessor.getInstance().getToken(), info.get("token").getAsString());
        assertEquals(info.get("userId"), JsonParser.parseString(game.serverLoginGetUserInfo(false))
                .getAsJsonObject().get("userId"));

        game.serverLoginClearInfoStatic();
        assertEquals(0, game.serverLoginState());
        assertEquals("", game.serverLoginGetUserInfo(true));
    }

    @Test
    public void logoutAndAccountDeletionEndTheSessionAtTheServer() throws Exception {
        login(0, "0");
        game.serverLoginExit();
        JsonObject out = result("12");
        // Logout answers on tag 12 with code 3 and drops the state to 0; the reporter also logs a
        // line starting with "screen".
        assertEquals(3, out.get("code").getAsInt());
        assertEquals(0, game.serverLoginState());
        assertTrue(ShadowLog.getLogsForTag("COM-EventReporter").stream().anyMatch(log -> log.msg.startsWith("screen")));

        String userId = user(login(107, "")).get("userId").getAsString();
        game.serverLoginUploadData1_5("level", "7", false);
        assertEquals(1, result("13").get("code").getAsInt());
        // After account deletion, the next login of the same type yields a new user id, and the
        // data uploaded before is no longer found (code 0).
        game.doAccountLoginOff();
        JsonObject off = result("16");
        assertEquals(1, off.get("code").getAsInt());
        assertEquals(1, off.get("status").getAsInt());
        assertEquals(0, game.serverLoginState());

        assertNotEquals(userId, user(login(107, "")).get("userId").getAsString());
        game.serverLoginGetData1_5("level");
        assertEquals(0, result("14").get("code").getAsInt());
    }

    @Test
    public void cloudSaveUploadsAndFetchesByKey() throws Exception {
        login(0, "0");
        game.serverLoginUploadData1_5("level", "42", false);
        JsonObject up = result("13");
        assertEquals(1, up.get("code").getAsInt());
        assertEquals("level", up.get("key").getAsString());
        game.serverLoginGetData1_5("level");
        JsonObject down = result("14");
        assertEquals(1, down.get("code").getAsInt());
        assertEquals("level", down.get("key").getAsString());
        assertEquals("42", down.get("info").getAsString());
    }

    @Test
    public void stateAndErrorRules() throws Exception {
        // With nobody logged in, upload and fetch both fail with code 0 but still echo the key.
        game.serverLoginUploadData1_5("level", "1", false);
        JsonObject refused = result("13");
        assertEquals(0, refused.get("code").getAsInt());
        assertEquals("level", refused.get("key").getAsString());
        game.serverLoginGetData1_5("level");
        JsonObject notFetched = result("14");
        assertEquals(0, notFetched.get("code").getAsInt());
        assertEquals("level", notFetched.get("key").getAsString());

        assertEquals(0, login(5, "").get("code").getAsInt());

        String userId = user(login(0, "0")).get("userId").getAsString();
        // A second AccountProcessor built through the private constructor, as a new process would
        // do, finds the saved session: state 2 and the same user id.
        Constructor<AccountProcessor> newProcess = AccountProcessor.class.getDeclaredConstructor();
        newProcess.setAccessible(true);
        AccountProcessor restarted = newProcess.newInstance();
        assertEquals(2, restarted.getLoginState());
        assertEquals(userId, restarted.getUserId());
    }

    @Test
    public void dispatcherSendsEachCallbackWithItsTagAndMap() throws Exception {
        // Each dispatcher call is matched by its tag: 11 for the login code, 30 for the refund
        // list as a JSON array, and 8 with JSON null data.
        GameCallbackHelper helper = GameCallbackHelper.getInstance();
        assertTrue(helper instanceof DefaultCallbackHelper);
        helper.loginCallback2(-1, "cancelled");
        assertEquals(-1, result("11").get("code").getAsInt());
        helper.getRefundProductCallback2(List.of(Map.of("productId", "p1")));
        assertEquals("p1", toGame("30").getAsJsonArray().get(0).getAsJsonObject().get("productId").getAsString());
        helper.serverLoginUserCenterCloseCallBack2();
        assertTrue(toGame("8").isJsonNull());
    }
}
