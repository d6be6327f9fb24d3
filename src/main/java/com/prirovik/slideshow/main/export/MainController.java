package com.prirovik.slideshow.main.export;

import android.view.WindowManager;

import com.quatatro.common.transition.TransitionRepository;
import com.prirovik.slideshow.main.MainActivity;

/**
 * The editor's preview session: the screen stays on while the editor is in front, and the custom
 * transitions, which are kept per photo pair, are dropped when a new session starts or the photos
 * are about to change.
 */
public class MainController implements PreviewController {
    private MainActivity activity;

    public MainController(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void prepare() {
        TransitionRepository.getInstance().clearTransitions();
    }

    @Override
    public void resume(MainActivity activity) {
        this.activity = activity;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void pause() {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void reset() {
        pause();
        TransitionRepository.getInstance().clearTransitions();
    }
}
