/*
 * Tests the app's network calls against local HTTP servers under Robolectric. call() hands a
 * collecting Observer to one request, idles the main looper through LoginActivityTest.await until
 * something arrives, and returns the first item as an HttpResult. The login test starts a
 * BackendServer on the port named by the http.proxyPort property. The ad test serves its own
 * single path on a free loopback port.
 */
package com.samsung.microbit.http.network;

import static com.samsung.microbit.ui.activity.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import backend.BackendServer;
import com.samsung.microbit.http.bean.HttpResult;
import com.samsung.microbit.utils.MD5Tools;
import rx.Observer;

@RunWith(RobolectricTestRunner.class)
public class NetWorksTest {

    /** Makes the call and gives back what reached its Observer, which must run on the main thread. */
    private static HttpResult call(Consumer<Observer<HttpResult>> request) {
        List<Object> results = new ArrayList<>();
        request.accept(new Observer<HttpResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors are stored too, so the cast on return throws ClassCastException and a
                // failed request fails the test instead of waiting out the timeout.
                results.add(e);
            }

            @Override
            public void onNext(HttpResult httpResult) {
                // Off the main thread a marker string is stored instead of the result, so the same
                // cast fails the test.
                results.add(Looper.myLooper() == Looper.getMainLooper() ? httpResult : "not on the main thread");
            }
        });
        // Waits at most about 5 seconds (500 rounds of 10 ms) for the first callback.
        await(() -> !results.isEmpty());
        return (HttpResult) results.get(0);
    }

    @Test
    public void tokenOfALoginLogsOutOnce() throws Exception {
        // The http.proxyPort property must be set; otherwise Integer.getInteger gives null and
        // unboxing it into the int parameter throws NullPointerException.
        BackendServer server = new BackendServer(Integer.getInteger("http.proxyPort"));
        try {
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            // The same sign the server checks: md5 of the salt followed by md5 of the time in
            // whole seconds.
            String sign = MD5Tools.getMD5("SIGN_SALT_PLACEHOLDER" + MD5Tools.getMD5(time));
            call(o -> NetWorks.sendRegisterSMS("13700137000", sign, time, o));
            // The server keeps the code it made for the number, and the test reads it back to
            // register with.
            String code = server.codes.get("13700137000");
            String token = call(o -> NetWorks.appRegister(sign, time, "13700137000", code, o)).getToken();

            // A wrong sign is refused before the token is looked at, so the token survives. The
            // valid logout then removes it (status 1), and the repeat finds it gone (status 0).
            assertEquals(0, call(o -> NetWorks.appLogout(token, "bad" + sign, time, o)).getStatus());
            assertEquals(1, call(o -> NetWorks.appLogout(token, sign, time, o)).getStatus());
            assertEquals(0, call(o -> NetWorks.appLogout(token, sign, time, o)).getStatus());
        } finally {
            server.stop();
        }
    }

    @Test
    public void getAdReachesTheCallersUrl() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer ads = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ads.createContext("/ad", exchange -> {
            byte[] body = "{\"status\":1,\"msg\":\"ad\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ads.start();
        try {
            // The URL is absolute and points at this local server, so the msg "ad" can only come
            // from here and not from the base URL.
            assertEquals("ad", call(o -> NetWorks.getAd("http://127.0.0.1:" + ads.getAddress().getPort() + "/ad", o)).getMsg());
        } finally {
            ads.stop(0);
        }
    }
}
