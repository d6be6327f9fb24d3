/*
 * Runs a full-screen dialog for editing a text sticker. The user types text, picks a color and
 * opacity, and picks one of six fonts; fonts 1 to 5 are usable only once their files are
 * downloaded. The dialog's own TextStyle collects every change and is passed to the
 * StickerOkListener in three cases: on Done, on Back while the keyboard tab is active, or when the
 * keyboard closes on that tab. Three tabs share one container whose height is set to the measured
 * soft-keyboard height, so the color and font panels take the keyboard's place. selectedTab and
 * keyboardHeight are the state that all of these paths read.
 */
package com.prirovik.slideshow.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.Analytics;
import com.quatatro.common.DensityUtil;
import com.quatatro.common.background.BackgroundColorUtils;
import com.quatatro.common.listener.ClickProxy;
import com.quatatro.common.sticker.FontLoader;
import com.quatatro.common.sticker.TextStyle;
import com.quatatro.common.ui.toast.ToastHelper;
import com.prirovik.music.download.FileDownloader;
import com.prirovik.slideshow.FileUtils;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.main.adapter.ColorAdapter;
import com.prirovik.zenutilis.ScreenUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文字编辑对话框
 */
public class TextStickerDialog extends Dialog {

    /** 当前所选中的 tab */
    private int selectedTab = -1;

    /**
     * Tab buttons and their panels. selectTab marks one button as selected and shows only its
     * matching panel: 1 is the keyboard tab, 2 the color tab and 3 the typeface tab.
     */
    private ImageView keyboardButton;
    private ImageView colorButton;
    private ImageView typefaceButton;
    private View keyboardContainer;
    private View colorContainer;
    private View typefaceContainer;

    private EditText contentEdit;

    /** 编辑控件放置的容器 */
    private FrameLayout container;

    /** 是否第一次打开颜色Tab，该Tab根据当前文字状态显示、每次打开对话框只生效一次 */
    private boolean firstColorOpen = true;

    /** 字体透明度 */
    private SeekBar opacitySeekBar;

    /** 进度箭头ICON和文本的容器view */
    private LinearLayout progressLayout;

    /**
     * Per-slot views for downloadable font 1: the download icon, its spinner and the in-progress
     * flag. Slots 2 to 5 repeat this pattern, and the flag is set and cleared only in the download
     * callbacks.
     */
    private ImageView typefaceDownloadIcon1;
    private ProgressBar typefaceProgress1;
    private boolean typefaceDownloading1;

    private ImageView typefaceDownloadIcon2;
    private ProgressBar typefaceProgress2;
    private boolean typefaceDownloading2;

    private ImageView typefaceDownloadIcon3;
    private ProgressBar typefaceProgress3;
    private boolean typefaceDownloading3;

    private ImageView typefaceDownloadIcon4;
    private ProgressBar typefaceProgress4;
    private boolean typefaceDownloading4;

    private ImageView typefaceDownloadIcon5;
    private ProgressBar typefaceProgress5;
    private boolean typefaceDownloading5;

    /**
     * Selectable font items. Slot 0 is a text view, and slots 1 to 5 each have an image plus a
     * surrounding layout that receives the clicks.
     */
    private TextView defaultTypefaceView;
    private ImageView typefaceImage1;
    private ImageView typefaceImage2;
    private ImageView typefaceImage3;
    private ImageView typefaceImage4;
    private ImageView typefaceImage5;

    private RelativeLayout typefaceLayout1;
    private RelativeLayout typefaceLayout2;
    private RelativeLayout typefaceLayout3;
    private RelativeLayout typefaceLayout4;
    private RelativeLayout typefaceLayout5;

    /**
     * Last keyboard height accepted by the layout listener. It stays 0 until a keyboard taller
     * than a third of the decor view has been seen, and showKeyboard reads that 0 to decide
     * whether the listener still needs to be registered.
     */
    private int keyboardHeight;

    /**
     * Latest raw keyboard height, including 0 when hidden. The delayed notifyOkClicked reads it to
     * recheck whether the keyboard is still closed when the delay ends.
     */
    private AtomicInteger currentKeyboardHeight = new AtomicInteger();

    /**
     * Measures the keyboard on every layout pass of contentEdit's view tree. It is registered by
     * addKeyboardListener and removed in onStop.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // After the window is gone there is no decor view to measure, so the pass is skipped.
            if(getWindow() == null)
                return;
            Rect r = new Rect();
            View decorView = TextStickerDialog.this.getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(r);
            int decorViewHeight = decorView.getHeight();
            // Keyboard height is the decor height minus the visible frame and the status bar. For
            // example, with a decor of 2000 px, a visible frame of 1200 and a status bar of 80,
            // the result is 720.
            int realKeyboardHeight = decorViewHeight - r.height() - DensityUtil.getStatusBarHeight();
            currentKeyboardHeight.set(realKeyboardHeight);

            // Only a difference above a third of the decor height is taken as a keyboard. For a
            // decor of 2000 the limit is 666, so 720 is accepted and the container is resized to
            // match it.
            if (realKeyboardHeight > decorViewHeight / 3) {
                keyboardHeight = realKeyboardHeight;
                adjustContainerHeight();
            }

            // The keyboard has just closed while the keyboard tab is active, after a height was
            // recorded. This is treated as the user finishing the edit, and the result is reported
            // after 200 ms.
            if (realKeyboardHeight == 0 && keyboardHeight > 0 && selectedTab == 1) {
                //刚隐藏键盘，稍等后再回调完成
                container.postDelayed(() -> {
                    notifyOkClicked();
                }, 200);
            } else {
                // In every other case the panel container is kept visible.
                container.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the delay. It notifies only if the keyboard is still at height 0 and the
        // keyboard tab is still selected, so reopening the keyboard or switching tabs within 200
        // ms cancels the report.
        private void notifyOkClicked() {
            if(currentKeyboardHeight.get() == 0 && selectedTab == 1 && okListener != null && sticker != null) {
                if(contentEdit.getText() != null)
                    sticker.setText(contentEdit.getText().toString());
                okListener.onOkClicked(sticker);
            }
        }
    };

    /** 操作完成监听器 */
    private StickerOkListener okListener;

    /**
     * Style being edited. The text is written into it only when a result is reported, while color
     * and font are written as soon as they change.
     */
    private TextStyle sticker;

    public TextStickerDialog(Context context) {
        // Starts editing from a TextStyle built from null.
        this(context, null);
    }

    /**
     * The content view is set here, before onCreate, so findViewById in initViews finds the
     * layout's views.
     */
    public TextStickerDialog(Context context, TextStyle sticker) {
        super(context, R.style.sticker_dialog_style);
        setContentView(R.layout.dialog_text_sticker);
        // The dialog edits a new TextStyle built from the argument, and that new instance is what
        // the listener receives.
        this.sticker = new TextStyle(sticker);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            Window window = getWindow();
            // Stretches the dialog window over the whole screen, which the keyboard height
            // calculation measures against.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        initViews();
    }

    /**
     * contentEdit and container are looked up first because the color panel and selectTypeface
     * already write to contentEdit. The tab views must exist before selectTab(1), which starts on
     * the keyboard tab and passes the guard because selectedTab begins at -1.
     */
    private void initViews() {
        contentEdit = findViewById(R.id.content_et);
        container = findViewById(R.id.container_layout);

        // Puts the cursor after any existing text.
        contentEdit.setTextColor(sticker.getColor());
        if(!TextUtils.isEmpty(sticker.getText())) {
            contentEdit.setText(sticker.getText());
            contentEdit.setSelection(contentEdit.length());
        }
        initColorPanel();

        initTypefaces();

        keyboardButton = findViewById(R.id.text_sticker_keyboard);
        colorButton = findViewById(R.id.text_sticker_color);
        typefaceButton = findViewById(R.id.text_sticker_typeface);
        keyboardContainer = findViewById(R.id.keyboard_container);
        colorContainer = findViewById(R.id.color_container);
        typefaceContainer = findViewById(R.id.typeface_container);
        keyboardButton.setOnClickListener(this::onKeyboardButtonClick);
        colorButton.setOnClickListener(this::onColorButtonClick);
        typefaceButton.setOnClickListener(this::onTypefaceButtonClick);
        selectTab(1);

        findViewById(R.id.text_sticker_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.text_sticker_done).setOnClickListener(this::onDoneClick);
    }

    /**
     * Each tab button switches the panel, makes sure the container is visible, and shows or hides
     * the keyboard to match.
     */
    private void onKeyboardButtonClick(View view) {
        logEvent("slideshow_text_edit_keyboard");
        selectTab(1);
        container.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    private void onColorButtonClick(View view) {
        logEvent("slideshow_text_edit_color");
        selectTab(2);
        hideKeyboard();

        container.setVisibility(View.VISIBLE);
    }

    private void onTypefaceButtonClick(View view) {
        logEvent("slideshow_text_edit_font");
        selectTab(3);
        hideKeyboard();
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Closes without notifying the listener, so changes held in sticker are not reported.
     */
    private void onCloseClick(View view) {
        logEvent("slideshow_text_edit_cancel");
        dismiss();
    }

    /**
     * Reports the current text and style. Without a listener it does nothing, and it does not
     * dismiss the dialog itself.
     */
    private void onDoneClick(View view) {
        logEvent("slideshow_text_edit_done");
        if(okListener != null) {
            sticker.setText(contentEdit.getText().toString());
            okListener.onOkClicked(sticker);
        }
    }

    /**
     * Re-selecting the current tab returns early, so the one-time color setup below runs only on
     * the first switch to tab 2.
     */
    private void selectTab(int tabIndex) {
        if(selectedTab == tabIndex)  // 已被选中的将不做处理
            return;

        selectedTab = tabIndex;
        keyboardButton.setSelected(tabIndex == 1);
        keyboardContainer.setVisibility(tabIndex == 1 ? View.VISIBLE : View.GONE);
        colorButton.setSelected(tabIndex == 2);
        colorContainer.setVisibility(tabIndex == 2 ? View.VISIBLE : View.GONE);
        typefaceButton.setSelected(tabIndex == 3);
        typefaceContainer.setVisibility(tabIndex == 3 ? View.VISIBLE : View.GONE);

        if(tabIndex == 2 && firstColorOpen) {
            firstColorOpen = false;

            // Posted so the arrow is placed on a later pass of the main thread, after the color
            // panel has just been made visible.
            opacitySeekBar.post(() -> selectSavedColorTab());
        }
    }

    /**
     * Places the opacity arrow from the opacity of the sticker's current color.
     */
    private void selectSavedColorTab() {
        updateProgressPosition(BackgroundColorUtils.getOpacity(sticker.getColor()));
    }

    /**
     * The seek bar value is opacity scaled to its max. With opacity 0.5 and a max of 100 the bar
     * starts at 50. The listener is attached after setProgress, so this first value does not
     * rewrite the color.
     */
    private void initColorPanel() {
        RecyclerView recyclerView = findViewById(R.id.color_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ColorAdapter(BackgroundColorUtils.getColorPalette(sticker.getColor()), this::onColorItemSelected));

        opacitySeekBar = findViewById(R.id.color_seek_bar);
        progressLayout = findViewById(R.id.sticker_progress_layout);

        TextView progressText = findViewById(R.id.sticker_progress_tv);

        int initialProgress = (int) (BackgroundColorUtils.getOpacity(sticker.getColor()) * opacitySeekBar.getMax());
        opacitySeekBar.setProgress(initialProgress);
        progressText.setText(String.valueOf(initialProgress));

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress back to opacity, so 30 of 100 gives 0.3. That opacity is
                // applied to the current color, and the text, the label and the arrow follow.
                float currentOpacity = (float) progress / seekBar.getMax();  // 进度计算的透明度

                int newColor = BackgroundColorUtils.applyOpacity(currentOpacity, sticker.getColor());
                contentEdit.setTextColor(newColor);
                sticker.setColor(newColor);

                progressText.setText(String.valueOf(progress));

                updateProgressPosition(currentOpacity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                logEvent("slideshow_text_edit_opacity_all");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Swaps in the palette color but keeps the opacity already on the sticker, so choosing a color
     * does not reset the seek bar's effect.
     */
    private void onColorItemSelected(int color, int position) {
        logEvent("slideshow_text_edit_color_all");

        float currentOpacity = BackgroundColorUtils.getOpacity(sticker.getColor());
        int newColor = BackgroundColorUtils.applyOpacity(currentOpacity, color);
        contentEdit.setTextColor(newColor);
        sticker.setColor(newColor);
    }

    /**
     * 更新进度箭头位置
     */
    private void updateProgressPosition(float percentage) {
        // Places the arrow so its 32 dp box is centered over the seek bar's position along the
        // track. For example, with a start and end of 28, a padding of 17, an icon of 32 px and a
        // screen width of 1080, the base is 28 − 16 + 8 = 20 and 0.5 adds 503, giving a margin of
        // 523.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
        int progressStartPadding = DensityUtil.dp2px(28f);
        int progressEndPadding = DensityUtil.dp2px(28f);
        int progressPadding = DensityUtil.dp2px(17f);
        int progressIvSize = DensityUtil.dp2px(32f);
        params.leftMargin = progressStartPadding - progressIvSize / 2 + progressPadding / 2
            + (int) (percentage * (ScreenUtils.getRealScreenWidth() - progressStartPadding
            - progressEndPadding - progressPadding));
        progressLayout.setLayoutParams(params);
    }

    /**
     * Wires five font slots plus the default. The stored font is selected first, then each slot
     * hides its download icon if the file is already present.
     */
    private void initTypefaces() {
        defaultTypefaceView = findViewById(R.id.typeface0);
        typefaceImage1 = findViewById(R.id.typeface1);
        typefaceImage2 = findViewById(R.id.typeface2);
        typefaceImage3 = findViewById(R.id.typeface3);
        typefaceImage4 = findViewById(R.id.typeface4);
        typefaceImage5 = findViewById(R.id.typeface5);

        typefaceLayout1 = findViewById(R.id.typeface1_layout);
        typefaceLayout2 = findViewById(R.id.typeface2_layout);
        typefaceLayout3 = findViewById(R.id.typeface3_layout);
        typefaceLayout4 = findViewById(R.id.typeface4_layout);
        typefaceLayout5 = findViewById(R.id.typeface5_layout);

        typefaceDownloadIcon1 = findViewById(R.id.tf_download1_iv);
        typefaceDownloadIcon2 = findViewById(R.id.tf_download2_iv);
        typefaceDownloadIcon3 = findViewById(R.id.tf_download3_iv);
        typefaceDownloadIcon4 = findViewById(R.id.tf_download4_iv);
        typefaceDownloadIcon5 = findViewById(R.id.tf_download5_iv);

        typefaceProgress1 = findViewById(R.id.tf1_pb);
        typefaceProgress2 = findViewById(R.id.tf2_pb);
        typefaceProgress3 = findViewById(R.id.tf3_pb);
        typefaceProgress4 = findViewById(R.id.tf4_pb);
        typefaceProgress5 = findViewById(R.id.tf5_pb);

        typefaceDownloadIcon1.setOnClickListener(new ClickProxy(this::onTypeface1DownloadClick));
        typefaceDownloadIcon2.setOnClickListener(new ClickProxy(this::onTypeface2DownloadClick));
        typefaceDownloadIcon3.setOnClickListener(new ClickProxy(this::onTypeface3DownloadClick));
        typefaceDownloadIcon4.setOnClickListener(new ClickProxy(this::onTypeface4DownloadClick));
        typefaceDownloadIcon5.setOnClickListener(new ClickProxy(this::onTypeface5DownloadClick));

        defaultTypefaceView.setOnClickListener(this::onTypeface0Click);
        typefaceLayout1.setOnClickListener(this::onTypeface1Click);
        typefaceLayout2.setOnClickListener(this::onTypeface2Click);
        typefaceLayout3.setOnClickListener(this::onTypeface3Click);
        typefaceLayout4.setOnClickListener(this::onTypeface4Click);
        typefaceLayout5.setOnClickListener(this::onTypeface5Click);

        selectTypeface(sticker.getFont());

        showTypefaceItem(typefaceDownloadIcon1, typefaceProgress1, 1);
        showTypefaceItem(typefaceDownloadIcon2, typefaceProgress2, 2);
        showTypefaceItem(typefaceDownloadIcon3, typefaceProgress3, 3);
        showTypefaceItem(typefaceDownloadIcon4, typefaceProgress4, 4);
        showTypefaceItem(typefaceDownloadIcon5, typefaceProgress5, 5);
    }

    /**
     * Each download click passes the slot's views, its downloading flag and its file index.
     */
    private void onTypeface1DownloadClick(View view) {
        downloadTypeface(typefaceDownloadIcon1, typefaceProgress1, typefaceDownloading1, 1);
    }

    private void onTypeface2DownloadClick(View view) {
        downloadTypeface(typefaceDownloadIcon2, typefaceProgress2, typefaceDownloading2, 2);
    }

    private void onTypeface3DownloadClick(View view) {
        downloadTypeface(typefaceDownloadIcon3, typefaceProgress3, typefaceDownloading3, 3);
    }

    private void onTypeface4DownloadClick(View view) {
        downloadTypeface(typefaceDownloadIcon4, typefaceProgress4, typefaceDownloading4, 4);
    }

    private void onTypeface5DownloadClick(View view) {
        downloadTypeface(typefaceDownloadIcon5, typefaceProgress5, typefaceDownloading5, 5);
    }

    /**
     * The default font needs no file, so it is always selectable.
     */
    private void onTypeface0Click(View view) {
        selectTypeface(0);
    }

    /**
     * A downloadable font can be chosen only once its file exists, so tapping it beforehand does
     * nothing.
     */
    private void onTypeface1Click(View view) {
        if(isTypefaceAvailable(1)) {
            selectTypeface(1);
        }
    }

    private void onTypeface2Click(View view) {
        if(isTypefaceAvailable(2)) {
            selectTypeface(2);
        }
    }

    private void onTypeface3Click(View view) {
        if(isTypefaceAvailable(3)) {
            selectTypeface(3);
        }
    }

    private void onTypeface4Click(View view) {
        if(isTypefaceAvailable(4)) {
            selectTypeface(4);
        }
    }

    private void onTypeface5Click(View view) {
        if(isTypefaceAvailable(5)) {
            selectTypeface(5);
        }
    }

    /**
     * A slot whose file exists loses its download icon. The spinner is hidden in every case,
     * because it is shown only while a download runs.
     */
    private void showTypefaceItem(ImageView imageView, ProgressBar progressBar, int index) {
        if(isTypefaceAvailable(index)) {
            imageView.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
    }

    private boolean isTypefaceAvailable(int index) {
        // A font file is named "tf" plus the index plus ".ttf", for example tf3.ttf. An empty path
        // counts as missing.
        String typefacePath = FileUtils.getFontPath("tf" + index + ".ttf");
        if(TextUtils.isEmpty(typefacePath))
            return false;

        File file = new File(typefacePath);
        return file.exists();
    }

    /**
     * Stores the index on the sticker, then loads the typeface from the stored value. Every slot's
     * selected state is rewritten, so exactly the chosen item is highlighted.
     */
    private void selectTypeface(int index) {
        sticker.setFont(index);
        Typeface typeface = FontLoader.loadTypeface(sticker.getFont());
        contentEdit.setTypeface(typeface);

        defaultTypefaceView.setSelected(index ==  0);
        typefaceImage1.setSelected(index == 1);
        typefaceLayout1.setSelected(index == 1);
        typefaceImage2.setSelected(index == 2);
        typefaceLayout2.setSelected(index == 2);
        typefaceImage3.setSelected(index == 3);
        typefaceLayout3.setSelected(index == 3);
        typefaceImage4.setSelected(index == 4);
        typefaceLayout4.setSelected(index == 4);
        typefaceImage5.setSelected(index == 5);
        typefaceLayout5.setSelected(index == 5);
    }

    /**
     * downloading is the flag's value at click time. The field itself only turns true later, in the
     * posted showLoading.
     */
    private void downloadTypeface(ImageView imageView, ProgressBar progressBar, boolean downloading, int index) {
        if(downloading)
            return;

        // The base address can be overridden by the host.fonts system property, and the file name
        // is appended to it.
        String url = System.getProperty("host.fonts", "https://static-res.example/slideshow/") + "tf" + index + ".ttf";
        TypefaceDownloader downloader = new TypefaceDownloader(url, new FileDownloader.DownloadListener() {
            @Override
            public void onStart() {
                // Each callback posts its view changes through the slot's icon, so they run on the
                // main thread.
                imageView.post(() -> showLoading(imageView, progressBar, index));
            }

            private void showLoading(ImageView imageView, ProgressBar progressBar, int index) {
                // Swaps the icon for the spinner and marks the slot as downloading.
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                switch (index) {
                    case 1:
                        typefaceDownloading1 = true;
                        break;
                    case 2:
                        typefaceDownloading2 = true;
                        break;
                    case 3:
                        typefaceDownloading3 = true;
                        break;
                    case 4:
                        typefaceDownloading4 = true;
                        break;
                    case 5:
                        typefaceDownloading5 = true;
                        break;
                }
            }

            @Override
            public void onProgress(int percentage) {

            }

            @Override
            public void onSuccess() {
                // On success both icon and spinner are hidden, leaving the slot ready to be tapped
                // and selected.
                imageView.post(() -> hideLoading(imageView, progressBar, index));
            }

            private void hideLoading(ImageView imageView, ProgressBar progressBar, int index) {
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                switch (index) {
                    case 1:
                        typefaceDownloading1 = false;
                        break;
                    case 2:
                        typefaceDownloading2 = false;
                        break;
                    case 3:
                        typefaceDownloading3 = false;
                        break;
                    case 4:
                        typefaceDownloading4 = false;
                        break;
                    case 5:
                        typefaceDownloading5 = false;
                        break;
                }
            }

            @Override
            public void onFail() {
                // On failure a no-network toast is shown and the download icon returns so the user
                // can retry.
                imageView.post(() -> showFailure(imageView, progressBar, index));
            }

            private void showFailure(ImageView imageView, ProgressBar progressBar, int index) {
                ToastHelper.showToast(R.string.slideshow_resource_notice_nonetwork);
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                switch (index) {
                    case 1:
                        typefaceDownloading1 = false;
                        break;
                    case 2:
                        typefaceDownloading2 = false;
                        break;
                    case 3:
                        typefaceDownloading3 = false;
                        break;
                    case 4:
                        typefaceDownloading4 = false;
                        break;
                    case 5:
                        typefaceDownloading5 = false;
                        break;
                }
            }
        });
        // The download begins only here, after all callbacks are in place.
        downloader.start();
    }

    @Override
    public void show() {
        super.show();

        // Posted so the keyboard is requested after the dialog window has been shown.
        contentEdit.post(() -> showKeyboard());
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        // Focus must be on contentEdit before showSoftInput, or the keyboard has no view to attach
        // to.
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
        // Until a real height has been measured, the layout listener is registered to find it.
        // After that, the container is simply resized to the stored height.
        if(keyboardHeight == 0)  // 首次打开键盘时
            addKeyboardListener();
        else
            adjustContainerHeight();
    }

    /**
     * 添加键盘变化监听器
     */
    private void addKeyboardListener() {
        contentEdit.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * 调整容器的高度以和键盘高度一致
     */
    private void adjustContainerHeight() {
        // The cast requires the container's parent to be a LinearLayout. The height changes only
        // when it differs, which avoids needless layout requests.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        if (keyboardHeight > 0 && layoutParams.height != keyboardHeight) {
            layoutParams.height = keyboardHeight;
            container.setLayoutParams(layoutParams);
        }
    }

    /**
     * Receives the edited style. Without a listener, Done and Back report nothing.
     */
    public void setOkListener(StickerOkListener okListener) {
        this.okListener = okListener;
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before dismissing, while contentEdit still has a window token.
        hideKeyboard();
        super.dismiss();
    }

    private void hideKeyboard() {
        // Uses contentEdit's window token, so this works only while it is attached.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    private void logEvent(String event) {
        Analytics.logEvent(event);
    }

    // 点击手机的返回键时，back监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the keyboard tab reports the edit first. It then falls through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logEvent("slideshow_text_edit_return");
            if(selectedTab == 1 && okListener != null && sticker != null) {
                sticker.setText(contentEdit.getText().toString());
                okListener.onOkClicked(sticker);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // Detaches the keyboard listener so it stops measuring once the dialog stops.
        contentEdit.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        super.onStop();
    }

    /**
     * 文字编辑完成监听
     */
    public interface StickerOkListener {

        /**
         * 完成事件处理器
         * @param sticker 要编辑的文字对象
         */
        void onOkClicked(TextStyle sticker);
    }
}
