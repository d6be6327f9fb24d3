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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK core's servers: the privacy check (get_privacy) with its policy page, the tracking
 * collector, and the cross-promotion page. Data in data/core.
 */
public final class CoreRoutes {
    private static final List<JsonObject> collected = new ArrayList<>();
    private static final AtomicInteger refusals = new AtomicInteger();

    private CoreRoutes() {
    }

    static void install(StubServer s) {
        File dir = new File(s.data, "core");
        s.route("/core/get_privacy", ex -> privacy(s, dir, ex));
        s.route("/core/collect", CoreRoutes::collect);
        s.route("/core/privacy-policy.html", ex -> file(ex, new File(dir, "privacy-policy.html")));
        s.route("/core/crosspromote/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/core/crosspromote/".length());
            if (name.isEmpty() || name.contains("..") || name.contains("/")) {
                StubServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            file(ex, new File(dir, "crosspromote/" + name));
        });
        s.point("host.privacy", "/core/get_privacy");
        s.point("host.tracking", "/core/collect");
        s.point("host.crosspromote", "/core/crosspromote/index.html");
    }

    /**
     * Country from the request's Accept-Language (the device locale), region from the settings
     * file's table; the policy URL is this server's page.
     */
    private static void privacy(StubServer s, File dir, HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        JsonObject request = JsonParser.parseString(new String(StubServer.body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!request.has("packageName") || !request.has("sdk_version")) {
            StubServer.send(ex, 400, "text/plain", "packageName and sdk_version are needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject settings = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "privacy.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String language = ex.getRequestHeaders().getFirst("Accept-Language");
        String country = language == null ? "" : Locale.forLanguageTag(language.split(",")[0].trim()).getCountry();
        JsonObject regions = settings.getAsJsonObject("regions");
        String region = regions.has(country) ? regions.get(country).getAsString() : "";

        JsonObject answer = new JsonObject();
        answer.addProperty("enable", settings.get("enable").getAsBoolean());
        answer.addProperty("privacy_url", s.url() + settings.get("privacy_page").getAsString());
        answer.addProperty("country", country);
        answer.addProperty("region", region);
        StubServer.json(ex, answer.toString());
    }

    /**
     * POST: keeps the event sent, answers 200 (or 503 while told to refuse). GET: the events
     * kept so far, oldest first.
     */
    private static void collect(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            JsonArray all = new JsonArray();
            synchronized (collected) {
                for (JsonObject event : collected) {
                    all.add(event);
                }
            }
            StubServer.json(ex, all.toString());
            return;
        }
        byte[] body = StubServer.body(ex);
        if (refusals.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            StubServer.send(ex, 503, "text/plain", "collector unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonElement event;
        try {
            event = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            event = null;
        }
        if (event == null || !event.isJsonObject() || !event.getAsJsonObject().has("eventName")) {
            StubServer.send(ex, 400, "text/plain", "an event needs eventName".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (collected) {
            collected.add(event.getAsJsonObject());
        }
        StubServer.json(ex, "{\"status\":\"ok\"}");
    }

    /** How many refusals are still to come. */
    public static int pendingRefusals() {
        return refusals.get();
    }

    /** Makes the collector answer 503 to its next {@code count} events. */
    public static void refuseNext(int count) {
        refusals.set(count);
    }

    private static void file(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
    }
}
