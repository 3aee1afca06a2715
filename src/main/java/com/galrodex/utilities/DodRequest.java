/*
 * A one-call HTTP helper. Each request gets a thread of its own, and both callback methods run on
 * that thread and never on the caller's, so a caller that touches the UI must post back to the
 * main thread itself.
 */
package com.galrodex.utilities;

import android.util.Pair;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class DodRequest {
    /**
     * Posts params as a UTF-8 form to url on a thread of its own (Android forbids network on the
     * main thread), a null value as an empty field, and hands the answer's body, parsed as a
     * JSONObject, to onSuccess on that thread. A failed connection, an HTTP error status or a body
     * that isn't JSON goes to onFail.
     */
    public static void request(final String url, final List<Pair<String, String>> params, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                try {
                    // Pairs are joined as key=value with & between them and both sides
                    // URL-encoded; for example [(openid, "a b"), (amt, null)] gives
                    // openid=a+b&amt=.
                    StringBuilder form = new StringBuilder();
                    for (Pair<String, String> p : params) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(p.first, "UTF-8")).append('=').append(URLEncoder.encode(p.second == null ? "" : p.second, "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    // getResponseCode sends the request and reads the status; a status of 400 or
                    // more ends here without reading the body, and any lower status is read as a
                    // success.
                    int status = conn.getResponseCode();
                    if (status >= 400) {
                        callback.onFail("HTTP " + status);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // The whole body is collected as bytes before it is decoded, so a UTF-8
                    // character split across two 4096-byte reads is still decoded whole.
                    for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                    in.close();
                    // A body that is not a JSON object, such as an array or empty text, throws
                    // here and goes to onFail.
                    result = new JSONObject(body.toString("UTF-8"));
                } catch (Exception e) {
                    callback.onFail(e.toString());
                    return;
                }
                // This call is outside the try, so an exception thrown by onSuccess is not turned
                // into onFail; it ends the thread instead.
                callback.onSuccess(result);
            }
        }).start();
    }
}
