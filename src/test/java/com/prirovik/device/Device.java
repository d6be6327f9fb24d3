// Plays the phone for the tests and the start command: puts photos, videos and audio on the emulated external
// storage and registers them with the MediaStore stand-in, as a phone holds them.
package com.prirovik.device;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zentertain.video.medialib.MediaApi;
import com.zentertain.video.medialib.MediaInfo;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FrameGrabber;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    private Device() {
    }

    /**
     * Once per test (each test has a new application): mounts the external storage, has no app store, registers the
     * MediaStore stand-in, lets MediaPlayer know the length of any file (read by the media stand-in) or stream it is
     * given, and
     * starts the Facebook SDK's init provider as a device does when the app starts (Robolectric makes a provider only
     * when it is first asked for).
     */
    public static void install() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(RuntimeEnvironment.getApplication().getPackageName() + ".FacebookInitProvider").close();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // no app store on this device: Play Core's in-app review service does not bind, so a review request fails
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            MediaInfo info = new MediaApi().getMediaInfo(path);
            long ms = info != null ? Math.round(info.getMediaDuration() * 1000) : streamMillis(path);
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
        });
    }

    /** The length of a stream (a URL, which the media stand-in does not read), through FFmpeg; -1 when unreadable. */
    private static long streamMillis(String url) {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(url)) {
            grabber.start();
            return grabber.getLengthInTime() / 1000;
        } catch (FrameGrabber.Exception e) {
            return -1;
        }
    }

    /** A 640x480 JPEG of one colour (0xRRGGBB) at DCIM/{album}/{name}, registered as an image. */
    public static File putPhoto(String album, String name, int rgb) throws IOException {
        File f = new File(folder(Environment.DIRECTORY_DCIM, album), name);
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(img, "jpg", f);
        ContentValues v = common(f, "image/jpeg");
        v.put(MediaStore.MediaColumns.WIDTH, 640);
        v.put(MediaStore.MediaColumns.HEIGHT, 480);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** Copies a photo file to DCIM/{album}/ and registers it as an image. */
    public static File putPhoto(String album, File source) throws IOException {
        File f = copy(source, folder(Environment.DIRECTORY_DCIM, album));
        BufferedImage img = ImageIO.read(f);
        ContentValues v = common(f, f.getName().toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg");
        v.put(MediaStore.MediaColumns.WIDTH, img.getWidth());
        v.put(MediaStore.MediaColumns.HEIGHT, img.getHeight());
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** Copies a video to DCIM/{album}/ and registers it with its duration and size. */
    public static File putVideo(String album, File source, long durationMs, int width, int height) throws IOException {
        File f = copy(source, folder(Environment.DIRECTORY_DCIM, album));
        ContentValues v = common(f, "video/mp4");
        v.put(MediaStore.MediaColumns.DURATION, durationMs);
        v.put(MediaStore.MediaColumns.WIDTH, width);
        v.put(MediaStore.MediaColumns.HEIGHT, height);
        v.put("resolution", width + "x" + height);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** Copies an audio file to Music/ and registers it as music with its title and duration. */
    public static File putAudio(File source, String title, long durationMs) throws IOException {
        File f = copy(source, folder(Environment.DIRECTORY_MUSIC, null));
        String name = f.getName().toLowerCase(Locale.ROOT);
        ContentValues v = common(f, name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/x-wav" : "audio/mp4");
        v.put(MediaStore.MediaColumns.TITLE, title);
        v.put(MediaStore.MediaColumns.DURATION, durationMs);
        v.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        v.put(MediaStore.Audio.AudioColumns.ARTIST, "<unknown>");
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** The file that a descriptor is open on (Linux: its link in /proc/self/fd). */
    static String path(FileDescriptor fd) {
        try {
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd"))).toString();
        } catch (IOException e) {
            throw new IllegalArgumentException("not an open file", e);
        }
    }

    private static File folder(String top, String album) {
        File d = Environment.getExternalStoragePublicDirectory(top);
        if (album != null) d = new File(d, album);
        d.mkdirs();
        return d;
    }

    private static File copy(File source, File dir) throws IOException {
        File f = new File(dir, source.getName());
        Files.copy(source.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    private static ContentValues common(File f, String mime) {
        ContentValues v = new ContentValues();
        File dir = f.getParentFile();
        long now = System.currentTimeMillis();
        v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        v.put(MediaStore.MediaColumns.TITLE, f.getName().replaceFirst("\\.[^.]*$", ""));
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.SIZE, f.length());
        v.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        v.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, dir.getName());
        v.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
        v.put(MediaStore.MediaColumns.DATE_TAKEN, now);
        return v;
    }

    private static Uri insert(Uri collection, ContentValues v) {
        return RuntimeEnvironment.getApplication().getContentResolver().insert(collection, v);
    }
}
