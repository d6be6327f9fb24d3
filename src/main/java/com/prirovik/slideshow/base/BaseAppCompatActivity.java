package com.prirovik.slideshow.base;

/**
 * The slideshow screens' name for the app's base screen (usage events through logEvent, the
 * status bar colour through setStatusBarColor): one class, com.quatatro.common's.
 */
public class BaseAppCompatActivity extends com.quatatro.common.BaseAppCompatActivity {
}
