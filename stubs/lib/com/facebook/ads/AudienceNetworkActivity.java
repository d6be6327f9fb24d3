// Stand-in for part of the Facebook Audience Network SDK 6.0: the real SDK needs its ad network,
// so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Audience Network SDK's full-screen ad activity (6.0). It shows a placeholder
 * ad (a solid panel with a label and a close button); closing it (button or back) tells the ad that
 * opened it.
 */
public class AudienceNetworkActivity extends Activity {
    static final String EXTRA_SESSION = "com.facebook.ads.SESSION";

    /**
     * The full-screen ad that asked for this screen.
     */
    public interface Session {
        void onShown();

        void onClosed();
    }

    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static int nextSessionId = 1;

    private Session session;
    private boolean closed = false;

    public static synchronized Intent createIntent(Context context, Session session) {
        int id = nextSessionId++;
        sessions.put(id, session);
        Intent intent = new Intent(context, AudienceNetworkActivity.class);
        intent.putExtra(EXTRA_SESSION, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static synchronized Session takeSession(int id) {
        return sessions.remove(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = takeSession(getIntent().getIntExtra(EXTRA_SESSION, 0));
        if (session == null) {
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(24, 119, 242));
        TextView label = new TextView(this);
        label.setText("Test Ad");
        label.setTextColor(Color.WHITE);
        label.setTextSize(32);
        root.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        session.onShown();
    }

    private void close() {
        if (session != null && !closed) {
            closed = true;
            session.onClosed();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        if (session != null && !closed) {
            closed = true;
            session.onClosed();
        }
        super.onDestroy();
    }
}
