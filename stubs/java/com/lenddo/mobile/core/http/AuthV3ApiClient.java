// Stand-in for the maker's core SDK class of this name (not available here): posts uploads to the onboarding server.
package com.lenddo.mobile.core.http;

import android.os.Handler;
import android.os.Looper;

import com.lenddo.mobile.core.LenddoCoreInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the onboarding server, whose address is the "onboarding_server_url" setting. Works on
 * a new thread and answers the listener on the main thread.
 */
public class AuthV3ApiClient {

    /**
     * POSTs body as JSON to {@code <onboarding_server_url>/attachments} with the bearer token.
     */
    public static void postOnboardingAttachments(final JSONObject body, final String token,
                                                 final OnLenddoQueryCompleteListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = LenddoCoreInfo.getApplicationContext() == null ? null
                            : LenddoCoreInfo.getCoreInfo(LenddoCoreInfo.getApplicationContext(), "onboarding_server_url");
                    if (url == null || url.isEmpty()) {
                        throw new IllegalStateException("onboarding_server_url is not set");
                    }
                    if (url.endsWith("/")) {
                        url = url.substring(0, url.length() - 1);
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + "/attachments").openConnection();
                    try {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
                        OutputStream out = connection.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                        final int status = connection.getResponseCode();
                        final boolean ok = status >= 200 && status < 300;
                        final String answer = read(ok ? connection.getInputStream() : connection.getErrorStream());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ok) {
                                    listener.onComplete(answer);
                                } else {
                                    listener.onError(status, answer);
                                }
                            }
                        });
                    } finally {
                        connection.disconnect();
                    }
                } catch (final IOException | IllegalStateException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
