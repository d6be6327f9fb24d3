/*
 * Shows a mock recorder's frames in an ImageView: setRecorder registers the view as the frame
 * listener and sizes an off-screen buffer to the recorder's source bitmap, and each frame is drawn
 * into that buffer on the view's thread and set as the image.
 */
package com.prirovik.videorecorder.bitmaprecorder.mock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prirovik.zenutilis.DeviceSupport;

/**
 * This view takes a {@link AbstractMockRecorder} and plays frames onto itself.
 */
public class MockRecorderView extends ImageView implements AbstractMockRecorder.FrameListener {
    private AbstractMockRecorder recorder;
    private Bitmap buffer;
    private Canvas canvas;
    private Paint paint;
    private Rect srcRect;
    private Rect dstRect;

    public MockRecorderView(Context context) {
        super(context);
    }

    public MockRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MockRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MockRecorderView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setRecorder(AbstractMockRecorder recorder) {
        this.recorder = recorder;

        if (recorder == null)
            return;

        recorder.setListener(this);

        Bitmap b = recorder.getSource();
        // RGB_565 takes half the memory of ARGB_8888 but has no alpha channel.
        Bitmap.Config buffer_config = DeviceSupport.isHighEndDevice()
            ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // The buffer matches the source size, so srcRect and dstRect are equal and frames are
        // drawn without scaling.
        buffer = Bitmap.createBitmap(b.getWidth(), b.getHeight(), buffer_config);
        canvas = new Canvas();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        srcRect = new Rect(0, 0, b.getWidth(), b.getHeight());
        dstRect = new Rect(0, 0, buffer.getWidth(), buffer.getHeight());
        setImageBitmap(buffer);
    }

    @Override
    public void onFrame(final Bitmap bitmap) {
        // Drawing is posted to the view's thread; the bitmap is read when the runnable runs, not
        // when onFrame is called.
        post(new Runnable() {
            @Override
            public void run() {
                canvas.setBitmap(buffer);
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                canvas.setBitmap(null);
                // The buffer is set again after each draw so the view shows the new pixels.
                setImageBitmap(buffer);
            }
        });
    }

    public void release() {
        // The recorder is released and the reference dropped, so a second call does nothing.
        if(recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
