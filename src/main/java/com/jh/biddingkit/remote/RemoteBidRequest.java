/*
 * Sends every platform's bid request to the auction URL in one POST and reports back exactly once.
 * It reports the parsed list of results when the server answers, or an empty list when Volley
 * reports an error or the timeout fires first. The timeout runs on the main looper, and it also
 * bounds Volley's single attempt, so both give up after the same span.
 */
package com.jh.biddingkit.remote;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.ActivityStack;
import com.common.common.HostConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utils.AdsBidType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import bidding.BidRequest;
import bidding.BidResult;

/**
 * One round at the bid server: posts the platforms' bid requests and calls back once with the
 * server's result per platform, or with none when the server fails or the timeout passes first.
 */
public class RemoteBidRequest {
    public static final String BIZ_NAME = HostConstants.BIDDING.getBizName();
    private static final String AUCTION_URL = "https://bidkit.example/auction";
    private static final Gson gson = new Gson();

    private final ConcurrentHashMap<Integer, BidRequest> bidRequests;
    private final AdsBidType type;
    private final int timeoutMs;

    public RemoteBidRequest(ConcurrentHashMap<Integer, BidRequest> bidRequests, AdsBidType type, double timeoutSec) {
        this.bidRequests = bidRequests;
        this.type = type;
        // Converted to whole milliseconds with truncation: 1.5 s gives 1500 ms, and 0.0004 s gives
        // 0.
        this.timeoutMs = (int) (timeoutSec * 1000);
    }

    /**
     * Both entry points run the same round.
     */
    public void startRemoteAction(RemoteBidCallback callback) {
        start(callback);
    }

    public void startBKSRemoteAction(RemoteBidCallback callback) {
        start(callback);
    }

    private void start(RemoteBidCallback callback) {
        // Shared by the timeout, the response and the error handler, so whichever arrives first is
        // the only one that reaches the callback.
        AtomicBoolean answered = new AtomicBoolean();
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable timeout = () -> answer(answered, callback, new ArrayList<>());
        // Posted before the request is queued, so the timeout covers the whole round, queueing
        // included.
        handler.postDelayed(timeout, timeoutMs);
        Map<String, Object> body = new HashMap<>();
        body.put("type", type.name());
        body.put("requests", bidRequests);
        // The body is serialized once as {"type": name, "requests": map}, and Gson writes the
        // integer platform keys as JSON strings.
        byte[] data = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        StringRequest request = new StringRequest(Request.Method.POST, AUCTION_URL, response -> {
            // Cancelling the timeout is not enough on its own, because it may already have fired;
            // the answered flag still decides.
            handler.removeCallbacks(timeout);
            // The server is expected to answer with a JSON array of BidResult objects.
            List<BidResult> results = gson.fromJson(response, new TypeToken<List<BidResult>>() {
            }.getType());
            answer(answered, callback, results);
        }, error -> {
            handler.removeCallbacks(timeout);
            answer(answered, callback, new ArrayList<>());
        }) {
            @Override
            public String getBizName() {
                return BIZ_NAME;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return data;
            }
        };
        // Zero retries means Volley makes one attempt, limited to the same timeoutMs, so the
        // backoff multiplier has no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
        VolleySingleton.getInstance(ActivityStack.getContext()).addToRequestQueue(request);
    }

    private static void answer(AtomicBoolean answered, RemoteBidCallback callback, List<BidResult> results) {
        // compareAndSet flips the flag only once, so a late second answer is dropped.
        if (answered.compareAndSet(false, true)) {
            callback.onAuctionBack(results);
        }
    }
}
