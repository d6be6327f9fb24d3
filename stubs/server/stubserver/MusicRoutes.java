// Stand-in for the music catalogue API (v1/tracks) and its track files. The catalogue is the folder
// data/music: one sub-folder per mood (its id), one audio file per track (its name and file type).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class MusicRoutes {
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList("mp3", "m4a", "aac", "ogg", "wav"));

    private MusicRoutes() {
    }

    static void install(StubServer s) {
        File root = new File(s.data, "music");
        s.route("/api/v1/tracks", ex -> tracks(s, root, ex));
        s.route("/api/v1/files/", ex -> file(root, ex));
        s.point("host.music", "/api/");
    }

    /** GET v1/tracks?mood_ids=a,b&search=word&page=1&per_page=20 */
    private static void tracks(StubServer s, File root, HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        Set<String> moods = new HashSet<>();
        if (q.get("mood_ids") != null && !q.get("mood_ids").isEmpty()) {
            moods.addAll(Arrays.asList(q.get("mood_ids").split(",")));
        }
        String search = q.get("search") == null ? "" : q.get("search").toLowerCase(Locale.ROOT);
        int page = Math.max(1, intOf(q.get("page"), 1));
        int perPage = Math.max(1, intOf(q.get("per_page"), 20));

        List<File> matches = new ArrayList<>();
        File[] moodDirs = root.listFiles(File::isDirectory);
        if (moodDirs != null) {
            Arrays.sort(moodDirs);
            for (File moodDir : moodDirs) {
                if (!moods.isEmpty() && !moods.contains(moodDir.getName())) continue;
                File[] files = moodDir.listFiles(f -> f.isFile() && AUDIO.contains(extension(f)));
                if (files == null) continue;
                Arrays.sort(files);
                for (File f : files) {
                    if (name(f).toLowerCase(Locale.ROOT).contains(search)) matches.add(f);
                }
            }
        }

        JsonArray tracks = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matches.size(), page * perPage); i++) {
            File f = matches.get(i);
            String mood = f.getParentFile().getName();
            JsonObject t = new JsonObject();
            t.addProperty("id", mood + "-" + name(f).toLowerCase(Locale.ROOT).replace(' ', '-'));
            t.addProperty("name", name(f));
            t.addProperty("duration", durationSeconds(f));
            t.addProperty("mood", mood);
            t.addProperty("file_type", extension(f));
            t.addProperty("download_url", s.url() + "/api/v1/files/" + encode(mood) + "/" + encode(f.getName()));
            tracks.add(t);
        }
        JsonObject body = new JsonObject();
        body.add("tracks", tracks);
        StubServer.json(ex, body.toString());
    }

    /** GET v1/files/mood/name.ext */
    private static void file(File root, HttpExchange ex) throws IOException {
        String rel = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/api/v1/files/".length()),
                StandardCharsets.UTF_8);
        File f = new File(root, rel);
        if (!f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = "mp3".equals(extension(f)) ? "audio/mpeg" : "audio/" + extension(f);
        StubServer.send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static String name(File f) {
        String n = f.getName();
        return n.substring(0, n.lastIndexOf('.'));
    }

    private static String extension(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static int intOf(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},   // MPEG-1 layer III
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};      // MPEG-2/2.5 layer III
    private static final int[][] RATES = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};

    /**
     * Length of an MP3 in seconds: the frame count of its Xing/Info header, or else its size at the
     * first frame's bitrate. 0 for other types.
     */
    static double durationSeconds(File f) throws IOException {
        if (!"mp3".equals(extension(f))) return 0;
        byte[] b = Files.readAllBytes(f.toPath());
        int pos = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            pos = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        }
        while (pos + 4 < b.length && !((b[pos] & 0xff) == 0xff && (b[pos + 1] & 0xe0) == 0xe0)) pos++;
        if (pos + 4 >= b.length) return 0;
        int version = (b[pos + 1] >> 3) & 3;           // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
        int v = version == 3 ? 0 : version == 2 ? 1 : 2;
        int bitrate = BITRATES[v == 0 ? 0 : 1][(b[pos + 2] >> 4) & 15] * 1000;
        int rate = RATES[v][(b[pos + 2] >> 2) & 3];
        int samplesPerFrame = v == 0 ? 1152 : 576;
        for (int i = pos + 4; i < Math.min(b.length - 12, pos + 64); i++) {
            if ((b[i] == 'X' && b[i + 1] == 'i' && b[i + 2] == 'n' && b[i + 3] == 'g')
                    || (b[i] == 'I' && b[i + 1] == 'n' && b[i + 2] == 'f' && b[i + 3] == 'o')) {
                if ((b[i + 7] & 1) != 0) {
                    long frames = (b[i + 8] & 0xffL) << 24 | (b[i + 9] & 0xff) << 16 | (b[i + 10] & 0xff) << 8 | (b[i + 11] & 0xff);
                    return Math.round(frames * samplesPerFrame * 100.0 / rate) / 100.0;
                }
            }
        }
        return bitrate == 0 ? 0 : Math.round((b.length - pos) * 8 * 100.0 / bitrate) / 100.0;
    }
}
