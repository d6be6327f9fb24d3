package com.prirovik.videos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirovik.device.Device;
import com.prirovik.funimate.TestClips;
import com.prirovik.videos.model.VideoItem;
import com.prirovik.videos.presenter.VideoPresenter;
import com.prirovik.videos.view.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPresenterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Videos group by folder, Camera before the others; a file that is not a playable mp4 is left
     * out and its folder takes no group id.
     */
    @Test
    public void groupsPlayableVideosByFolderCameraFirst() throws Exception {
        Device.install();
        File clip = TestClips.make(new File(tmp.getRoot(), "trip.mp4"), 1, 64, 48, false);
        Device.putVideo("Trips", clip, 1000, 64, 48);
        File broken = tmp.newFile("broken.mp4");
        Files.write(broken.toPath(), new byte[]{1, 2, 3, 4});
        Device.putVideo("Broken", broken, 1000, 64, 48);
        File cam = TestClips.make(new File(tmp.getRoot(), "cam.mp4"), 1, 64, 48, false);
        Device.putVideo("Camera", cam, 1000, 64, 48);

        List<VideoItem> shown = new ArrayList<>();
        int[] loading = {0};
        VideoPresenter presenter = new VideoPresenter(RuntimeEnvironment.getApplication(), new VideoView() {
            @Override
            public void showLoading() {
                loading[0]++;
            }

            @Override
            public void showVideos(List<VideoItem> videos) {
                shown.clear();
                shown.addAll(videos);
            }
        });
        presenter.start();
        for (int i = 0; i < 200 && shown.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loading[0]);
        assertEquals(2, shown.size());
        assertEquals("Camera", shown.get(0).getGroupName());
        assertEquals(0, shown.get(0).getGroupId());
        assertEquals(cam.getName(), new File(shown.get(0).getPath()).getName());
        assertEquals("Trips", shown.get(1).getGroupName());
        assertEquals(1, shown.get(1).getGroupId());
        presenter.stop();
    }
}
