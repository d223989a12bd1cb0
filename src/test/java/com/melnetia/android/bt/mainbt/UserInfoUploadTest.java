package com.melnetia.android.bt.mainbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melnetia.android.bt.exception.CrashApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserInfoUploadTest {
    @Test
    public void openingTheScreenUploadsTheStoredUserInfo() throws Exception {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        app.putCarInfo("VW Golf");
        // Bounded at four; the handler's add throws IllegalStateException once four uploads are
        // queued and unread.
        BlockingQueue<String> uploads = new ArrayBlockingQueue<>(4);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/userinfo", exchange -> {
            uploads.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Robolectric.buildActivity(HDMI_Connection_Activity.class).setup();
            // Waits up to five seconds, because the request reaches the server's own thread; null
            // means no request arrived.
            String query = uploads.poll(5, TimeUnit.SECONDS);
            assertNotNull(query);
            Map<String, String> fields = new HashMap<>();
            for (String pair : query.split("&")) {
                // The limit of 2 keeps an empty value: "VIN=" splits into "VIN" and "" rather than
                // a lone "VIN", which would make field[1] throw.
                String[] field = pair.split("=", 2);
                fields.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
            assertEquals("", fields.get("VIN"));
            assertEquals(app.getPhoneIMEI(), fields.get("IMEI"));
            assertEquals(app.getPhoneModel(), fields.get("PHONE_MODEL"));
            assertEquals(app.getPhoneSystemNo(), fields.get("SYSTEM_VERSION"));
            assertEquals("1.0", fields.get("DA_VERSION"));
            assertEquals("0", fields.get("DA_USE"));
            assertEquals("深圳市", fields.get("City"));
            assertEquals("VW Golf", fields.get("CarInfo"));
        } finally {
            server.stop(0);
        }
    }
}
