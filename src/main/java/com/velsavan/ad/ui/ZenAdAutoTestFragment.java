/*
 * A debug screen that starts automated ad tests from buttons and prints their progress into a
 * scrolling log. Tasks report through AutoTestMessage posts on EventBus. This fragment receives
 * them on the main thread while its view exists, between registration in onViewCreated and
 * unregistration in onDestroyView. Each cache button clears the log and starts a CacheAllAdTask
 * for one slot type, while the ban button runs its task directly inside the click handler.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velsavan.ad.R;
import com.velsavan.ad.ui.autotest.AutoTestMessage;
import com.velsavan.ad.ui.autotest.BanPartnerByServerTask;
import com.velsavan.ad.ui.autotest.tasks.CacheAllAdTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZenAdAutoTestFragment extends Fragment {
    ScrollView scrollView;
    TextView testInfoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zen_ad_autotest, null);
    }

    /**
     * Delivered on the main thread, so it may touch the views. Message types other than started
     * and finished are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleAdAutoTestMessage(AutoTestMessage msg) {
        switch (msg.getType()) {
            case TestStarted: {
                testInfoView.append(String.format("\nTest started: %s", msg.getTestName()));
                // Scrolls to the bottom so the line just appended stays visible.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                break;
            }
            case TestFinished: {
                testInfoView.append(String.format("\nTest finished: %s with result: %s", msg.getTestName(), msg.getResult()));
                testInfoView.append(String.format("\nTest desc: %s", msg.getDescription()));
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.scroll_test_info);
        testInfoView = view.findViewById(R.id.auto_test_info);
        final Button btn = view.findViewById(R.id.test_ban_partner_by_server);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ZAD:", "on test ban partner by server");
                // Runs on the main thread with a null argument, and unlike the cache buttons it
                // does not clear the log first.
                new BanPartnerByServerTask().run(null);
            }
        });

        final Button btnCacheInter = view.findViewById(R.id.test_cache_all_inter_ad);
        btnCacheInter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears earlier output so the log shows only the run about to start.
                testInfoView.setText("");
                new CacheAllAdTask("interstitial").start();
            }
        });

        final Button btnCacheRewardedVideo = view.findViewById(R.id.test_cache_all_rv_ad);
        btnCacheRewardedVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testInfoView.setText("");
                new CacheAllAdTask("rewardedVideo").start();
            }
        });

        final Button btnCacheBanner = view.findViewById(R.id.test_cache_all_banner_ad);
        btnCacheBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testInfoView.setText("");
                new CacheAllAdTask("banner").start();
            }
        });

        // EventBus rejects a second registration of the same subscriber, so this check keeps a
        // repeated onViewCreated from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onViewCreated, so no message reaches the handler after
        // the views it writes to are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
