/*
 * Stand-in for the bid server of server-side bidding and the bidding kit (ad services are not
 * rebuilt here). /auction runs one auction over the bid requests it is sent: each platform bids
 * the price of its unit as the ad network stand-ins price it (adnet.AdNetworks: the setting
 * -Dadnet.price.<placementId>, or the price that follows from the unit id), and makes no bid when
 * the unit doesn't fill or its price is under the request's floor. The answer is one result per
 * platform that bid, highest first, with the payload that loads its ad and its win and loss
 * notice urls; /notice records each notice the app sends back.
 */
package server;

import adnet.AdNetworks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BidService {

    /** The platforms of each auction, in order: "[331]". */
    public static final List<String> auctions = new CopyOnWriteArrayList<>();
    /** The notices the app sent, in order: "win 331 at 2.5", "loss 331 at 4.1". */
    public static final List<String> notices = new CopyOnWriteArrayList<>();

    private BidService() {
    }

    static void install(StandInServer server) {
        server.route("/auction", (query, body, exchange) -> auction(body, server.baseUrl()));
        server.route("/notice", (query, body, exchange) -> {
            String notice = query.get("result") + " " + query.get("platform") + " at " + query.get("price");
            notices.add(notice);
            System.out.println("bid server notice: " + notice);
            return StandInServer.Reply.ok("");
        });
    }

    private static StandInServer.Reply auction(String body, String baseUrl) {
        String auction = UUID.randomUUID().toString();
        List<JsonObject> bids = new ArrayList<>();
        JsonObject requests = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("requests");
        auctions.add(requests.keySet().toString());
        for (Map.Entry<String, JsonElement> entry : requests.entrySet()) {
            JsonObject request = entry.getValue().getAsJsonObject();
            String unit = request.get("placementId").getAsString();
            double floor = request.has("bidFloor") ? request.get("bidFloor").getAsDouble() : 0;
            double price = AdNetworks.price(unit);
            if (!AdNetworks.fills(unit) || price < floor) {
                continue;
            }
            String platform = request.has("adzTag") ? request.get("adzTag").getAsString() : entry.getKey();
            String notice = baseUrl + "/notice?auction=" + auction + "&platform=" + platform;
            JsonObject bid = new JsonObject();
            bid.addProperty("platformId", platform);
            bid.addProperty("price", price);
            bid.addProperty("payLoad", auction + ":" + unit + ":" + (request.has("token") ? request.get("token").getAsString() : ""));
            bid.addProperty("nurl", notice + "&result=win");
            bid.addProperty("lurl", notice + "&result=loss");
            bids.add(bid);
        }
        bids.sort((a, b) -> Double.compare(b.get("price").getAsDouble(), a.get("price").getAsDouble()));
        JsonArray answer = new JsonArray();
        bids.forEach(answer::add);
        System.out.println("bid server auction: " + answer);
        return StandInServer.Reply.ok(answer.toString());
    }
}
