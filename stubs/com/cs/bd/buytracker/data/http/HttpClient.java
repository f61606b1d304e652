// Stand-in for the maker's buy-tracker SDK: posts JSON to the buy-tracker host, which the system
// property "buytracker.host" sets (for example a loopback server); with no host every request fails.
package com.cs.bd.buytracker.data.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpClient {
    public static final String HOST_PROPERTY = "buytracker.host";

    public interface Listener {
        void onPhaseStart(int phase);

        void onPhaseFailed(int phase);

        void onPhaseDone(int phase);
    }

    /**
     * Returns the response body of a 2xx answer; anything else throws.
     */
    public String post(String path, String json) throws IOException {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.isEmpty()) {
            throw new IOException("no buy-tracker host set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(host + "/" + path).openConnection();
        try {
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
