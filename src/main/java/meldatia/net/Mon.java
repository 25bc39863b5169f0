/*
 * Builds and sends a single HTTP request. put() collects parameters in insertion order, asGet and
 * asPost choose the method (GET unless asPost is called), and send() encodes the parameters once.
 * It then either appends them to the url or writes them as the body. The response body is read
 * fully into memory as UTF-8 text, and sendAndWrap parses it as JSON.
 */
package meldatia.net;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request to a url: parameters added with put() go into the query of a GET, or form-encoded
 * into the body of a POST. The url may already hold a query of its own.
 */
public class Mon {
    /**
     * In milliseconds, used as both the connect and the read timeout.
     */
    public static final int TIMEOUT = 10000;

    protected String url;
    protected boolean post;
    /**
     * LinkedHashMap keeps put order; putting a key again replaces its value but keeps its first
     * place.
     */
    protected Map<String, String> parameters = new LinkedHashMap<String, String>();

    public Mon(String url) {
        this.url = url;
    }

    public Mon put(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public Mon asGet() {
        post = false;
        return this;
    }

    public Mon asPost() {
        post = true;
        return this;
    }

    /** The parameters by name, in the order they were put. */
    public Map<String, String> getParameters() {
        // This is the live map that send reads, so changes made through it are sent.
        return parameters;
    }

    /** The parameters URL-encoded (UTF-8) as k1=v1&amp;k2=v2, in the order they were put. */
    public String getOrderedParameters() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                if (sb.length() > 0)
                    sb.append('&');
                // URLEncoder turns a space into "+", and a null value becomes empty, giving "k=".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (IOException ex) {
            // UTF-8 is always supported in Java, so this exception is not expected in practice.
            throw new IllegalStateException(ex);
        }
        return sb.toString();
    }

    /** Sends the request and returns the body; throws when it fails or answers other than 2xx. */
    public String send() throws Exception {
        String query = getOrderedParameters();
        String target = url;
        if (!post && query.length() > 0)
            target += (url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            if (post) {
                byte[] body = query.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Sends a Content-Length equal to the body size and streams without buffering;
                // exactly that many bytes must then be written.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                // The body is written and closed before getResponseCode, which is where the
                // request is completed.
                out.close();
            }
            int code = conn.getResponseCode();
            // Error bodies are not read; the exception carries only the status and the url.
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code + " from " + target);
            return new String(read(conn.getInputStream()), "UTF-8");
        } finally {
            // Runs after the non-2xx throw as well.
            conn.disconnect();
        }
    }

    /** Sends the request and parses the body as a JSON object. */
    public JSONObject sendAndWrap() throws Exception {
        // Throws JSONException when the body is not a JSON object, for example when it is an
        // array.
        return new JSONObject(send());
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // With a non-empty buffer read never returns 0, so the loop ends only at end of stream
            // (-1).
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
