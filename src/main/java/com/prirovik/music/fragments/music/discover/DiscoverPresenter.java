/*
 * Reads the bundled music.json asset off the main thread and parses it with Gson into Discover
 * groups. Each group is flattened into a header row followed by its tracks, and the mixed list
 * goes to the view on the main thread. The view reference is set once in the constructor.
 */
package com.prirovik.music.fragments.music.discover;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirovik.music.beans.Discover;
import com.prirovik.music.beans.DiscoverBean;
import com.prirovik.music.fragments.music.base.BaseMusicPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DiscoverPresenter extends BaseMusicPresenter implements DiscoverContract.Presenter {

    private DiscoverContract.View2 view;

    public DiscoverPresenter(DiscoverContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadDiscover(Activity activity) {
        // With no activity there are no assets to read, so nothing is loaded and the view is not
        // called.
        if (activity == null) return;

        Observable.just(activity) // 读取资源文件
                .subscribeOn(Schedulers.io())
                .map(new Function<Activity, String>() {
                    @Override
                    public String apply(Activity activity) throws Exception {
                        InputStream is = activity.getAssets().open("music.json");
                        // The buffer is sized from available() and the bytes are decoded as UTF-8.
                        byte[] data = new byte[is.available()];
                        is.read(data);
                        is.close();
                        return new String(data, "utf-8");
                    }
                }).map(new Function<String, List<Discover>>() {
            @Override
            public List<Discover> apply(String json) throws Exception {
                return new Gson().fromJson(json, new TypeToken<List<Discover>>() {
                }.getType());
            }
        }).map(new Function<List<Discover>, List<Object>>() {
            @Override
            public List<Object> apply(List<Discover> list) throws Exception {
                // Example: group A with 3 tracks and group B with 2 give seven rows:
                // DiscoverBean(A), A's 3 tracks, DiscoverBean(B), B's 2 tracks.
                List<Object> list1 = new ArrayList<>();
                for (Discover discover : list) {
                    list1.add(new DiscoverBean(discover));
                    list1.addAll(discover.getMusics());
                }
                return list1;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Object>>() {
            @Override
            public void accept(List<Object> objects) throws Exception {
                // If the view is null, the loaded rows are dropped.
                if (view != null) view.showData(objects);
            }
        });
    }
}
