/*
 * Stand-in for the account and cloud save server (a game's server is not rebuilt here): plain
 * form-post endpoints over accounts, sessions and saves kept in memory. Each answer is JSON
 * {code, msg, data | value | tip}: 0 success, 401 unknown token, 403 wrong verify code, 404 not
 * found, 409 the sign-in to bind belongs to another account (the login is paused under tip).
 * - /account/login type, subType, openId, password, token: type 0 logs in by the token in
 *   password; a guest (1) gets a new account; a third-party (2), phone (3) or e-mail (4) sign-in
 *   (phone and e-mail with the verify code in password) logs in to its account, made on first
 *   use, or, with a live token, is bound to that session's account. Each other login starts a
 *   new session: the account's earlier token stops working.
 * - /account/code type, receiver: makes a verify code for a phone (3) or e-mail (4) and "sends"
 *   it by printing it (and keeping it in outbox).
 * - /account/login/cancel tip: logs in to the account that holds the paused login's sign-in.
 * - /account/logout, /account/delete token: ends the session; deletes the account and its saves.
 * - /account/save token, key, value; /account/fetch token, key: the account's saves.
 */
package server;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AccountService {

    /** The last verify code made per receiver, as the phone or mailbox would have it. */
    public static final Map<String, String> outbox = new HashMap<>();

    private final Map<String, String> owners = new HashMap<>();          // sign-in -> user id
    private final Map<String, List<String[]>> signIns = new HashMap<>(); // user id -> type, subType, openId
    private final Map<String, String> sessions = new HashMap<>();        // token -> user id
    private final Map<String, String> tokens = new HashMap<>();          // user id -> token
    private final Map<String, Map<String, String>> saves = new HashMap<>();
    private final Map<String, String[]> paused = new HashMap<>();        // tip -> sign-in
    private final SecureRandom random = new SecureRandom();
    private int lastUserId = 10000;

    private AccountService() {
    }

    static void install(StandInServer server) {
        AccountService service = new AccountService();
        server.route("/account/login/cancel", (q, body, x) -> service.cancel(StandInServer.query(body)));
        server.route("/account/login", (q, body, x) -> service.login(StandInServer.query(body)));
        server.route("/account/code", (q, body, x) -> service.code(StandInServer.query(body)));
        server.route("/account/logout", (q, body, x) -> service.logout(StandInServer.query(body), false));
        server.route("/account/delete", (q, body, x) -> service.logout(StandInServer.query(body), true));
        server.route("/account/save", (q, body, x) -> service.save(StandInServer.query(body)));
        server.route("/account/fetch", (q, body, x) -> service.fetch(StandInServer.query(body)));
    }

    private synchronized StandInServer.Reply login(Map<String, String> form) {
        String type = form.getOrDefault("type", "");
        String openId = form.getOrDefault("openId", "");
        String password = form.getOrDefault("password", "");
        if (type.equals("0")) {
            String userId = sessions.get(password);
            return userId == null ? answer(401, "token invalid") : session(userId, password);
        } else if (!type.matches("[1-4]")) {
            return answer(400, "unknown login type " + type);
        } else if (type.matches("[34]")) {
            if (openId.isEmpty() || !password.equals(outbox.remove(openId))) {
                return answer(403, "wrong verify code");
            }
        } else if (type.equals("2") && openId.isEmpty()) {
            return answer(400, "no account id");
        }
        String[] signIn = {type, form.getOrDefault("subType", ""), openId};
        String owner = openId.isEmpty() ? null : owners.get(String.join("/", signIn));
        String current = type.equals("1") ? null : sessions.get(form.getOrDefault("token", ""));
        if (current != null && owner != null && !owner.equals(current)) {
            String tip = UUID.randomUUID().toString();
            paused.put(tip, signIn);
            return answer(409, "account already bound to another user", "tip", tip);
        }
        String userId = current != null ? current : owner;
        if (userId == null) {
            userId = String.valueOf(++lastUserId);
            signIns.put(userId, new ArrayList<>());
        }
        if (owner == null) {
            signIns.get(userId).add(signIn);
            owners.put(String.join("/", signIn), userId);
        }
        return session(userId, current != null ? tokens.get(userId) : newToken(userId));
    }

    private synchronized StandInServer.Reply cancel(Map<String, String> form) {
        String[] signIn = paused.remove(form.getOrDefault("tip", ""));
        String userId = signIn == null ? null : owners.get(String.join("/", signIn));
        return userId == null ? answer(404, "no paused login") : session(userId, newToken(userId));
    }

    private synchronized StandInServer.Reply code(Map<String, String> form) {
        String type = form.getOrDefault("type", "");
        String receiver = form.getOrDefault("receiver", "");
        if (!type.matches("[34]") || receiver.isEmpty()) {
            return answer(400, "no verify code for this login type");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        outbox.put(receiver, code);
        System.out.println("account server: verify code for " + receiver + ": " + code);
        return answer(0, "ok");
    }

    private synchronized StandInServer.Reply logout(Map<String, String> form, boolean delete) {
        String userId = sessions.remove(form.getOrDefault("token", ""));
        if (userId == null) {
            return answer(401, "token invalid");
        }
        tokens.remove(userId);
        if (delete) {
            for (String[] signIn : signIns.remove(userId)) {
                owners.remove(String.join("/", signIn));
            }
            saves.remove(userId);
        }
        return answer(0, "ok");
    }

    private synchronized StandInServer.Reply save(Map<String, String> form) {
        String userId = sessions.get(form.getOrDefault("token", ""));
        if (userId == null) {
            return answer(401, "token invalid");
        }
        saves.computeIfAbsent(userId, id -> new HashMap<>()).put(form.getOrDefault("key", ""),
                form.getOrDefault("value", ""));
        return answer(0, "ok");
    }

    private synchronized StandInServer.Reply fetch(Map<String, String> form) {
        String userId = sessions.get(form.getOrDefault("token", ""));
        if (userId == null) {
            return answer(401, "token invalid");
        }
        String value = saves.getOrDefault(userId, Map.of()).get(form.getOrDefault("key", ""));
        if (value == null) {
            return answer(404, "no save under this key");
        }
        return answer(0, "ok", "value", value);
    }

    private String newToken(String userId) {
        String old = tokens.put(userId, UUID.randomUUID().toString());
        if (old != null) {
            sessions.remove(old);
        }
        sessions.put(tokens.get(userId), userId);
        return tokens.get(userId);
    }

    private StandInServer.Reply session(String userId, String token) {
        List<Map<String, String>> accountInfo = new ArrayList<>();
        for (String[] signIn : signIns.get(userId)) {
            accountInfo.add(Map.of("type", signIn[0], "subType", signIn[1], "openId", signIn[2]));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", userId);
        data.put("token", token);
        data.put("accountInfo", accountInfo);
        return answer(0, "ok", "data", data);
    }

    private static StandInServer.Reply answer(int code, String msg) {
        return answer(code, msg, null, null);
    }

    private static StandInServer.Reply answer(int code, String msg, String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        if (key != null) {
            reply.put(key, value);
        }
        return StandInServer.Reply.ok(new Gson().toJson(reply));
    }
}
