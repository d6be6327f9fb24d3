package com.zentertain.video.medialib;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

/**
 * Stand-in for Mp4Convertor of the media library com.zentertain.video.medialib (served by no
 * registry): cuts a part of a file's sound into an mp4 of AAC audio, through FFmpeg
 * (org.bytedeco).
 */
public class Mp4Convertor {

    /**
     * Writes the sound of input from startSeconds for durationSeconds (to the end when not
     * positive) to output. Throws when the input has no sound or can't be read or written.
     */
    public void convert(String input, String output, float startSeconds, float durationSeconds) throws Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(input);
        FFmpegFrameRecorder recorder = null;
        try {
            grabber.start();
            if (!grabber.hasAudio()) {
                throw new IllegalArgumentException("No audio in " + input);
            }
            long startUs = startSeconds > 0 ? (long) (startSeconds * 1000000d) : 0;
            long endUs = durationSeconds > 0 ? startUs + (long) (durationSeconds * 1000000d) : Long.MAX_VALUE;
            if (startUs > 0) {
                grabber.setAudioTimestamp(startUs);
            }
            recorder = new FFmpegFrameRecorder(output, grabber.getAudioChannels());
            recorder.setFormat("mp4");
            recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
            recorder.setSampleRate(grabber.getSampleRate());
            recorder.setAudioBitrate(128000);
            recorder.start();
            Frame frame;
            while ((frame = grabber.grabSamples()) != null) {
                long time = grabber.getTimestamp();
                if (time < startUs) {
                    continue;
                }
                if (time >= endUs) {
                    break;
                }
                recorder.recordSamples(frame.sampleRate, frame.audioChannels, frame.samples);
            }
            recorder.stop();
        } finally {
            if (recorder != null) {
                recorder.release();
            }
            grabber.stop();
            grabber.release();
        }
    }
}
