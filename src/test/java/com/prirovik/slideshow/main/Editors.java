package com.prirovik.slideshow.main;

import android.content.Intent;

import com.prirovik.device.Device;
import com.prirovik.zenutilis.Photo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The editor as the arrange screen opens it, on photos of one colour each that are put on the device.
 */
public final class Editors {
    private Editors() {
    }

    /** Installs the device stand-ins and puts one photo a colour (0xRRGGBB) on the device. */
    public static ArrayList<Photo> photos(int... colours) throws IOException {
        Device.install();
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            photos.add(new Photo(Device.putPhoto("Camera", "p" + i + ".jpg", colours[i]).getAbsolutePath()));
        }
        return photos;
    }

    /** Opens the editor on the photos with fit type 1. */
    public static ActivityController<MainActivity> open(ArrayList<Photo> photos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("PHOTO", photos);
        intent.putExtra("FIT_TYPE", 1);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
