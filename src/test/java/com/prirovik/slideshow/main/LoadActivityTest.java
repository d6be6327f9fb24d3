/*
 * Checks what a user meets at launch: the running application is one instance reached through
 * three static accessors, the launcher intent resolves to the home activity, and that screen's
 * title shows the app name. The slideshow button starts the photo picker for a result, and a
 * picked result is passed on to the arrange screen with its photos and fit type unchanged. The
 * video effect button starts the video gallery directly. Each test builds its own home activity
 * with setup(), so only the application singletons are shared between them.
 */
package com.prirovik.slideshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.prirovik.slideshow.R;
import com.prirovik.slideshow.SlideShowApplication;
import com.prirovik.slideshow.photo.pickphoto.PhotoActivity;
import com.prirovik.videos.VideoGalleryActivity;
import com.prirovik.zenutilis.Photo;
import com.prirovik.zenutilis.AppContext;
import com.prirovik.zenutilis.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    @Test
    public void appStartsOnTheHomeScreen() {
        SlideShowApplication app = (SlideShowApplication) RuntimeEnvironment.getApplication();
        // All three accessors must return the same object, so code reaching the application
        // through any of them sees the same state.
        assertSame(app, SlideShowApplication.getInstance());
        assertSame(app, BaseApplication.context);
        assertSame(app, AppContext.getApplication());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launcher = app.getPackageManager().queryIntentActivities(main, 0);
        // The first resolved activity must be the home screen; an empty list would throw
        // IndexOutOfBoundsException rather than fail the assertion.
        assertEquals(LoadActivity.class.getName(), launcher.get(0).activityInfo.name);

        LoadActivity home = Robolectric.buildActivity(LoadActivity.class).setup().get();
        TextView title = home.findViewById(R.id.load_title);
        assertNotNull(title);
        assertEquals(app.getString(R.string.app_name), title.getText().toString());
    }

    @Test
    public void makeASlideshowPicksPhotosThenArrangesThem() {
        LoadActivity home = Robolectric.buildActivity(LoadActivity.class).setup().get();
        home.findViewById(R.id.load_slideshow).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), pick.intent.getComponent().getClassName());

        ArrayList<Photo> picked = new ArrayList<>();
        picked.add(new Photo("/sdcard/DCIM/Camera/a.jpg"));
        // The fit type sent back is 2, not the default 0 used when reading it below, so the later
        // check proves the value was forwarded rather than defaulted.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("PHOTO", picked).putExtra("FIT_TYPE", 2));
        Intent arrange = shadowOf(home).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), arrange.getComponent().getClassName());
        // Compared with List.equals, so the forwarded list must hold equal photos in the same
        // order.
        assertEquals(picked, arrange.getSerializableExtra("PHOTO"));
        assertEquals(2, arrange.getIntExtra("FIT_TYPE", 0));
    }

    @Test
    public void makeAVideoEffectOpensTheVideoGallery() {
        LoadActivity home = Robolectric.buildActivity(LoadActivity.class).setup().get();
        home.findViewById(R.id.load_video_effect).performClick();
        assertEquals(VideoGalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
