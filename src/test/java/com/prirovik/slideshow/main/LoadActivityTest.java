package com.prirovik.slideshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.prirovik.slideshow.R;
import com.prirovik.slideshow.SlideShowApplication;
import com.prirovik.zenutilis.AppContext;
import com.prirovik.zenutilis.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    @Test
    public void appStartsOnTheHomeScreen() {
        SlideShowApplication app = (SlideShowApplication) RuntimeEnvironment.getApplication();
        assertSame(app, SlideShowApplication.getInstance());
        assertSame(app, BaseApplication.context);
        assertSame(app, AppContext.getApplication());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launcher = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(LoadActivity.class.getName(), launcher.get(0).activityInfo.name);

        LoadActivity home = Robolectric.buildActivity(LoadActivity.class).setup().get();
        TextView title = home.findViewById(R.id.load_title);
        assertNotNull(title);
        assertEquals(app.getString(R.string.app_name), title.getText().toString());
    }
}
