/*
 * Stand-in for the shop's message API (http://app.shop.example/appmessage/...), which can't be had
 * here. It answers getmessagelist and getsysmessagelist for the members it is given when it starts.
 * The app reaches it through the JVM's HTTP proxy setting (http.proxyHost, http.proxyPort), so the
 * URLs in the app stay as they are.
 *
 * Start: java stubs/ShopMessageApi.java PORT MEMBER...
 * MEMBER is membershipId:sessionId followed by :name=count for each count the member has, named as
 * the API answers them: friendList, orderList, newshopList, Count (getmessagelist) and sysCount
 * (getsysmessagelist). A count not given is 0.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ShopMessageApi {
    private static final Map<String, String[]> COUNTS_BY_PATH = Map.of(
            "/appmessage/getmessagelist", new String[] {"friendList", "orderList", "newshopList", "Count"},
            "/appmessage/getsysmessagelist", new String[] {"sysCount"});

    private record Member(String sessionId, Map<String, Integer> counts) {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Shop message API stand-in on " + server.getAddress());
    }

    /** Starts the server on the loopback port (0 for any free one) for the given members. */
    public static HttpServer start(int port, String... members) throws IOException {
        Map<String, Member> membersById = new HashMap<>();
        for (String member : members) {
            String[] fields = member.split(":");
            Map<String, Integer> counts = new HashMap<>();
            for (int i = 2; i < fields.length; i++) {
                String[] count = fields[i].split("=", 2);
                counts.put(count[0], Integer.parseInt(count[1]));
            }
            membersById.put(fields[0], new Member(fields[1], counts));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        COUNTS_BY_PATH.forEach((path, names) ->
                server.createContext(path, exchange -> answer(exchange, membersById, names)));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Map<String, Member> membersById, String[] names)
            throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            String[] pair = param.split("=", 2);
            params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        Member member = membersById.get(params.get("membershipId"));
        StringBuilder json = new StringBuilder();
        if (member == null || !member.sessionId().equals(params.get("sessionId"))) {
            json.append("{\"isLogin\":false}");
        } else {
            json.append("{\"isLogin\":true,\"op\":true");
            for (String name : names) {
                json.append(",\"").append(name).append("\":").append(member.counts().getOrDefault(name, 0));
            }
            json.append('}');
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
