// Stand-in for the three servers the library calls, which can't be reached here: the payment server
// (https://pay.example/google_pay/), the config server (https://config.example/sdkconfig) and the
// monitor server (https://monitor.example/2016-08-15/proxy/.../payout_pagsmile/). One HTTP server on
// loopback answers all three from what it was sent and what it recorded; start() also routes those
// https hosts to it.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendStub {
    /** Where the routing finds the server; read on each connection, as each Robolectric sandbox has its own. */
    private static final String PORT_PROPERTY = "backend.stub.port";
    private static final String HOST_HEADER = "X-Stub-Host";
    private static final Set<String> HOSTS = Set.of("pay.example", "config.example", "monitor.example");
    private static BackendStub instance;
    private static boolean routed;

    private final HttpServer server;
    /** Every request received, in order: its query parameters, "host" and "path". */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** Every payout recorded, with the "order_id" it was given. */
    public final List<Map<String, String>> payouts = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> orders = new ConcurrentHashMap<>();
    private final Map<String, String> redeem = new ConcurrentHashMap<>();

    private BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once, points the routing at it, and begins with nothing recorded. */
    public static synchronized BackendStub start() throws IOException {
        if (instance == null) {
            instance = new BackendStub();
        }
        instance.requests.clear();
        instance.payouts.clear();
        instance.orders.clear();
        instance.redeem.clear();
        System.setProperty(PORT_PROPERTY, String.valueOf(instance.server.getAddress().getPort()));
        route();
        return instance;
    }

    /** The config server's "redeem" value for a package; "default" when none is set. */
    public void setRedeem(String packageName, String value) {
        redeem.put(packageName, value);
    }

    private static void route() throws IOException {
        if (routed) return;
        routed = true;
        URL jdkHttps = new URL("https://x.invalid/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!HOSTS.contains(u.getHost())) {
                        return new URL(jdkHttps, u.toString()).openConnection();
                    }
                    URLConnection connection = new URL("http://127.0.0.1:" + System.getProperty(PORT_PROPERTY)
                            + u.getFile()).openConnection();
                    connection.setRequestProperty(HOST_HEADER, u.getHost());
                    return connection;
                }
            });
        } catch (Error alreadyDefined) {
            // an earlier sandbox set the routing; it reads the same port property
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        params.put("host", exchange.getRequestHeaders().getFirst(HOST_HEADER));
        params.put("path", exchange.getRequestURI().getPath());
        requests.add(params);
        int status = 200;
        String body;
        try {
            body = answer(params);
            if (body == null) {
                status = 404;
                body = "not found";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String answer(Map<String, String> params) throws Exception {
        String action = params.getOrDefault("action", "");
        switch (params.get("host") + " " + action) {
            case "config.example ":
                return new JSONObject().put("redeem", redeem.getOrDefault(params.get("package_name"), "default")).toString();
            case "pay.example create":
                orders.put(params.get("order_id"), new String[]{params.get("product_id"), "created"});
                return new JSONObject().put("code", 200).put("order_id", params.get("order_id")).toString();
            case "pay.example cancel": {
                String[] order = orders.get(params.get("order_id"));
                if (order != null) order[1] = "cancelled";
                return new JSONObject().put("code", order == null ? 404 : 200).toString();
            }
            case "pay.example verify": {
                String[] order = orders.get(params.get("order_id"));
                int code = order == null ? 404 : "created".equals(order[1]) ? 200 : 201;
                String product = order == null ? params.get("product_id") : order[0];
                return new JSONObject().put("code", code).put("product", product).toString();
            }
            case "pay.example verify_list": {
                JSONArray infos = new JSONArray(params.get("infos"));
                JSONArray known = new JSONArray();
                for (int i = 0; i < infos.length(); i++) {
                    if (orders.containsKey(infos.getJSONObject(i).optString("order_id"))) known.put(infos.get(i));
                }
                return new JSONObject().put("code", 200).put("infos", known).toString();
            }
            case "monitor.example create": {
                Map<String, String> payout = new HashMap<>(params);
                payout.put("order_id", UUID.randomUUID().toString());
                payouts.add(payout);
                return payout.get("order_id");
            }
            case "monitor.example okstate": {
                JSONArray list = new JSONArray();
                for (Map<String, String> payout : payouts) {
                    if (payout.get("package").equals(params.get("package"))) {
                        list.put(new JSONObject().put("order_id", payout.get("order_id"))
                                .put("email", payout.get("email")).put("amount", payout.get("amount")));
                    }
                }
                return new JSONObject().put("code", 200).put("payouts", list).toString();
            }
            default:
                return null;
        }
    }
}
