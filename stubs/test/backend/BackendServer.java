/*
 * Stand-in for the app's HTTP backend (http://203.0.113.10/app/public/api/user/...), which can't be
 * had here. Serves the five paths the app calls on 127.0.0.1, by path, so that requests sent to it
 * as a proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) reach it. Codes it "sends" by SMS
 * or mail are printed to its console. Runs alone: java stubs/test/backend/BackendServer.java [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    static final String SALT = "SIGN_SALT_PLACEHOLDER";
    static final Set<String> CALLS = Set.of("sendRegisterSMS", "sendEmail", "appRegister", "emailRegister", "appLogout");

    /** the code last sent to each number or address */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Random random = new Random();
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/public/api/user/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new BackendServer(port);
        System.out.println("backend stand-in on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        String json = answer(path.substring(path.lastIndexOf('/') + 1), p);
        byte[] body = (json == null ? "not found" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String call, Map<String, String> p) {
        if (!CALLS.contains(call)) {
            return null;
        }
        if (!md5(SALT + md5(p.getOrDefault("time", ""))).equals(p.get("sign"))) {
            return result(0, "签名错误", null);
        }
        String to = p.getOrDefault("mobile", p.getOrDefault("email", ""));
        switch (call) {
            case "sendRegisterSMS":
            case "sendEmail":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(to, code);
                System.out.println("code for " + to + ": " + code);
                return result(1, "验证码已发送", null);
            case "appRegister":
            case "emailRegister":
                if (!codes.containsKey(to) || !codes.get(to).equals(p.get("code"))) {
                    return result(0, "验证码错误", null);
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return result(1, "登录成功", token);
            default:
                return tokens.remove(p.getOrDefault("token", "")) ? result(1, "已退出登录", null) : result(0, "token无效", null);
        }
    }

    private static String result(int status, String msg, String token) {
        return "{\"status\":" + status + ",\"msg\":\"" + msg + "\",\"token\":"
                + (token == null ? "null" : "\"" + token + "\"") + "}";
    }

    private static Map<String, String> params(String form) {
        Map<String, String> p = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
