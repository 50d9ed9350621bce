/*
 * Opens the account screens through the AccountLoginProvider, finds each screen by its view tag
 * and clicks its buttons. The results are read from the callbacks sent to the game through
 * UnityPlayer.sent. setUp clears the server-side user data and the sent list before each test, so
 * each test starts logged out with no pending callbacks. A hierarchy listener records every view
 * added to the content view, so a test can confirm that a screen appeared even after it was
 * removed. Lookups first pump briefly, so queued UI work has run.
 */
package com.common.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountProcessor;
import bubble.shooter.game.match.pop.puzzle.GameAct;

import com.common.login.ui.R;
import com.common.route.account.AccountLoginProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AccountService;
import services.ServiceLocator;
import signin.ThirdPartySignIn;
import testing.Pump;
import testing.ServerRule;

/** The login screens in the game's activity, driven as a player would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /**
     * Obtained from ServiceLocator only after the activity is set up; every test drives the login
     * through it.
     */
    private AccountLoginProvider game;
    private Activity activity;
    /** The tags of the views added over the game, in order. */
    private final List<Object> shown = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameAct.class).setup().get();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // Only additions are recorded; removals are ignored, so the list keeps
                        // screens that have already closed.
                        shown.add(child.getTag());
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        game = ServiceLocator.getInstance().get(AccountLoginProvider.class);
        // Clearing the sent list after the user data drops the callbacks from the activity start,
        // so toGame sees only what the test itself triggers.
        game.serverClearUserData();
        UnityPlayer.sent.clear();
    }

    private View view(String tag) {
        // Each lookup first pumps 100 ms so posted view changes land; a null result therefore
        // means the view is gone after that delay.
        Pump.wait(Duration.ofMillis(100));
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private View awaitView(String tag) {
        // Polls until the tagged view exists, then looks it up once more, which pumps again.
        Pump.until(() -> view(tag) != null);
        return view(tag);
    }

    /**
     * An id of 0 means the screen's close icon, found by its login_close_iv tag; any other value
     * is the id of a child view to click.
     */
    private void click(String tag, int id) {
        View view = awaitView(tag);
        (id == 0 ? view.findViewWithTag("login_close_iv") : view.findViewById(id)).performClick();
    }

    /** The data of the next callback with the tag that reaches the game. */
    private static JsonObject toGame(String tag) {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals.
        JsonObject[] found = new JsonObject[1];
        Pump.until(() -> {
            // The scan and the removal run while holding the UnityPlayer class lock, so other code
            // that locks on that class cannot change the list in between.
            synchronized (UnityPlayer.class) {
                for (String line : UnityPlayer.sent) {
                    // Each line wraps JSON in a call, and the text between the first '(' and the
                    // last character is parsed; for example
                    // GameCallback.onCallback({"tag":"66","data":{"status":0}}) yields
                    // {"tag":"66","data":{"status":0}}.
                    JsonObject message = JsonParser.parseString(
                            line.substring(line.indexOf('(') + 1, line.length() - 1)).getAsJsonObject();
                    if (message.get("tag").getAsString().equals(tag)) {
                        // Removing the matched line means a second toGame call with the same tag
                        // waits for a new callback. The method returns right after the removal, so
                        // iteration never continues over the changed list.
                        UnityPlayer.sent.remove(line);
                        // A JSON null data becomes an empty object, so callers always get a
                        // non-null JsonObject.
                        found[0] = message.get("data").isJsonNull() ? new JsonObject() : message.getAsJsonObject("data");
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    private static String userId(JsonObject result) {
        // userInfo holds a JSON document as a string, so it is parsed a second time to reach
        // userId.
        return JsonParser.parseString(result.get("userInfo").getAsString()).getAsJsonObject().get("userId").getAsString();
    }

    /** Opens the login choice as the game's switch account does (a second time only after the 1 s guard). */
    private void openChoice() throws InterruptedException {
        // The sleep comes before every opening, so a second openChoice in the same test is not
        // swallowed by the guard.
        Thread.sleep(1000);
        game.serverSwitchAccount();
        awaitView("loading_main_tag");
    }

    @Test
    public void choiceListsTheTypesLogsInWithThePickedOneAndReportsClosing() throws Exception {
        openChoice();
        RecyclerView list = view("loading_main_tag").findViewById(R.id.login_other_type_list);
        // Four sign-in types are listed; the first one logs in as a guest, reported with code 2
        // and a tourist userInfo.
        assertEquals(4, list.getChildCount());
        assertTrue(view("loading_main_tag").findViewById(R.id.login_phone_email_login).isShown());
        list.getChildAt(0).findViewById(R.id.login_other_type_img).performClick();
        JsonObject guest = toGame("12");
        assertEquals(2, guest.get("code").getAsInt());
        assertTrue(guest.get("userInfo").getAsString().contains("tourist"));
        assertNull(view("loading_main_tag"));

        openChoice();
        // Closing the choice reports code 1 and removes both the screen and the LOGIN_NO_TOUCH_TAG
        // mask.
        click("loading_main_tag", 0);
        assertEquals(1, toGame("12").get("code").getAsInt());
        assertNull(view("loading_main_tag"));
        assertNull(view("LOGIN_NO_TOUCH_TAG"));
    }

    @Test
    public void emailLoginSendsACodeAndLogsInWithIt() throws Exception {
        openChoice();
        click("loading_main_tag", R.id.login_email);
        View email = awaitView("email_login_tag");
        ((EditText) email.findViewById(R.id.login_code_receiver)).setText("player@mail.test");
        email.findViewById(R.id.login_code_send).performClick();
        // The code is read back from AccountService.outbox, so the login uses the code the server
        // issued for that address.
        Pump.until(() -> AccountService.outbox.containsKey("player@mail.test"));
        ((EditText) email.findViewById(R.id.login_code_input)).setText(AccountService.outbox.get("player@mail.test"));
        email.findViewById(R.id.login_code_login).performClick();
        assertTrue(toGame("12").get("userInfo").getAsString().contains("player@mail.test"));
        assertNull(view("email_login_tag"));
        assertNull(view("loading_main_tag"));
        // serverLoginState reads 1 after a login and 0 after a logout or account deletion, as the
        // other tests check.
        assertEquals(1, game.serverLoginState());
    }

    @Test
    public void aLoginShowsTheSpinnerThenItsFailure() throws Exception {
        openChoice();
        click("loading_main_tag", R.id.login_phone);
        View phone = awaitView("phone_login_tag");
        ((EditText) phone.findViewById(R.id.login_code_receiver)).setText("5550100");
        ((EditText) phone.findViewById(R.id.login_code_input)).setText("000000");
        // No code was requested for this number, so the login fails with "wrong verify code".
        phone.findViewById(R.id.login_code_login).performClick();
        View status = awaitView("login_status_tag");
        assertEquals("wrong verify code", ((TextView) status.findViewById(R.id.login_status_label)).getText().toString());
        // The spinner has already been removed by the time the failure shows, so its appearance is
        // checked through the recorded additions.
        assertTrue(shown.contains("loading_login_tag"));
        assertNull(view("loading_login_tag"));
        assertNotNull(view("phone_login_tag"));
        // Code 3 reports the failed login to the game, and the phone screen stays open for another
        // try.
        assertEquals(3, toGame("12").get("code").getAsInt());
    }

    @Test
    public void userCentreLogsOutAndDeletesTheAccount() throws Exception {
        game.serverLoginShowUserCenter();
        // With nobody logged in, the user centre does not open.
        assertNull(view("user_security_tag"));
        game.serverNoUiLoginApp("tourist", "", "");
        // Consumes the login callback, so the next toGame("12") returns the logout's callback and
        // not this one.
        toGame("12");
        game.serverLoginShowUserCenter();
        click("user_security_tag", R.id.login_us_logout);
        // The logout asks for confirmation; the dialog's right button confirms it.
        click("login_out_tag", R.id.login_dialog_right);
        assertEquals(3, toGame("12").get("code").getAsInt());
        assertNull(view("login_out_tag"));
        assertNull(view("user_security_tag"));
        assertEquals(0, game.serverLoginState());

        game.serverNoUiLoginApp("tourist", "", "");
        toGame("12");
        game.serverLoginShowUserCenter();
        click("user_security_tag", R.id.login_us_cancel_account);
        // Deleting the account also needs a confirmation and ends on a success screen, which stays
        // open until its own confirm is clicked.
        click("Cancellation_out_tag", R.id.login_co_confirm);
        awaitView("cancellation_success_tag");
        assertNull(view("user_security_tag"));
        assertEquals(0, game.serverLoginState());
        click("cancellation_success_tag", R.id.login_cs_confirm);
        assertNull(view("cancellation_success_tag"));
    }

    @Test
    public void boundSignInConfirmLogsInToItsAccountAndRetryGoesBackToTheChoice() throws Exception {
        ThirdPartySignIn.accounts.put("facebook", "fb-bound");
        // A login with type 107 first creates the account that owns the registered third-party id;
        // its userId is kept as the owner.
        game.loginComStatic(107, "");
        String owner = userId(toGame("11"));
        for (String answer : new String[]{"confirm", "retry"}) {
            game.serverClearUserData();
            // Each round starts a different user with type 0, so the next type 107 login meets an
            // id that is already bound elsewhere and shows bind_fail_exist_account.
            game.loginComStatic(0, "0");
            assertNotEquals(owner, userId(toGame("11")));
            game.loginComStatic(107, "");
            awaitView("bind_fail_exist_account");
            if (answer.equals("confirm")) {
                // Confirm switches to the owner account with no spinner left; cancel returns to
                // the login choice.
                click("bind_fail_exist_account", R.id.login_bind_confirm);
                assertEquals(owner, userId(toGame("11")));
                assertNull(view("loading_login_tag"));
            } else {
                click("bind_fail_exist_account", R.id.login_bind_cancel);
                awaitView("loading_main_tag");
            }
            assertNull(view("bind_fail_exist_account"));
        }
    }

    @Test
    public void sessionTakenElsewhereOffersToSwitchAccount() throws Exception {
        ThirdPartySignIn.accounts.put("google", "g-elsewhere");
        game.loginComStatic(108, "");
        toGame("11");
        // A second login with the same openId, made directly over HTTP, takes the session away
        // from this device.
        HttpURLConnection other = (HttpURLConnection) new URL(SERVER.server.baseUrl() + "/account/login").openConnection();
        other.setDoOutput(true);
        try (OutputStream body = other.getOutputStream()) {
            body.write("type=2&subType=2&openId=g-elsewhere".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, other.getResponseCode());
        // The next check finds the session gone: the game gets a callback tagged 3, the state
        // reads logged out, and the offsite screen offers a switch.
        game.loginComStatic(0, "1");
        toGame("3");
        assertEquals(0, game.serverLoginState());
        Thread.sleep(1000); // the login choice's 1 s guard
        click("login_offsite_tag", R.id.login_offsite_switch);
        awaitView("loading_main_tag");
        assertNull(view("login_offsite_tag"));
    }

    @Test
    public void dialogDimsTheGameMovesAboveTheKeyboardAndCloses() throws Exception {
        openChoice();
        click("loading_main_tag", R.id.login_phone);
        View phone = awaitView("phone_login_tag");
        View mask = view("LOGIN_NO_TOUCH_TAG");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The mask sits below the phone screen in the content view, so it covers the game but not
        // the dialog; the choice screen is hidden while the dialog is open.
        assertTrue(content.indexOfChild(mask) < content.indexOfChild(phone));
        assertEquals(View.INVISIBLE, view("loading_main_tag").getVisibility());

        // Halving the display height shrinks the visible area below the root view's height, as an
        // open keyboard would. The dialog then moves up with a negative translationY, and
        // restoring the height brings it back to 0. Each 300 ms wait lets the relayout settle.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(content.getRootView().getHeight() / 2);
        phone.requestLayout();
        Pump.wait(Duration.ofMillis(300));
        assertTrue(phone.getTranslationY() < 0);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(content.getRootView().getHeight());
        phone.requestLayout();
        Pump.wait(Duration.ofMillis(300));
        assertEquals(0f, phone.getTranslationY(), 0f);

        // Closing the phone screen brings the hidden choice screen back, and closing that also
        // removes the mask.
        click("phone_login_tag", 0);
        assertNull(view("phone_login_tag"));
        assertEquals(View.VISIBLE, view("loading_main_tag").getVisibility());
        click("loading_main_tag", 0);
        assertNull(view("LOGIN_NO_TOUCH_TAG"));
        assertNull(view("loading_main_tag"));
    }
}
