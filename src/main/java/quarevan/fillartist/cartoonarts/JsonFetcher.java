/*
 * Reads a GET response body in 4 KB chunks, decodes it as UTF-8 and parses it as a single JSON
 * object. Any exception along the way gives null, such as a 4xx or 5xx reply thrown by
 * getInputStream, or a body that is a JSON array.
 */
package quarevan.fillartist.cartoonarts;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a JSON object with an HTTP GET. Any failure, from the connection to the parse, gives
 * null.
 */
public class JsonFetcher {

    public JSONObject fetch(String endpoint) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                // Runs after the stream is closed, whether the read finished or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
