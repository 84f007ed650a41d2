/*
 * Sends one JSON object by HTTP POST to Model.base_url plus an endpoint, then parses the whole
 * UTF-8 reply as a JSON object. The call blocks until the reply is read, so it must not run on
 * Android's main thread. The connection is disconnected in every case, errors included.
 */
package com.telvotia.icliniq.network;

import com.telvotia.icliniq.Model.Model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JSONParser {
    // POSTs the JSON to the API's base address + endpoint and returns the JSON answer
    public JSONObject JSON_POST(JSONObject json, String endpoint) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(Model.base_url + endpoint).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws for an error status such as 500, so JSON_POST throws instead
            // of returning the error body.
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    answer.write(buf, 0, n);
                }
            }
            // An empty reply, or one that is not a JSON object, makes JSONObject throw a
            // JSONException.
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
