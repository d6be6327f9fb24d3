package com.velsavan.core.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velsavan.core.LogTool;
import com.velsavan.core.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * POSTs a JSON body to a URL and reads the answer. Blocking: call it off the UI thread.
 */
public class SimpleHTTP {
    private static final int TIMEOUT_MS = 15000;

    private static class Response {
        int code;
        String body;
    }

    private static Response post(String json, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Language", Locale.getDefault().toLanguageTag());
            byte[] bytes = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            Response response = new Response();
            response.code = conn.getResponseCode();
            InputStream in = response.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                try (InputStream is = in) {
                    response.body = FileUtil.readText(is);
                }
            }
            return response;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The answer's body on a 2xx answer; null when the request fails or the server refuses it.
     */
    public static String postJsonToUrl(String json, String url) {
        try {
            Response response = post(json, url);
            if (response.code / 100 != 2) {
                LogTool.e("ZEN:", "postJsonToUrl %s answered %d", url, response.code);
                return null;
            }
            return response.body;
        } catch (Exception e) {
            LogTool.e("ZEN:", "postJsonToUrl %s failed: %s", url, String.valueOf(e));
            return null;
        }
    }

    /**
     * The HTTP status code of the answer, or -1 when no answer came.
     */
    public static int postJsonToUrlWithResponseCode(String json, String url) {
        try {
            return post(json, url).code;
        } catch (Exception e) {
            LogTool.e("ZEN:", "postJsonToUrlWithResponseCode %s failed: %s", url, String.valueOf(e));
            return -1;
        }
    }

    /**
     * POSTs the JSON and parses the answer as JSON; throws when no 2xx JSON answer comes.
     */
    public static JsonElement requestJson(String url, JsonElement body) throws IOException {
        Response response = post(body == null ? "{}" : body.toString(), url);
        if (response.code / 100 != 2 || response.body == null) {
            throw new IOException("request " + url + " answered " + response.code);
        }
        return JsonParser.parseString(response.body);
    }
}
