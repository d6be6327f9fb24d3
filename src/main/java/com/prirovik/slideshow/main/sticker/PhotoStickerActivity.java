/*
 * Lets the user pick one photo from the device's albums and returns its path to the caller. On
 * start, a background thread loads every photo with PhotoLoader and groups them by album name into
 * mAllPhotos. It also builds one PickItem per album, moves "Camera" to the front, and posts the
 * album list to the main thread. Tapping an album fills the photo grid from mAllPhotos. Tapping a
 * photo finishes with RESULT_OK and a "photo_path" extra.
 */
package com.prirovik.slideshow.main.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.listener.ClickProxy;
import com.quatatro.common.loader.PhotoLoader;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.base.BaseAppCompatActivity;
import com.prirovik.slideshow.photo.pickphoto.adapter.AlbumAdapter;
import com.prirovik.slideshow.photo.pickphoto.adapter.PhotoAdapter;
import com.prirovik.slideshow.photo.pickphoto.model.PickItem;
import com.prirovik.zenutilis.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoStickerActivity extends BaseAppCompatActivity {

	private RecyclerView mAlbumRecyclerView;
	private PhotoAdapter mPhotoAdapter;
	/**
	 * Maps album name to its photos in load order. It is filled on the loader thread and read on
	 * the main thread when an album is tapped.
	 */
	private Map<String, ArrayList<Photo>> mAllPhotos;
	/**
	 * Holds one entry per distinct album name, using the same key as mAllPhotos, with the path of
	 * the first photo seen for that album as its cover.
	 */
	private ArrayList<PickItem> mAlbums;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_sticker);

		setStatusBarColor(R.color.white_color);

		setupClickListeners();
	}

	private void setupClickListeners() {
		findViewById(R.id.back_layout).setOnClickListener(new ClickProxy(v -> onBackClick(v)));
		// initViews must run before loadAlbums so that mAlbumRecyclerView is assigned before
		// showAlbums posts to it.
		initViews();
		loadAlbums();
	}

	private void onBackClick(View v) {
		logEvent("slideshow_sticker_importalbum_close");
		this.finish();
	}

	private void initViews() {
		mAlbumRecyclerView = findViewById(R.id.album_recycler_view);
		// 相册内所有照片
		RecyclerView photoList = findViewById(R.id.photo_recycler_view);
		// 适配器
		mPhotoAdapter = new PhotoAdapter();
		mPhotoAdapter.setOnItemClickListener(position -> scheduleSelectPhoto(photoList, position));
		photoList.setAdapter(mPhotoAdapter);
	}

	private void scheduleSelectPhoto(RecyclerView photoList, int position) {
		// Runs the selection 16 ms later on the list's message queue, after the click callback has
		// returned.
		photoList.postDelayed(() -> returnSelectedPhoto(position), 16);
	}

	private void returnSelectedPhoto(int position) {
		Photo photo = mPhotoAdapter.getItem(position);
		// A missing photo or an empty path returns nothing and leaves the activity open.
		if (photo == null || TextUtils.isEmpty(photo.getPath())) {
			return;
		}
		String path = photo.getPath();
		Intent intent = new Intent();
		intent.putExtra("photo_path", path);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	private void loadAlbums() {
		// Loading runs off the main thread; views are touched only through the post in showAlbums.
		new Thread(this::groupPhotosByAlbum).start();
	}

	private void groupPhotosByAlbum() {
		ArrayList<Photo> photos = new PhotoLoader().loadPhotos(this);

		// With no photos the album list never gets an adapter and stays empty.
		if (photos == null || photos.isEmpty()) {
			return;
		}
		if (mAllPhotos == null) {
			mAllPhotos = new HashMap<>();
		}
		if (mAlbums == null) {
			mAlbums = new ArrayList<>();
		}

		for (Photo photo : photos) {
			String albumName = photo.getAlbumName();
			ArrayList<Photo> photos1 = mAllPhotos.get(albumName);
			// Only the first photo of an album creates its list and its PickItem, so later photos
			// of that album just append.
			if (photos1 == null) {
				photos1 = new ArrayList<>();
				mAllPhotos.put(albumName, photos1);
				//相册数据集合
				mAlbums.add(new PickItem(albumName, photo.getPath()));
			}
			photos1.add(photo);
		}

		//这里将相机胶卷放在第一的position
		Collections.sort(mAlbums, new Comparator<PickItem>() {
			@Override
			public int compare(PickItem o1, PickItem o2) {
				// Collections.sort is stable and every other pair compares equal, so albums not
				// named Camera (in any case) keep the order in which their first photo was loaded.
				if (o1.getKey().equalsIgnoreCase("Camera")) return -1;
				if (o2.getKey().equalsIgnoreCase("Camera")) return 1;
				return 0;
			}
		});

		showAlbums(mAlbums);
	}

	private void showAlbums(List<PickItem> albums) {
		// Skips the update if the activity is already finishing; otherwise it hands the list to
		// the main thread.
		if (!isFinishing()) {
			mAlbumRecyclerView.post(() -> showAlbumList(albums));
		}
	}

	private void showAlbumList(List albums) {
		AlbumAdapter albumAdapter = new AlbumAdapter(albums);
		albumAdapter.setOnItemClickListener(position -> onAlbumSelected(albums, position));
		mAlbumRecyclerView.setAdapter(albumAdapter);
	}

	private void onAlbumSelected(List albums, int position) {
		logEvent("slideshow_sticker_importalbum_visit");
		PickItem item = (PickItem) albums.get(position);
		String key = item.getKey();
		showAlbumPhotos(mAllPhotos.get(key));
	}

	private void showAlbumPhotos(List<Photo> photos) {
		// An unknown key or an empty album leaves the grid showing the previous album.
		if (photos == null || photos.isEmpty()) {
			return;
		}
		if (mPhotoAdapter != null) {
			mPhotoAdapter.setItems(photos);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logEvent("slideshow_sticker_importalbum_back");
		}
		return super.onKeyDown(keyCode, event);
	}
}
