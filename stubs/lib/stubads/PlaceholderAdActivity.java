// The placeholder ad screen that the ad-network stand-ins in stubs/lib share; no library of its own.
package stubads;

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
 * The full-screen ad activity of the ad-network stand-ins (AdMob, AppLovin, Audience Network): a plain
 * placeholder ad (a solid panel in the network's colour with a label and a close button); closing it
 * (button or back) tells the ad that opened it.
 */
public abstract class PlaceholderAdActivity extends Activity {
    static final String EXTRA_SESSION = "stubads.SESSION";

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

    /** The panel's colour, one for each network. */
    protected abstract int backgroundColor();

    protected static synchronized Intent createIntent(Context context, Class<? extends PlaceholderAdActivity> screen, Session session) {
        int id = nextSessionId++;
        sessions.put(id, session);
        Intent intent = new Intent(context, screen);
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
        root.setBackgroundColor(backgroundColor());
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
