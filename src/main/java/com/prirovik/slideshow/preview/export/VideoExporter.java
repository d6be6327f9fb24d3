package com.prirovik.slideshow.preview.export;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.slideshow.preview.listener.ExportListener;

import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts a music track into a recorded video: the video stream is copied as it is, the music is
 * encoded to AAC, played again from its start while shorter than the video and cut where the
 * video ends. The result is a new mp4 beside the recording; the listener gets it on the main
 * thread through onExported.
 */
public class VideoExporter {

    private static final String TAG = "VideoExporter";

    private final ExportListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile boolean released;

    public VideoExporter(ExportListener listener) {
        this.listener = listener;
    }

    public void export(String audioPath, MyVideo video) {
        if (released) {
            return;
        }
        worker.execute(() -> {
            MyVideo result = null;
            try {
                result = mux(video, audioPath);
            } catch (Exception e) {
                Log.e(TAG, "adding the music failed", e);
            }
            MyVideo exported = result;
            mainHandler.post(() -> {
                if (!released && listener != null) {
                    listener.onExported(exported != null, exported != null ? exported : video);
                }
            });
        });
    }

    public void exportTo(String audioPath, MyVideo video) {
        export(audioPath, video);
    }

    /**
     * Stops a running export; its result is dropped.
     */
    public void release() {
        released = true;
        worker.shutdownNow();
    }

    private MyVideo mux(MyVideo video, String audioPath) throws Exception {
        File input = new File(video.getVideoFilePath());
        String name = input.getName();
        int dot = name.lastIndexOf('.');
        File output = new File(input.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_music.mp4");

        FFmpegFrameGrabber videoIn = new FFmpegFrameGrabber(input);
        FFmpegFrameGrabber audioIn = new FFmpegFrameGrabber(audioPath);
        FFmpegFrameRecorder out = null;
        boolean done = false;
        try {
            videoIn.start();
            // FFmpeg hands the music over in the recording's layout, whatever the song's channels and rate.
            audioIn.setAudioChannels(2);
            audioIn.setSampleRate(44100);
            audioIn.start();
            if (!audioIn.hasAudio()) {
                throw new IllegalArgumentException("no audio in " + audioPath);
            }
            long length = videoIn.getLengthInTime();
            out = new FFmpegFrameRecorder(output, videoIn.getImageWidth(), videoIn.getImageHeight(), 2);
            out.setFormat("mp4");
            out.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
            out.setSampleRate(44100);
            out.setAudioBitrate(128000);
            // The video streams of the recording are copied, not encoded again.
            out.start(videoIn.getFormatContext());

            // Video packets and music frames go out in time order.
            AVPacket packet = videoIn.grabPacket();
            long loopOffset = 0;
            long audioTime = 0;
            boolean audioDone = false;
            while ((packet != null || !audioDone) && !released) {
                long videoTime = packet == null ? Long.MAX_VALUE : videoIn.getTimestamp();
                if (!audioDone && audioTime <= videoTime) {
                    Frame samples = audioIn.grabSamples();
                    if (samples == null) {
                        // The music ended before the video: play it again from its start.
                        loopOffset += audioIn.getTimestamp();
                        audioIn.restart();
                        samples = audioIn.grabSamples();
                    }
                    if (samples == null) {
                        audioDone = true;
                        continue;
                    }
                    audioTime = loopOffset + samples.timestamp;
                    if (audioTime >= length) {
                        audioDone = true;
                        continue;
                    }
                    out.record(samples);
                } else {
                    out.recordPacket(packet);
                    packet = videoIn.grabPacket();
                }
            }
            out.stop();
            done = !released;
        } finally {
            if (out != null) {
                out.release();
            }
            videoIn.release();
            audioIn.release();
            if (!done) {
                output.delete();
            }
        }
        if (!done) {
            return null;
        }
        MyVideo exported = new MyVideo();
        exported.setVideoFilePath(output.getAbsolutePath());
        return exported;
    }
}
