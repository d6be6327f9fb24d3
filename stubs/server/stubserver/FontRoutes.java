// Stand-in for the font host of the text sticker dialog: serves tf1.ttf .. tf5.ttf from data/fonts.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class FontRoutes {
    private FontRoutes() {
    }

    static void install(StubServer s) {
        File root = new File(s.data, "fonts");
        s.route("/fonts/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/fonts/".length());
            File f = new File(root, name);
            if (name.contains("/") || !name.endsWith(".ttf") || !f.isFile()) {
                StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.send(ex, 200, "font/ttf", Files.readAllBytes(f.toPath()));
        });
        s.point("host.fonts", "/fonts/");
    }
}
