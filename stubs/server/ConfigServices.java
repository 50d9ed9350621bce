/*
 * Stand-in for the online config, attribution and feedback servers (not served here): the
 * endpoints the app's config, AB callback, attribution and feedback requests reach, answering
 * from what they are sent and from the data the server is started with (online-config.json in
 * this folder, or the file named by -Dstandin.config). Answers are encrypted as the app's
 * CryptUtil reads them, with the key of -Dstandin.key (the app's key, "" here).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ConfigServices {

    /** The feedback each submit brought, in order. */
    public static final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    /** The AB exposures each callback reported, in order. */
    public static final List<String> exposures = new CopyOnWriteArrayList<>();

    private final JsonObject data;

    private ConfigServices(JsonObject data) {
        this.data = data;
    }

    static void install(StandInServer server) throws Exception {
        String file = System.getProperty("standin.config", "stubs/server/online-config.json");
        ConfigServices services = new ConfigServices(
                JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
                        .getAsJsonObject());
        server.route("/", (query, body, exchange) -> query.containsKey("scVer")
                ? services.config(query) : services.abCallback(query));
        server.route("/cdn/", (query, body, exchange) -> services.file(exchange.getRequestURI().getPath()));
        server.route("/UattServ/getUatt", (query, body, exchange) -> services.attribution(body));
        server.route("/feedback/submit", (query, body, exchange) -> submit(body));
    }

    /** The online config: the params and the links to external configs, unless the client's cache_code says it holds them. */
    private StandInServer.Reply config(Map<String, String> query) throws Exception {
        JsonObject request = JsonParser.parseString(signed(query.get("ENCODE_DATA"), query.get("sign"))).getAsJsonObject();
        JsonObject params = data.getAsJsonObject("params");
        String hash = md5(params.toString());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0000");
        answer.addProperty("time", System.currentTimeMillis());
        answer.addProperty("reqVersion", data.get("reqVersion").getAsString());
        answer.addProperty("hash", hash);
        boolean cached = request.has("cache_code") && hash.equals(request.get("cache_code").getAsString());
        answer.addProperty("cache", cached);
        if (!cached) {
            answer.add("data", params);
            answer.add("links", data.get("links"));
        }
        answer.add("ab", data.getAsJsonObject("ab"));
        return StandInServer.Reply.ok(encrypt(answer.toString()));
    }

    /** An AB exposure: accepted when it is one of the AB values handed out. */
    private StandInServer.Reply abCallback(Map<String, String> query) throws Exception {
        String value = signed(query.get("ENCODE_DATA"), query.get("sign"));
        boolean known = false;
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("ab").entrySet()) {
            known |= entry.getValue().getAsString().equals(value);
        }
        if (known) {
            exposures.add(value);
        }
        return StandInServer.Reply.ok(encrypt("{\"code\":\"" + (known ? "0000" : "1001") + "\"}"));
    }

    private StandInServer.Reply file(String path) {
        JsonElement file = data.getAsJsonObject("files").get(path.substring("/cdn/".length()));
        return file == null ? new StandInServer.Reply(404, "") : StandInServer.Reply.ok(file.toString());
    }

    /** The attribution of the device that asks, or the default one. */
    private StandInServer.Reply attribution(String body) throws Exception {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject params = JsonParser.parseString(
                signed(request.get("encodeData").getAsString(), request.get("sign").getAsString())).getAsJsonObject();
        JsonObject table = data.getAsJsonObject("attribution");
        String device = params.has("_dev_id") ? params.get("_dev_id").getAsString() : "";
        JsonObject attribution = (table.has(device) ? table.get(device) : table.get("default")).getAsJsonObject().deepCopy();
        attribution.add("request_num", params.get("total_request_num"));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0000");
        answer.add("data", attribution);
        return StandInServer.Reply.ok(encrypt(answer.toString()));
    }

    private static StandInServer.Reply submit(String body) {
        JsonObject item = JsonParser.parseString(body).getAsJsonObject();
        if (!item.has("content") || item.get("content").getAsString().trim().isEmpty()) {
            return new StandInServer.Reply(400, "{\"code\":\"1001\"}");
        }
        feedback.add(item);
        return StandInServer.Reply.ok("{\"code\":\"0000\",\"id\":" + feedback.size() + "}");
    }

    /** The request's data, after its signature is checked. */
    private static String signed(String encoded, String sign) throws Exception {
        String text = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
        if (!md5(text).equals(sign)) {
            throw new IllegalArgumentException("bad sign");
        }
        return text;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = Arrays.copyOf(System.getProperty("standin.key", "").getBytes(StandardCharsets.UTF_8), 16);
        byte[] iv = Arrays.copyOf("0000000000000000".getBytes(StandardCharsets.UTF_8), 16);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
