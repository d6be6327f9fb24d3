package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * The ad layer's config server: POST /api3/ad_config answers the ad config of the asking app
 * (data/ad/&lt;appId&gt;.json, else data/ad/ad_config.json) with the partners banned by the rules of
 * data/ad/ban_rules.json marked "banned": true. A rule bans its partners when all its conditions
 * hold: "deviceModel" equals the request's, and the request's version of "partner" is below
 * "versionBelow".
 */
public final class AdRoutes {

    private AdRoutes() {
    }

    static void install(StubServer s) {
        File dir = new File(s.data, "ad");
        s.route("/api3/ad_config", ex -> adConfig(dir, ex));
        s.point("host.adconfig", "");
    }

    private static JsonObject readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void adConfig(File dir, HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(StubServer.body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            StubServer.json(ex, error("invalid request body"));
            return;
        }
        if (!request.has("data") || !request.getAsJsonObject("data").has("appId")) {
            StubServer.json(ex, error("data.appId is needed"));
            return;
        }
        String appId = request.getAsJsonObject("data").get("appId").getAsString();
        File config = new File(dir, appId + ".json");
        if (appId.isEmpty() || appId.contains("/") || appId.contains("..") || !config.isFile()) {
            config = new File(dir, "ad_config.json");
        }
        JsonObject answer = readJson(config);

        Set<String> banned = bannedPartners(readJson(new File(dir, "ban_rules.json")), request);
        for (JsonElement element : answer.getAsJsonArray("partners")) {
            JsonObject partner = element.getAsJsonObject();
            partner.remove("banned");
            if (banned.contains(partner.get("name").getAsString())) {
                partner.addProperty("banned", true);
            }
        }
        StubServer.json(ex, answer.toString());
    }

    private static Set<String> bannedPartners(JsonObject rules, JsonObject request) {
        Set<String> banned = new HashSet<>();
        String deviceModel = request.has("deviceModel") && !request.get("deviceModel").isJsonNull()
                ? request.get("deviceModel").getAsString() : "";
        JsonObject versions = request.has("partnerVersions") ? request.getAsJsonObject("partnerVersions") : new JsonObject();
        for (JsonElement element : rules.getAsJsonArray("rules")) {
            JsonObject rule = element.getAsJsonObject();
            if (rule.has("deviceModel") && !rule.get("deviceModel").getAsString().equals(deviceModel)) {
                continue;
            }
            if (rule.has("partner") && rule.has("versionBelow")) {
                String partner = rule.get("partner").getAsString();
                if (!versions.has(partner) || versions.get(partner).isJsonNull()
                        || compareVersions(versions.get(partner).getAsString(), rule.get("versionBelow").getAsString()) >= 0) {
                    continue;
                }
            }
            JsonArray ban = rule.getAsJsonArray("ban");
            for (JsonElement name : ban) {
                banned.add(name.getAsString());
            }
        }
        return banned;
    }

    /**
     * Dotted versions compared part by part as numbers ("5.4.1" < "5.5.0"); a missing part counts
     * as 0 and a non-numeric one as 0.
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? number(pa[i]) : 0;
            int vb = i < pb.length ? number(pb[i]) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9].*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json.toString();
    }
}
