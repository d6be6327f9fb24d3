package com.prirovik.videorecorder.bitmaprecorder.pipeline;

import android.graphics.Canvas;

import com.prirovik.videorecorder.bitmaprecorder.LayeredRecorder;
import com.prirovik.videorecorder.bitmaprecorder.render.layer.RenderLayer;
import com.prirovik.videorecorder.bitmaprecorder.timeline.FrameTimeline;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames of a recording: either a frame timeline (a video's frames with effects) or the
 * layers played back to back, then the render layers (a frame overlay) and the stickers drawn
 * over them, each within its own start and end time.
 */
public class RecordingPipeline extends LayeredRecorder {

    private static class Slot {
        final RenderLayer layer;
        final int start;
        final int end;

        Slot(RenderLayer layer, int start, int end) {
            this.layer = layer;
            this.start = start;
            this.end = end;
        }
    }

    private final List<Slot> renderLayers = new ArrayList<>();
    private final List<Slot> stickers = new ArrayList<>();
    private FrameTimeline timeline;
    private Canvas canvas;

    public void setTimeline(FrameTimeline timeline) {
        this.timeline = timeline;
    }

    public void removeTimeline(FrameTimeline timeline) {
        if (this.timeline == timeline) {
            this.timeline = null;
        }
    }

    /** start and end in milliseconds of the recording */
    public void addRenderLayer(RenderLayer layer, int start, int end) {
        renderLayers.add(new Slot(layer, start, end));
    }

    /** start and end in milliseconds of the recording */
    public void addSticker(RenderLayer sticker, int start, int end) {
        stickers.add(new Slot(sticker, start, end));
    }

    public int getTotalDuration() {
        return getDuration();
    }

    @Override
    public int getDuration() {
        if (timeline != null) {
            return timeline.getDuration();
        }
        return super.getDuration();
    }

    @Override
    public boolean render(int time, int frameRate) {
        boolean finished;
        if (timeline != null) {
            finished = timeline.render(getSource(), time);
        } else {
            finished = super.render(time, frameRate);
        }
        if (finished) {
            return true;
        }
        if (canvas == null) {
            canvas = new Canvas(getSource());
        }
        drawSlots(renderLayers, time, frameRate);
        drawSlots(stickers, time, frameRate);
        return false;
    }

    private void drawSlots(List<Slot> slots, int time, int frameRate) {
        for (Slot slot : slots) {
            if (time >= slot.start && time < slot.end) {
                slot.layer.render(canvas, time - slot.start, slot.end - slot.start, frameRate);
            }
        }
    }

    @Override
    public void close() {
        super.close();
        for (Slot slot : renderLayers) {
            slot.layer.release();
        }
        for (Slot slot : stickers) {
            slot.layer.release();
        }
        renderLayers.clear();
        stickers.clear();
        // a timeline still attached goes with the pipeline; one shared with another pipeline is
        // taken out with removeTimeline first
        if (timeline != null) {
            timeline.release();
            timeline = null;
        }
    }
}
