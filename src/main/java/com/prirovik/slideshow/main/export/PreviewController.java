package com.prirovik.slideshow.main.export;

import com.prirovik.slideshow.main.MainActivity;

/**
 * The editor's session around its preview: set up once, follow the screen's resume and pause,
 * and reset before the photos are replaced.
 */
public interface PreviewController {
    void prepare();

    void resume(MainActivity activity);

    void pause();

    void reset();
}
