/*
 * Runs a PhotoLoader and, on each data change, hands the loader's current photo list to a
 * PhotosListener. The constructor registers the presenter as the loader's listener, and delivery
 * goes through a Handler.
 */
package com.prirovik.slideshow.photo.pickphoto.presenter;

import android.content.Context;
import android.os.Handler;

import com.quatatro.common.loader.PhotoLoader;
import com.prirovik.slideshow.photo.pickphoto.listener.PhotosListener;
import com.prirovik.videos.loader.BaseLoader;

public class PickPhotoPresenter implements BaseLoader.LoaderListener {

    private PhotosListener listener;
    private PhotoLoader loader;

    private Handler handler;

    public PickPhotoPresenter(Context context, PhotosListener photosListener) {
        listener  = photosListener;
        loader = new PhotoLoader(context);
        loader.setLoaderListener(this);

        // The no-argument Handler binds to the Looper of the constructing thread, so the presenter
        // must be constructed on a thread that has one.
        handler = new Handler();
    }

    public void start() {
        loader.startLoading();
    }

    public void stop() {
        loader.stopLoading();
    }

    @Override
    public void onLoadStart(BaseLoader baseLoader) {

    }

    @Override
    public void onDataChanged(BaseLoader baseLoader) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the posted task runs, not when the change was reported.
                listener.onPhotosPicked(loader.getPhotos());
            }
        });
    }


    @Override
    public void onLoadFinished(BaseLoader baseLoader) {

    }
}
