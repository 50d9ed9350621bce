/*
 * Stand-in for the app's fork of Volley (the fork is not served; stock Volley lacks the members the
 * app calls): called members only, doing real HTTP with HttpURLConnection. A request whose
 * getBizName() names a business is sent to the base URL of the setting volley.host.<bizName>
 * (a system property) when it is set, so that each business can be pointed at this machine.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService network;
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private volatile int priority = Thread.NORM_PRIORITY;

    public RequestQueue(RequestQueueConfig config) {
        network = Executors.newFixedThreadPool(config.threadPoolSize, task -> {
            Thread thread = new Thread(task, "volley-network");
            thread.setDaemon(true);
            thread.setPriority(priority);
            return thread;
        });
    }

    public void setThreadPriority(ThreadPriorityEnum threadPriority) {
        priority = threadPriority.javaPriority;
    }

    /** Sends the request on a network thread and delivers its result on the main thread. */
    public <T> Request<T> add(Request<T> request) {
        // Unlike Volley, there is no start() and no cache: the task goes straight to a network
        // thread, shouldCache is never read, and the retry policy supplies only the timeout, so a
        // failed request is never retried.
        network.execute(() -> {
            Response<T> response;
            try {
                NetworkResponse networkResponse = perform(request);
                // Any non-2xx status becomes a plain VolleyError holding the response, whereas
                // Volley's BasicNetwork throws subclasses such as ClientError, ServerError or
                // AuthFailureError.
                response = networkResponse.statusCode / 100 == 2
                        ? request.parseNetworkResponse(networkResponse)
                        : Response.error(new VolleyError(networkResponse));
            } catch (IOException e) {
                response = Response.error(new VolleyError(e));
            }
            Response<T> result = response;
            delivery.post(() -> {
                if (result.isSuccess()) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(result.error);
                }
            });
        });
        return request;
    }

    static String route(Request<?> request) {
        String url = request.getUrl();
        String biz = request.getBizName();
        String base = biz == null ? null : System.getProperty("volley.host." + biz);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int scheme = url.indexOf("://");
        int path = scheme < 0 ? -1 : url.indexOf('/', scheme + 3);
        int query = url.indexOf('?');
        int rest = path >= 0 ? path : query;
        return base + (rest == query ? "/" : "") + (rest >= 0 ? url.substring(rest) : "");
    }

    private static NetworkResponse perform(Request<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(route(request)).openConnection();
        int timeout = request.getRetryPolicy().getCurrentTimeout();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        if (request.getMethod() == Request.Method.POST) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
            try (OutputStream out = connection.getOutputStream()) {
                if (body != null) {
                    out.write(body);
                }
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
            }
        }
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && !header.getValue().isEmpty()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
        }
        connection.disconnect();
        return new NetworkResponse(status, data.toByteArray(), headers);
    }
}
