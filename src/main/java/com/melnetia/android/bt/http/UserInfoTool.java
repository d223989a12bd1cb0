/*
 * Sends one UserInfo as query parameters of an HTTP GET to the address in the user_info_url string
 * resource. Each doGet call starts a new thread that builds the URL, reads the whole reply into
 * memory and posts it as a what=0 message, with the body string as obj, to the handler given at
 * construction. I/O failures are only logged, and the handler then gets no message.
 */
package com.melnetia.android.bt.http;

import android.os.Handler;

import com.melnetia.android.bt.R;
import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.model.UserInfo;
import com.melnetia.android.bt.utilities.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads the user info as the query of a GET to the user_info_url resource, on its own thread.
 * The reply body goes to the handler as msg.obj when one was given.
 */
public class UserInfoTool {
    String tag = "UserInfoTool";
    /**
     * May be null; then the reply is still read but dropped.
     */
    Handler handler = null;

    public UserInfoTool(Handler handler) {
        this.handler = handler;
    }

    public void doGet(final UserInfo userInfo) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // City is encoded by the caller already, so it goes in as it is.
                    String url = CrashApplication.getContext().getString(R.string.user_info_url)
                            + "?VIN=" + encode(userInfo.getVIN())
                            + "&IMEI=" + encode(userInfo.getIMEI())
                            + "&PHONE_MODEL=" + encode(userInfo.getPHONE_MODEL())
                            + "&SYSTEM_VERSION=" + encode(userInfo.getSYSTEM_VERSION())
                            + "&DA_VERSION=" + encode(userInfo.getDA_VERSION())
                            + "&DA_USE=" + encode(userInfo.getDA_USE())
                            + "&City=" + userInfo.getCity()
                            + "&CarInfo=" + encode(userInfo.getCarInfo());
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // reply.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                        if (handler != null) {
                            // The body is decoded as UTF-8 whatever charset the server declares.
                            handler.obtainMessage(0, body.toString("UTF-8")).sendToTarget();
                        }
                    } finally {
                        // Runs after the stream closes, whether or not the read succeeded.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // getInputStream throws for an error status as well as for a failed
                    // connection, so both end up here.
                    MyLog.d(tag, "doGet: " + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Form-encodes in UTF-8, so spaces become '+' and, for example, "a b&c" becomes "a+b%26c".
     */
    static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
