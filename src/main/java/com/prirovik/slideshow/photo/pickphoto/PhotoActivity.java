/*
 * Gets the device photos through a presenter, groups them by album into albums and albumPhotos,
 * and shows one album's photos in the grid. The picked list is shared: the activity adds and
 * removes entries while the photo adapter holds the same list to number the cells, so each change
 * is followed by a notify. Photos are matched by path, not by object, so a photo passed in from
 * the slideshow counts as picked when the device list holds one with the same path. The presenter
 * is started last in onCreate and stopped in onDestroy.
 */
package com.prirovik.slideshow.photo.pickphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.slideshow.R;
import com.prirovik.slideshow.base.BaseAppCompatActivity;
import com.prirovik.slideshow.photo.pickphoto.adapter.AlbumAdapter;
import com.prirovik.slideshow.photo.pickphoto.adapter.PhotoAdapter;
import com.prirovik.slideshow.photo.pickphoto.listener.PhotosListener;
import com.prirovik.slideshow.photo.pickphoto.model.PickItem;
import com.prirovik.slideshow.photo.pickphoto.presenter.PickPhotoPresenter;
import com.prirovik.zenutilis.Photo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks photos for a slideshow: the device albums on top, the photos of the chosen album below.
 * A tap picks a photo or takes it back; "next" returns the picked photos, in the order they were
 * picked, as the "PHOTO" extra (with "FIT_TYPE") and RESULT_OK. The photos already in the
 * slideshow come in as picked.
 */
public class PhotoActivity extends BaseAppCompatActivity implements PhotosListener {

    /**
     * Compared without case; this album is put at the front of the album list.
     */
    private static final String CAMERA_ALBUM = "Camera";

    private PickPhotoPresenter presenter;
    private AlbumAdapter albumAdapter;
    private PhotoAdapter photoAdapter;
    private TextView nextView;

    private final ArrayList<Photo> picked = new ArrayList<>();
    private final List<PickItem> albums = new ArrayList<>();
    private final Map<String, List<Photo>> albumPhotos = new LinkedHashMap<>();
    private String currentAlbum;
    private int fitType;

    public static void start(Activity activity, int requestCode, ArrayList<Photo> photos, int fitType) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putExtra("PHOTO", photos);
        intent.putExtra("FIT_TYPE", fitType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pick);
        setStatusBarColor(R.color.white_color);

        ArrayList<Photo> photos = (ArrayList<Photo>) getIntent().getSerializableExtra("PHOTO");
        if (photos != null) {
            picked.addAll(photos);
        }
        // Without the extra the fit type is 1; it is only handed back unchanged with the result.
        fitType = getIntent().getIntExtra("FIT_TYPE", 1);

        findViewById(R.id.back_layout).setOnClickListener(v -> finish());
        nextView = findViewById(R.id.next_tv);
        nextView.setOnClickListener(v -> returnPicked());

        RecyclerView albumList = findViewById(R.id.album_recycler_view);
        albumAdapter = new AlbumAdapter(albums);
        albumAdapter.setOnItemClickListener(this::showAlbum);
        albumList.setAdapter(albumAdapter);

        RecyclerView photoList = findViewById(R.id.photo_recycler_view);
        photoAdapter = new PhotoAdapter();
        photoAdapter.setPicked(picked);
        photoAdapter.setOnItemClickListener(this::togglePhoto);
        photoList.setAdapter(photoAdapter);
        // Sets the counter from the picks passed in, before the presenter delivers any photos.
        updateNext();

        presenter = new PickPhotoPresenter(this, this);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        presenter.stop();
        super.onDestroy();
    }

    /**
     * Groups the device photos by album, the camera album first, and keeps the album on screen
     * when it still exists.
     */
    @Override
    public void onPhotosPicked(List<Photo> photos) {
        // Both collections are rebuilt from scratch on each delivery, so a repeated call replaces
        // the albums instead of adding to them.
        albumPhotos.clear();
        albums.clear();
        if (photos != null) {
            for (Photo photo : photos) {
                List<Photo> list = albumPhotos.get(photo.getAlbumName());
                if (list == null) {
                    list = new ArrayList<>();
                    albumPhotos.put(photo.getAlbumName(), list);
                    // The first photo met in an album becomes its cover; with albums "Download"
                    // and "Camera" arriving in that order, Camera still ends up at index 0.
                    PickItem album = new PickItem(photo.getAlbumName(), photo.getPath());
                    if (CAMERA_ALBUM.equalsIgnoreCase(photo.getAlbumName())) {
                        albums.add(0, album);
                    } else {
                        albums.add(album);
                    }
                }
                list.add(photo);
            }
        }
        // Looks for the album shown before, through PickItem's equality; when it is not found, the
        // first album is shown instead.
        int index = albums.indexOf(new PickItem(currentAlbum, null));
        if (index < 0 && !albums.isEmpty()) {
            index = 0;
        }
        if (index >= 0) {
            showAlbum(index);
        } else {
            // No albums at all: the grid is emptied and the album list redrawn empty.
            currentAlbum = null;
            photoAdapter.setItems(null);
            albumAdapter.notifyDataSetChanged();
        }
    }

    private void showAlbum(int position) {
        // Exactly one album ends up marked; all others are cleared so an earlier selection does
        // not stay marked.
        for (int i = 0; i < albums.size(); i++) {
            albums.get(i).setSelected(i == position);
        }
        currentAlbum = albums.get(position).getKey();
        albumAdapter.notifyDataSetChanged();
        photoAdapter.setItems(albumPhotos.get(currentAlbum));
    }

    private void togglePhoto(int position) {
        Photo photo = photoAdapter.getItem(position);
        if (photo == null) {
            return;
        }
        // Tapping a picked photo removes it, which renumbers the later picks; e.g. with picks A,
        // B, C, tapping B leaves A as 1 and C as 2.
        int index = indexOfPicked(photo);
        if (index >= 0) {
            picked.remove(index);
        } else {
            picked.add(photo);
        }
        // The whole grid is redrawn because a removal changes the numbers on cells other than the
        // tapped one.
        photoAdapter.notifyDataSetChanged();
        updateNext();
    }

    private int indexOfPicked(Photo photo) {
        for (int i = 0; i < picked.size(); i++) {
            if (TextUtils.equals(picked.get(i).getPath(), photo.getPath())) {
                return i;
            }
        }
        return -1;
    }

    private void updateNext() {
        nextView.setText(getString(R.string.pick_photo_next, picked.size()));
    }

    private void returnPicked() {
        Intent data = new Intent();
        // An empty pick still returns RESULT_OK, with an empty list.
        data.putExtra("PHOTO", picked);
        data.putExtra("FIT_TYPE", fitType);
        setResult(RESULT_OK, data);
        finish();
    }
}
